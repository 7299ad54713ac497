/*
 * Holds one stop's departure records in a sorted set and converts them to and from a compressed
 * byte form: a 4-byte count followed by 10-byte records of short service id, int trip id and int
 * departure seconds. The byte constructor and toByteArray use the same layout, so data written by
 * one is read back by the other. Each filter method builds a new instance with the same route and
 * stop ids and adds the selected records, leaving this set untouched.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.utils.Compressor;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RouteDepartureTimes implements Iterable<StopDepartureTime>
{
    /**
     * TreeSet keeps records in StopDepartureTime's natural order and drops a record that compares
     * equal to one already present, so iteration, getMax and the serialized order all follow that
     * ordering.
     */
    private final SortedSet<StopDepartureTime> _list = new TreeSet<StopDepartureTime>();
    private final int routeId, stopId;
    
    public RouteDepartureTimes(int routeId, int stopId, byte[] data)
    {
    	this.routeId = routeId;
    	this.stopId = stopId;
    	
    	// Decompresses first, then reads big-endian values, ByteBuffer's default, in the order
    	// toByteArray writes them: short, int, int.
    	ByteBuffer buffer = ByteBuffer.wrap(Compressor.decompress(data));
        int count = buffer.getInt();
        for (int i = 0; i < count; i++)
        {                   
            short serviceId = buffer.getShort();
            int tripId = buffer.getInt();
            int seconds = buffer.getInt();
            _list.add(new StopDepartureTime(tripId, serviceId, seconds));
        }
    }
    
    public RouteDepartureTimes(int routeId, int stopId)
    {
    	this.routeId = routeId;
    	this.stopId = stopId;
    }
    
    public void add(StopDepartureTime stopDepartureTime)
    {
        _list.add(stopDepartureTime);
    }
    
    public byte[] toByteArray()
    {
    	// Exactly 10 bytes per record plus 4 for the count, so 3 records give 34 bytes and the
    	// backing array is filled completely before compression.
    	ByteBuffer buffer = ByteBuffer.allocate((size() * 10) + 4); //size = (4 bytes total records, short 2 bytes, int 4 bytes, int 4 bytes)
    	
        buffer.putInt(size());
        for (StopDepartureTime t : _list)
        {
            buffer.putShort(t.getServiceId());
            buffer.putInt(t.getTripId());
            buffer.putInt(t.getDepartureSecond());
        }
        return Compressor.compress(buffer.array());
    }
    
    public int size()
    {
        return _list.size();
    }
    
    public RouteDepartureTimes getAvailableStops(Date date, ServiceSchedule schedule)
    {        
        RouteDepartureTimes ret = new RouteDepartureTimes(this.routeId, this.stopId);
        for (StopDepartureTime t : _list)
        {            
            if (schedule.isAvailable(t.getServiceId(), date))
            {
                ret.add(t);
            }
        }
        return ret;
    }
    
    public RouteDepartureTimes getDepartureTimeAfterDate(Date date, ServiceSchedule schedule)
    {
        RouteDepartureTimes ret = new RouteDepartureTimes(this.routeId, this.stopId);
        for (StopDepartureTime t : _list)
        {
            if (schedule.isAvailable(t.getServiceId(), date))
            {
                // The current clock time is rebuilt from the date's hour, minute and second; a
                // departure is kept only when strictly later, so one at the same second is left
                // out.
                Time current = new Time(date.getHours(), date.getMinutes(), date.getSeconds());
                if (current.before(t.getDepartureTime()))
                {
                    ret.add(t);
                }
            }
        }
        return ret;
    }
    
    /**
     * Copies into a new set, but the StopDepartureTime objects are shared with this one.
     */
    public RouteDepartureTimes getDepartureTimes()
    {
        RouteDepartureTimes ret = new RouteDepartureTimes(routeId, stopId);
        for (StopDepartureTime s : _list)
        {
            ret.add(s);
        }
        return ret;
    }

    public Iterator<StopDepartureTime> iterator() {
        return _list.iterator();
    } 
    
    public Set<Integer> getTripIdSet()
    {
        Set<Integer> set = new HashSet<Integer>();
        for (StopDepartureTime s : _list)
        {
            set.add(s.getTripId());
        }
        return set;
    }
    
    /**
     * Get the maximal number of unique arrival time
     * @param maxNum int number of unique time retrieve 
     * @return RouteDepartureTimes the new object.
     */
    public RouteDepartureTimes getMax(int maxNum)
    {
        RouteDepartureTimes ret = new RouteDepartureTimes(routeId, stopId);
        int count = 0;
        for (StopDepartureTime t : _list)
        {
            // Takes the first maxNum records in set order; a maxNum of zero or less returns an
            // empty result.
            if (count >= maxNum)
            {
                break;
            }
            else
            {
                count++;
                ret.add(t);
            }
        }
        return ret;
    }
    
    public String toString()
    {
        return _list.toString();
    }
}
