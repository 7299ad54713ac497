/*
 * Groups one stop's departures on one route into TripDepartureTimes keyed by service id and head
 * sign, kept both in a TwoKeyMap for lookup and in a list that preserves order.
 * setStopDepartureTime fills the groups; removeDuplicateTripService and getTripDepartureTimes then
 * collapse groups that share a head sign, and getUpcomingDepartureTime builds a short list of next
 * times per head sign for the current moment. requestStatus starts as NOT_REQUESTED and changes
 * only through setRequestStatus.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.utils.TwoKeyMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteDepatureTimes
{
    public enum RequestStatus
    {
        NOT_REQUESTED,
        REQUESTING,
        RECEIVED_RESULT
    }
    
    private Stop stop;
    
    private Route route;
    
    private RequestStatus requestStatus;
    
    /**
     * Holds the same group objects as tripsDepartureTime; setTripDepartureTime rebuilds it from
     * the list.
     */
    private final TwoKeyMap<TripDepartureTimes> trips = new TwoKeyMap<TripDepartureTimes>();


    private List<TripDepartureTimes> tripsDepartureTime = new ArrayList<TripDepartureTimes>(1);

    public RouteDepatureTimes(Stop _stop, Route _route)
    {
        requestStatus = RequestStatus.NOT_REQUESTED;
        route = _route;
        stop = _stop;
    }

    /**
     * A non-empty head sign from the stop map overrides the route map's, and a missing one becomes
     * "", so trips without a head sign share one group per service id. Each group takes at most
     * maxNum records, the first ones in set order; calling again adds into the existing groups.
     */
    public void setStopDepartureTime(RouteDepartureTimes departureTimes, int maxNum,
    		Date date, ServiceSchedule _schedule,
    		IIntKeyMapAdapter<String> routeTripHeadSignMap,
    		IIntKeyMapAdapter<String> stopTripHeadSignMap)
    {
    	RouteDepartureTimes list;
    	// With no date every record is used, whatever the service schedule says.
    	if(date != null)
    	{
    		 list = departureTimes.getAvailableStops(date, _schedule);
    	}
    	else
    	{
    		list = departureTimes;
    	}
        for(StopDepartureTime t : list)
        {
            short serviceId = t.getServiceId();
            String headSign = routeTripHeadSignMap.get(t.getTripId());
            String override = stopTripHeadSignMap.get(t.getTripId());
            if(override != null && !override.isEmpty())
            {
                headSign = override;
            }
            if(headSign == null)
            {
                headSign = "";
            }
            //insert the trip if not exists
            TripDepartureTimes trip = trips.get(serviceId, headSign);
            if(trip == null)
            {
                trip = new TripDepartureTimes(serviceId, headSign);
                trips.put(serviceId, headSign, trip);
                tripsDepartureTime.add(trip);
            }
            // The group is created before the size check, so with maxNum of zero it exists but
            // stays empty.
            if(trip.size() < maxNum)
            {
                trip.addDepartureTime(t);
            }
        }
    }

    public TwoKeyMap<TripDepartureTimes> getTripMap()
    {
        return trips;
    }

    public int getTripSize()
    {
        return trips.size();
    }
    
    /**
     * Keeps the given list by reference, so later changes to it are seen here, and rebuilds the
     * map from it.
     */
    public void setTripDepartureTime(List<TripDepartureTimes> list)
    {
        tripsDepartureTime = list;
        trips.clear();
        for(TripDepartureTimes t : tripsDepartureTime)
        {
            trips.put(t.getServiceId(), t.getTripHeadSign(), t);
        }
    }

    /**
     * Appends the other route's group objects to both the list and the map; nothing is done when
     * the short names differ.
     */
    public void joinWithAnotherRoute(RouteDepatureTimes other)
    {
        //only join the same route number with possible different name
        if(other.getRoute().getShortName().equals(route.getShortName()) == false)
        {
            return;
        }

        List<TripDepartureTimes> list = other.getDepartureTimes();
        tripsDepartureTime.addAll(list);
        for(TripDepartureTimes t : list)
        {
            trips.put(t.getServiceId(), t.getTripHeadSign(), t);
        }
    }
    
    public List<TripDepartureTimes> getDepartureTimes()
    {
        return tripsDepartureTime;
    }

    /**
     * An empty short name is left out, giving "Stop - Long Name" instead of "Stop - 5 Long Name".
     */
    public String getDisplayString(String stopName)
    {
        String shortName = route.getShortName();
        String routeName = route.getLongName();
        if(shortName.length() > 0)
        {
            return stopName + " - " + shortName + " " + routeName;
        }
        else
        {
            return stopName + " - " + routeName;
        }
    }

    public Stop getStop()
    {
        return stop;
    }

    public Route getRoute()
    {
        return route;
    }

    public int getAgentId()
    {
        return route.getAgentId();
    }

    public RequestStatus getRequestStatus()
    {
        return requestStatus;
    }
    
    public void setRequestStatus(RequestStatus status)
    {
        requestStatus = status;
    }
    
    /**
     * Keeps one group per head sign. Without a date, a later group replaces the kept one only when
     * its calendar starts later; with a date, a later group whose calendar range contains that
     * date replaces it, so the last matching group in list order wins and moves to the end.
     */
    public void removeDuplicateTripService(Date date, ServiceSchedule schedule)
    {
    	List<TripDepartureTimes> nList = new ArrayList<TripDepartureTimes>();
    	for (TripDepartureTimes t : tripsDepartureTime)
    	{
    		ServiceSchedule.ServiceCalendar cal = schedule.getCalendar(t.getServiceId());
    		int index = find(t, nList);
    		if (index != -1)
    		{
    			TripDepartureTimes temp = nList.get(index);
    			if (date == null)
    			{
    				//keep the one with the newer start date
    				ServiceSchedule.ServiceCalendar lastCal = schedule.getCalendar(temp.getServiceId());
    				if (cal.startDate > lastCal.startDate)
    				{
    					nList.remove(index);
    					nList.add(t);
    				}
    			}
    			else
    			{
    				// Packs year, month and day of month as yyyymmdd, as the calendar start and end
    				// values are.
    				int dateVal = (date.getYear() + 1900) * 10000 + (date.getMonth() + 1) * 100 + date.getDate();
    				if (cal.startDate <= dateVal && cal.endDate >= dateVal)
    				{
    					nList.remove(index);
    					nList.add(t);
    				}
    			}
    		}
    		else
    		{
    			nList.add(t);
    		}
    	}
    	//reset the depeature time list
    	setTripDepartureTime(nList);
    }
    
    /**
     * Matches on head sign alone, ignoring service id, and returns the first index found or -1.
     */
    private int find(TripDepartureTimes trip, List<TripDepartureTimes> tripList)
    {
    	for(int i = 0; i < tripList.size(); i++)
    	{
    		TripDepartureTimes temp = tripList.get(i);
    		if(temp.getTripHeadSign().equals(trip.getTripHeadSign()))
    		{
    			return i;
    		}
    	}
    	return -1;
    }
  
    /**
     * get the filtered trip depature times
     */
    public Collection<TripDepartureTimes> getTripDepartureTimes(Date date, ServiceSchedule schedule)
    {
    	//use hash map to not allow duplicate
    	Map<String, TripDepartureTimes> map = new HashMap<String, TripDepartureTimes>();
    	// Groups not running on the date are skipped; of those left, the first per head sign is
    	// kept and later ones are merged into it.
    	for(TripDepartureTimes tdt : tripsDepartureTime)
    	{
    		if (schedule.isAvailable(tdt.getServiceId(), date))
    		{
    			TripDepartureTimes old = map.get(tdt.getTripHeadSign());
    			if(old == null)
    			{
    				map.put(tdt.getTripHeadSign(), tdt);
    			}
    			else
    			{
    				// join adds records into the stored group object itself, so groups held by
    				// this object gain the other group's records on each call.
    				old.join(tdt);
    			}
    		}
    	}
    	return map.values();
    }   
    
    
    public Map<String, List<Time>> getUpcomingDepartureTime(ServiceSchedule schedule)
    {
    	// At most three upcoming times are kept per head sign.
    	final int maxHeadSignShow = 3;
    	
    	Date d = new Date();
    	Collection<TripDepartureTimes> trips = this.getTripDepartureTimes(d, schedule);
    	if(trips.isEmpty())
    	{
    		// Returns null, not an empty map, when no group runs today.
    		return null;
    	}
    	
    	Map<String, List<Time>> map = new HashMap<String, List<Time>>();
   
    	for(TripDepartureTimes tdt : trips)
    	{
    		List<Time> times = new ArrayList<Time>();
    		for(Time currentTime : tdt.getDepartureTimes())
    		{
    			// after compares hour and minute only, so a departure in the current minute is
    			// left out; the first three later times in group order are kept.
    			if(currentTime.after(d) && times.size() < maxHeadSignShow)
    			{
    				times.add(currentTime);
    			}
    		}
    	    // A head sign with no later departure still gets an entry with an empty list.
    	    map.put(tdt.getTripHeadSign(), times);
    	}
    	return map;
   }
}
