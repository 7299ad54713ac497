/*
 * Holds the integer ids of a trip, its route, its head sign and its direction, fixed at
 * construction.
 */
package com.selsalin.nextbus.data;

public class Trip
{
    private int id;
    private int routeId;

    private int directionId;
    private int headsignId;

    /**
     * Head sign id comes before direction id in the parameters, the reverse of the field order.
     */
    public Trip(int id, int routeId, int headsignId, int directionId)
    {
        this.id = id;
        this.routeId = routeId;
        this.directionId = directionId;
        this.headsignId = headsignId;
    }

    public int getId()
    {
        return id;
    }

    public int getRouteId()
    {
        return routeId;
    }

    public int getDirectionId()
    {
        return directionId;
    }

    public int getHeadsignId()
    {
        return headsignId;
    }

}
