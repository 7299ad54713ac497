package com.selsalin.nextbus.ui.model;

import com.selsalin.nextbus.data.TripDepartureTimes;

/**
 * One column of the full schedule: a head sign and its departures.
 */
public class TripDepartureTimesModel {
    /**
     * The column's header text; times supplies the column's departure list.
     */
    private final String headSign;
    private final TripDepartureTimes times;

    public TripDepartureTimesModel(String headSign, TripDepartureTimes times) {
        this.headSign = headSign;
        this.times = times;
    }

    public String getHeadSign() {
        return headSign;
    }

    public TripDepartureTimes getTimes() {
        return times;
    }
}
