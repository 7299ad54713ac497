/*
 * Describes a transit stop by numeric id, string id, code, name, description and integer
 * coordinates, all set only by the constructor. Stops sort and print by the numeric id.
 */
package com.selsalin.nextbus.data;

public class Stop implements Comparable<Stop>
{
    private int _id;
    private String _stopId;
    private String _code;
    private String _name;
    private String _desc;
    private int _latitude;
    /**
     * Returned by getLongtitude; both coordinates are stored as plain ints.
     */
    private int _lontitue;
    
    public Stop()
    {
        
    }
    
    public Stop(int id, String stopId, String code, String name, String desc, int latitude, int lontitude)
    {
        _id = id;
        _stopId = stopId;
        _code = code;
        _name = name;
        _desc = desc;
        _latitude = latitude;
        _lontitue = lontitude;
    }
    
    public int getId()
    {
		return _id;
	}
    
    public String getStopId()
    {
        return _stopId;
    }
    
    public String getCode()
    {
        return _code;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public String getDesc()
    {
        return _desc;
    }
    
    public int getLatitude()
    {
        return _latitude;
    }
    
    public int getLongtitude()
    {
        return _lontitue;
    }
    
    public String toString()
    {
        return this._id + ":" + this._name;
    }

	@Override
	public int compareTo(Stop another) 
	{
		// Orders by ascending id using the difference, which is exact while the two ids differ by
		// less than the int range.
		return (this._id - another._id);  
	}
}
