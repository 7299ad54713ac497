/*
 * An immutable point stored as integer micro-degrees. The double constructor rounds degrees to the
 * nearest micro-degree, and the geo getters divide back. For example, latitude 45.5017 is stored
 * as 45501700 and reads back as 45.5017.
 */
package com.selsalin.nextbus.data;

import java.util.Locale;

/**
 * A position in micro-degrees (degrees * 1E6), as the stop database stores it.
 */
public class GeoCoordinate
{
    private final int latitude;
    private final int longtitude;

    public GeoCoordinate(int latitude, int longtitude)
    {
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    public GeoCoordinate(double latitude, double longtitude)
    {
        this((int) Math.round(latitude * 1E6), (int) Math.round(longtitude * 1E6));
    }

    public int getLatitude()
    {
        return latitude;
    }

    public int getLongtitude()
    {
        return longtitude;
    }

    public double getGeoLatitude()
    {
        return latitude / 1E6;
    }

    public double getGeoLongtitude()
    {
        return longtitude / 1E6;
    }

    public String toString()
    {
        // Locale.US keeps the decimal separator a dot, e.g. "45.501700,-73.567300".
        return String.format(Locale.US, "%.6f,%.6f", getGeoLatitude(), getGeoLongtitude());
    }
}
