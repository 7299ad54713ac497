/*
 * Wraps one stop departure so that a list row shows it as the text of the departure's time.
 */
package com.selsalin.nextbus;

import com.selsalin.nextbus.data.StopDepartureTime;

/**
 * A departure as shown in a list.
 */
public class DepatureTimeDisplay
{
    private final StopDepartureTime departure;

    public DepatureTimeDisplay(StopDepartureTime departure)
    {
        this.departure = departure;
    }

    public String toString()
    {
        return departure.getDepartureTime().toString();
    }
}
