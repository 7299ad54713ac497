package com.selsalin.nextbus.data;

import java.util.Calendar;
import java.util.Date;

/**
 * One departure of a trip at a stop, in seconds after midnight of its service day. Ordered by
 * time, then trip, then service.
 */
public class StopDepartureTime implements Comparable<StopDepartureTime>
{
    private final int tripId;
    private final short serviceId;
    private final int seconds;

    public StopDepartureTime(int tripId, short serviceId, int seconds)
    {
        this.tripId = tripId;
        this.serviceId = serviceId;
        this.seconds = seconds;
    }

    public int getTripId()
    {
        return tripId;
    }

    public short getServiceId()
    {
        return serviceId;
    }

    public int getDepartureSecond()
    {
        return seconds;
    }

    public Time getDepartureTime()
    {
        return new Time(seconds);
    }

    /**
     * Seconds from the time of day of d until this departure; zero or less once it has left.
     */
    public int getDeparutreInSeconds(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Only the time of day of d is used, not its date; a departure at 29100 (8:05) seen at
        // 28800 (8:00:00) gives 300.
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        return seconds - now;
    }

    @Override
    public int compareTo(StopDepartureTime another)
    {
        // Integer.compare avoids the overflow a subtraction could hit.
        if (seconds != another.seconds)
        {
            return Integer.compare(seconds, another.seconds);
        }
        // Trip and service break ties, so distinct departures at the same second never compare
        // equal.
        if (tripId != another.tripId)
        {
            return Integer.compare(tripId, another.tripId);
        }
        return Short.compare(serviceId, another.serviceId);
    }

    public String toString()
    {
        return getDepartureTime().toString();
    }
}
