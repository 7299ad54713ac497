package com.selsalin.nextbus.data;

import java.util.Date;

/**
 * Display limits shared by the screens.
 */
public class NextBusConfig
{
    /** Departures kept per head sign of a route at a stop. */
    public static int maxTimePerTrip()
    {
        return 5;
    }

    /** Departures kept per head sign when the favourites list is first read. */
    public static int maxTimePerTripForDisplay()
    {
        return 3;
    }

    /** A departure sooner than this is shown as coming. */
    public static int comingMinSeconds()
    {
        // 300 seconds is five minutes.
        return 300;
    }

    public static int maxNearbyStopsInMap()
    {
        return 50;
    }

    /**
     * Returns the current time, as a new Date on each call.
     */
    public static Date currentDate()
    {
        return new Date();
    }
}
