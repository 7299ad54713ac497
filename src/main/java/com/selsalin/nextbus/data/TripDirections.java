/*
 * Holds a copy of a route's direction ids and a cursor into that list. Setting a new list resets
 * the cursor to the first entry.
 */
package com.selsalin.nextbus.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The direction ids of a route's trips and which one is shown.
 */
public class TripDirections
{
    private final List<Integer> directions = new ArrayList<Integer>();
    private int current = 0;

    public void setAllDirections(List<Integer> all)
    {
        directions.clear();
        directions.addAll(all);
        current = 0;
    }

    public int size()
    {
        return directions.size();
    }

    public int getCurrent()
    {
        // An empty list yields direction 0 instead of failing.
        return directions.isEmpty() ? 0 : directions.get(current);
    }

    public void nextDirection()
    {
        if (!directions.isEmpty())
        {
            // The modulo wraps after the last entry, e.g. with 3 directions the cursor goes 0, 1,
            // 2, 0.
            current = (current + 1) % directions.size();
        }
    }
}
