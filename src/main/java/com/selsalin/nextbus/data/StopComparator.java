package com.selsalin.nextbus.data;

import java.util.Comparator;

/**
 * Orders stops nearest to a point first.
 */
public class StopComparator implements Comparator<Stop>
{
    private final GeoCoordinate center;
    /**
     * At latitude 60 degrees the factor is 0.5, so longitude differences count half.
     */
    private final double lonScale;

    public StopComparator(GeoCoordinate center)
    {
        this.center = center;
        // a degree of longitude shrinks with the cosine of the latitude
        this.lonScale = Math.cos(Math.toRadians(center.getGeoLatitude()));
    }

    /**
     * Squared distance with no square root, since only the order matters; the squares are taken in
     * double.
     */
    private double distance(Stop s)
    {
        double dLat = s.getLatitude() - center.getLatitude();
        double dLon = (s.getLongtitude() - center.getLongtitude()) * lonScale;
        return dLat * dLat + dLon * dLon;
    }

    @Override
    public int compare(Stop l, Stop r)
    {
        return Double.compare(distance(l), distance(r));
    }
}
