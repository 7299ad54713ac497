/*
 * An immutable route record holding a numeric row id, a text route id, short and long names, the
 * owning agent id, and background and text colour strings. The text route id has no getter and
 * appears only in toString.
 */
package com.selsalin.nextbus.data;

/**
 * A route with its agent and its label colours ("#RRGGBB").
 */
public class Route
{
    private final int _id;
    private final String _routeId;
    private final String _shortName;
    private final String _longName;
    private final int _agentId;
    private final String _routeColor;
    private final String _routeTextColor;

    public Route(int id, String routeId, String shortName, String longName, int agentId, String routeColor, String routeTextColor)
    {
        _id = id;
        _routeId = routeId;
        _shortName = shortName;
        _longName = longName;
        _agentId = agentId;
        _routeColor = routeColor;
        _routeTextColor = routeTextColor;
    }

    public int getId()
    {
        return _id;
    }

    public String getShortName()
    {
        return _shortName;
    }

    public String getLongName()
    {
        return _longName;
    }

    public int getAgentId()
    {
        return _agentId;
    }

    public String getRouteBkColor()
    {
        return _routeColor;
    }

    public String getRouteTxtColor()
    {
        return _routeTextColor;
    }

    public String toString()
    {
        // Joins the numeric and text ids, e.g. id 12 with route id "24A" gives "12:24A".
        return _id + ":" + _routeId;
    }
}
