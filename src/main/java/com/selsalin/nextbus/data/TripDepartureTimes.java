/*
 * Holds one group of departures sharing a service id and head sign, backed by a
 * RouteDepartureTimes whose sorted set orders and deduplicates the records. Given a Date, it
 * splits the records into the last one already passed, the next one if it falls within
 * NextBusConfig.comingMinSeconds, and all later ones, returned either as strings or as
 * DepatureTimeDisplay objects. Service text and range are stored separately through
 * setServiceText.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.DepatureTimeDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripDepartureTimes
{
    /**
     * Route and stop ids are zero because only the sorted set and its iteration are used here.
     */
    private final RouteDepartureTimes _departureTimes = new RouteDepartureTimes(0, 0);
    private final String _headSign;
    private final short _serviceId;
    private String _text;
    private String _rangeText;
        
    public TripDepartureTimes(short serviceId, String headSign)
    {
        this._serviceId = serviceId;
        this._headSign = headSign;
    }
    
    public void addDepartureTime(StopDepartureTime t)
    {
        this._departureTimes.add(t);
    }
    
    public RouteDepartureTimes getRouteDepartureTimes()
    {
    	return _departureTimes;
    }
    
    public String getTripHeadSign()
    {
        return _headSign;
    }
    
    public short getServiceId()
    {
        return _serviceId;
    }
    
    public List<Time> getDepartureTimes()
    {
    	List<Time> times = new ArrayList<Time>();
    	for(StopDepartureTime t : _departureTimes)
    	{
    		times.add(t.getDepartureTime());
    	}
    	return times;
    }
    
    /**
     * Returns three strings: the last departure already passed, the next one with minutes left if
     * under comingMinSeconds, then all later times separated by two spaces.
     */
    public ArrayList<String> getDepartureTime(Date d, String minuteText)
    {
    	boolean hasFound = false;
    	ArrayList<String> times = new ArrayList<String>(3);
    	String lastDepartureTime = "";
    	StringBuilder result = new StringBuilder();
    	StringBuilder result2 = new StringBuilder();
    	for(StopDepartureTime t : _departureTimes)
    	{
    		// A delta of zero or less means the departure has passed; as records come in set
    		// order, the last such one is kept.
    		int delta = t.getDeparutreInSeconds(d);
    		String timeString = t.getDepartureTime().toString();
    		if(delta <= 0)
    		{
    			lastDepartureTime = timeString;
    		}
    		if(delta > 0)
    		{
    			if(hasFound == false)
    			{
    				hasFound = true;
    				// Under comingMinSeconds the countdown is shown; a delta under 60 seconds has zero
    				// minutes and is shown as "< 1".
    				if(delta < NextBusConfig.comingMinSeconds())
    				{
    					// With delta 130, min is (130 % 3600) / 60 = 2, giving "08:15(2 min)" when
    					// minuteText is "min"; with delta 45 it gives "08:15( < 1 min)".
    					Time t2 = new Time(delta);
    					result.append(timeString);
    					result.append('(');
    					int min = t2.getMin();
    					if(min <= 0)
    					{
    						result.append(" < 1 ");
    						result.append(minuteText);
    					}
    					else
    					{
    						result.append(t2.getMin());
    						result.append(" ");
    						result.append(minuteText);
    					}
    					result.append(')');
    				}
    				else
    				{
    					// When the first upcoming departure is outside the threshold it goes to
    					// the later list and the second string stays empty.
    					result2.append(timeString);
    					result2.append("  ");
    				}
    			}
    			else
    			{
    				result2.append(timeString);
    				result2.append("  ");
    			}
    		}
    	}
    	times.add(lastDepartureTime);
    	times.add(result.toString());
    	times.add(result2.toString());
    	return times;
    }
    
    public ArrayList<DepatureTimeDisplay> getDepatureTimes(Date d)
    {
    	boolean hasFound = false;
    	DepatureTimeDisplay lastHistoryDepartureTime = null;
    	DepatureTimeDisplay upComingDepartureTime = null;
    	ArrayList<DepatureTimeDisplay> upComingDepartureTimeList = new ArrayList<DepatureTimeDisplay>();

    	for(StopDepartureTime t : _departureTimes)
    	{
    		int delta = t.getDeparutreInSeconds(d);
    		if(delta <= 0)
    		{
    			lastHistoryDepartureTime = new DepatureTimeDisplay(t);
    		}
    		if(delta > 0)
    		{
    			if(hasFound == false)
    			{
    				hasFound = true;
    				if(delta < NextBusConfig.comingMinSeconds())
    				{
    					upComingDepartureTime = new DepatureTimeDisplay(t);            		
    				}
    				else
    				{
    					upComingDepartureTimeList.add(new DepatureTimeDisplay(t));    
    				}
    			}
    			else
    			{
    				upComingDepartureTimeList.add(new DepatureTimeDisplay(t));    
    			}
    		}
    	}
    	// Index 0 and 1 are always inserted and may be null, so later departures start at index 2;
    	// with nothing passed and the next one beyond the threshold, the list starts with two
    	// nulls.
    	upComingDepartureTimeList.add(0, lastHistoryDepartureTime);    
    	upComingDepartureTimeList.add(1, upComingDepartureTime);    

    	return upComingDepartureTimeList;
    }
    
    public int size()
    {
        return _departureTimes.size();
    }
    
    public String toString()
    {
        return _headSign +" -- " + _departureTimes.toString();
    }

    /**
     * Stored as given; nothing in this class reads them except the two getters.
     */
    public void setServiceText(String text, String range)
    {
        this._text = text;
        this._rangeText = range;
    }
    
    public String getServiceWeek()
    {
        return this._text;
    }

    public String getServiceRange()
    {
        return this._rangeText;
    }

	/**
	 * Keeps this group's service id and head sign; added records that compare equal to existing
	 * ones are dropped by the set.
	 */
	public void join(TripDepartureTimes t) 
	{
		for(StopDepartureTime t1 : t.getRouteDepartureTimes())
		{
			_departureTimes.add(t1);
		}
	}
	
}
