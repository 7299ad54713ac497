/*
 * Robolectric unit tests of the schedule model that do not use the shipped database. Before each
 * test, an in-memory SQLite calendar table with three services is loaded into a ServiceSchedule.
 * The tests cover the departure blob round trip and TripStop decoding, which weekdays and date
 * ranges a service runs on, and filtering a route's departures after a time. They also cover
 * formatting a trip's next departures with a countdown, grouping departures by service and head
 * sign, and choosing among services that share a head sign.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.selsalin.nextbus.adapters.HashMapAdapter;
import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.utils.Compressor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    /**
     * Service ids that match the calendar rows inserted in setUp; OLD_WEEKDAY also runs on
     * weekdays, but over an earlier range that ends before WEEKDAY's range does.
     */
    private static final short WEEKDAY = 1;
    private static final short WEEKEND = 2;
    private static final short OLD_WEEKDAY = 3;
    private final ServiceSchedule schedule = new ServiceSchedule();

    @Before
    public void setUp() {
        // SQLiteDatabase.create(null) opens a private in-memory database; load must copy
        // everything it needs, because the database is closed right after.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The columns follow the GTFS calendar layout: one flag per weekday, then yyyymmdd start
        // and end dates.
        db.execSQL("create table calendar (service_id integer primary key, monday, tuesday, wednesday, thursday, friday, saturday, sunday, start_date, end_date)");
        db.execSQL("insert into calendar values (1, 1, 1, 1, 1, 1, 0, 0, 20260101, 20261231)");
        db.execSQL("insert into calendar values (2, 0, 0, 0, 0, 0, 1, 1, 20260101, 20261231)");
        db.execSQL("insert into calendar values (3, 1, 1, 1, 1, 1, 0, 0, 20250101, 20260131)");
        schedule.load(db);
        db.close();
    }

    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        // GregorianCalendar months are zero-based, hence month - 1; the time is taken in the
        // default time zone.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    private static StopDepartureTime departure(int trip, short service, int h, int m) {
        // Time(h, m, 0).getTotalSeconds() gives seconds since midnight; hours may exceed 24, so
        // 25:10 gives 90600.
        return new StopDepartureTime(trip, service, new Time(h, m, 0).getTotalSeconds());
    }

    /**
     * Renders each departure as service/trip/time so that a whole list can be compared in one
     * assert.
     */
    private static List<String> times(Iterable<StopDepartureTime> departures) {
        List<String> list = new ArrayList<>();
        for (StopDepartureTime t : departures) {
            list.add(t.getServiceId() + "/" + t.getTripId() + "/" + t.getDepartureTime());
        }
        return list;
    }

    @Test
    public void scheduleBlobsRoundTripSortedAndWithoutDuplicates() {
        RouteDepartureTimes written = new RouteDepartureTimes(5, 7);
        written.add(departure(12, WEEKEND, 25, 10));
        written.add(departure(11, WEEKDAY, 8, 30));
        // Departures are added out of order and with an exact duplicate; they must come back
        // sorted, with the duplicate only once.
        written.add(departure(11, WEEKDAY, 8, 30));
        // The three-argument constructor decodes the bytes that toByteArray wrote, for the same
        // two ids.
        RouteDepartureTimes read = new RouteDepartureTimes(5, 7, written.toByteArray());
        assertEquals(List.of("1/11/08:30", "2/12/25:10"), times(read));

        // Raw TripStop data: a count of 2, then the (stop id, head sign id) pairs (9, 0) and (4,
        // 3), 20 bytes in all; deserialize expects them compressed.
        ByteBuffer stops = ByteBuffer.allocate(20).putInt(2).putInt(9).putInt(0).putInt(4).putInt(3);
        List<TripStop> tripStops = TripStop.deserialize(Compressor.compress(stops.array()));
        assertEquals(2, tripStops.size());
        assertEquals(9, tripStops.get(0).stopId);
        assertEquals(Integer.valueOf(3), tripStops.get(1).stop_headsign_id);
        // A null blob yields an empty list rather than an exception.
        assertTrue(TripStop.deserialize(null).isEmpty());
    }

    @Test
    public void servicesRunOnTheirWeekdaysWithinTheirDates() {
        // A Monday and the Saturday of the same week, both inside the date ranges of WEEKDAY and
        // WEEKEND.
        Date monday = at(2026, 3, 2, 12, 0, 0);
        Date saturday = at(2026, 3, 7, 12, 0, 0);
        assertTrue(schedule.isAvailable(WEEKDAY, monday));
        assertFalse(schedule.isAvailable(WEEKDAY, saturday));
        assertTrue(schedule.isAvailable(WEEKEND, saturday));
        // The end date itself still counts, even late in the evening.
        assertTrue(schedule.isAvailable(WEEKDAY, at(2026, 12, 31, 23, 0, 0)));
        // A day past the end date does not run, even though it is a weekend day.
        assertFalse(schedule.isAvailable(WEEKEND, at(2027, 1, 2, 12, 0, 0)));
        // OLD_WEEKDAY's range has ended by that Monday, so its weekday flag alone is not enough.
        assertFalse(schedule.isAvailable(OLD_WEEKDAY, monday));
        // An id with no calendar row is never available.
        assertFalse(schedule.isAvailable(99, monday));
    }

    @Test
    public void departuresAfterATimeKeepOnlyTheDaysServicesLaterThatDay() {
        RouteDepartureTimes all = new RouteDepartureTimes(1, 1);
        all.add(departure(1, WEEKDAY, 9, 0));
        all.add(departure(2, WEEKDAY, 10, 0));
        all.add(departure(3, WEEKEND, 11, 0));
        // At 9:30 on a Monday, trip 1 at 9:00 has already left and the weekend trip 3 does not
        // run, which leaves only trip 2.
        assertEquals(List.of("1/2/10:00"), times(all.getDepartureTimeAfterDate(at(2026, 3, 2, 9, 30, 0), schedule)));
        // getMax(1) keeps just the earliest departure, with no date or service filter.
        assertEquals(List.of("1/1/09:00"), times(all.getMax(1)));
    }

    @Test
    public void theNextDepartureIsCountedDownUnderFiveMinutesAndLaterOnesListed() {
        TripDepartureTimes trip = new TripDepartureTimes(WEEKDAY, "To Union Station");
        // The departures are added out of time order; every result below comes out sorted.
        trip.addDepartureTime(departure(1, WEEKDAY, 10, 0));
        trip.addDepartureTime(departure(2, WEEKDAY, 10, 20));
        trip.addDepartureTime(departure(3, WEEKDAY, 9, 50));
        trip.addDepartureTime(departure(4, WEEKDAY, 10, 3));

        // Three strings: the last departure already gone, the next one with a countdown while it
        // is under five minutes away, and the later ones, each followed by two spaces. At 9:58:30,
        // 10:00 is 90 seconds away and shows as 1 min, so minutes round down.
        assertEquals(List.of("09:50", "10:00(1 min)", "10:03  10:20  "), trip.getDepartureTime(at(2026, 3, 2, 9, 58, 30), "min"));
        // With 30 seconds left, the countdown shows as < 1 min.
        assertEquals(List.of("09:50", "10:00( < 1 min)", "10:03  10:20  "), trip.getDepartureTime(at(2026, 3, 2, 9, 59, 30), "min"));
        // At 9:00 nothing has left and 9:50 is 50 minutes away, so there is no countdown and every
        // time goes into the third string.
        assertEquals(List.of("", "", "09:50  10:00  10:03  10:20  "), trip.getDepartureTime(at(2026, 3, 2, 9, 0, 0), "min"));
        // After the last departure, only the most recent one is shown and the other two strings
        // are empty.
        assertEquals(List.of("10:20", "", ""), trip.getDepartureTime(at(2026, 3, 2, 11, 0, 0), "min"));

        // The display list holds the departure already gone, the next one and the later ones, four
        // entries here.
        List<com.selsalin.nextbus.DepatureTimeDisplay> displays = trip.getDepatureTimes(at(2026, 3, 2, 9, 58, 30));
        assertEquals("09:50", displays.get(0).toString());
        assertEquals("10:00", displays.get(1).toString());
        assertEquals(4, displays.size());
        // When nothing has left yet, the first slot holds null rather than being dropped.
        assertNull(trip.getDepatureTimes(at(2026, 3, 2, 9, 0, 0)).get(0));
    }

    @Test
    public void departuresAreGroupedByServiceAndHeadSignWithStopHeadSignsFirst() {
        RouteDepartureTimes departures = new RouteDepartureTimes(1, 1);
        departures.add(departure(1, WEEKDAY, 8, 0));
        departures.add(departure(2, WEEKDAY, 8, 30));
        departures.add(departure(3, WEEKDAY, 9, 0));
        departures.add(departure(4, WEEKDAY, 9, 30));
        departures.add(departure(5, WEEKEND, 9, 0));
        IIntKeyMapAdapter<String> tripHeadSigns = new HashMapAdapter<>();
        for (int trip = 1; trip <= 5; trip++) {
            tripHeadSigns.put(trip, "To Union Station");
        }
        IIntKeyMapAdapter<String> stopHeadSigns = new HashMapAdapter<>();
        // A stop head sign overrides the trip head sign, so trip 4 forms its own group.
        stopHeadSigns.put(4, "Union Station via K St");
        // An empty stop head sign does not start a group, so trip 3 stays under its trip head
        // sign.
        stopHeadSigns.put(3, "");

        RouteDepatureTimes route = new RouteDepatureTimes(new Stop(), null);
        // The limit of two per group drops trip 3's 09:00 from the first group; with a null date,
        // the weekend service is kept as well.
        route.setStopDepartureTime(departures, 2, null, schedule, tripHeadSigns, stopHeadSigns);
        // Three groups: weekday To Union Station, weekday via K St, and the weekend trip.
        assertEquals(3, route.getTripSize());
        assertEquals(List.of("08:00", "08:30"), strings(route.getTripMap().get(WEEKDAY, "To Union Station").getDepartureTimes()));
        assertEquals(List.of("09:30"), strings(route.getTripMap().get(WEEKDAY, "Union Station via K St").getDepartureTimes()));

        RouteDepatureTimes monday = new RouteDepatureTimes(new Stop(), null);
        // On a Monday morning the weekend service drops out, which leaves two groups.
        monday.setStopDepartureTime(departures, 10, at(2026, 3, 2, 7, 0, 0), schedule, tripHeadSigns, stopHeadSigns);
        assertEquals(2, monday.getTripSize());
    }

    @Test
    public void duplicateServicesOfAHeadSignKeepTheOneWhoseDatesCoverTheDay() {
        RouteDepatureTimes route = new RouteDepatureTimes(new Stop(), null);
        TripDepartureTimes old = new TripDepartureTimes(OLD_WEEKDAY, "To Glenmont");
        TripDepartureTimes current = new TripDepartureTimes(WEEKDAY, "To Glenmont");
        List<TripDepartureTimes> both = new ArrayList<>(List.of(old, current));

        route.setTripDepartureTime(new ArrayList<>(both));
        // By March only WEEKDAY's range covers the day, so current is kept.
        route.removeDuplicateTripService(at(2026, 3, 2, 8, 0, 0), schedule);
        assertEquals(List.of(current), route.getDepartureTimes());

        route.setTripDepartureTime(new ArrayList<>(List.of(current, old)));
        // In mid January both ranges cover the day, and old is kept even though it now comes
        // second, so the choice does not simply keep the first entry.
        route.removeDuplicateTripService(at(2026, 1, 15, 8, 0, 0), schedule);
        assertEquals(List.of(old), route.getDepartureTimes());

        route.setTripDepartureTime(new ArrayList<>(both));
        // Without a date, current is kept when the list is in its first order.
        route.removeDuplicateTripService(null, schedule);
        assertEquals(List.of(current), route.getDepartureTimes());
    }

    /**
     * Uses Time's own toString, which the expected values show as HH:mm.
     */
    private static List<String> strings(List<Time> times) {
        List<String> list = new ArrayList<>();
        for (Time t : times) {
            list.add(t.toString());
        }
        return list;
    }
}
