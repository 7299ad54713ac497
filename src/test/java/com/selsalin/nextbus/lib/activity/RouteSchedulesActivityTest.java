/*
 * Tests the route schedule screen for route GT-US (id 1), whose first direction visits the stops
 * in GT_US_STOPS order. setUp opens the screen and waits until the stop list has an adapter. The
 * tests read stop ids from the list and find markers on the map by their snippet. They cover the
 * direction switch, a STOP_ID that is not on the route, a switch tapped before the first load, and
 * a marker's info window leading to the full schedule.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteSchedulesActivityTest {
    private static final int GT_US = 1;
    /**
     * Stop ids in first-direction trip order; after a switch the list must read 4, 2, 10, 1, 7,
     * 14.
     */
    private static final List<Integer> GT_US_STOPS = List.of(14, 7, 1, 10, 2, 4);
    private RouteSchedulesActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        installStopDatabase();
        activity = launch(RouteSchedulesActivity.class, intent(RouteSchedulesActivity.class).putExtra("ROUTE_ID", GT_US));
        list = activity.findViewById(R.id.listStops);
        waitUntil(() -> list.getAdapter() != null);
    }

    private List<Integer> stopIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((Stop) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /**
     * map[0] is returned right after getMapAsync, so this relies on the callback having run before
     * that call returns.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapStop)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Markers carry the stop id as snippet text; a missing stop fails the test with its id rather
     * than returning a null marker.
     */
    private Marker marker(int stopId) {
        for (Marker m : map().getMarkers()) {
            if (m.getSnippet().equals(String.valueOf(stopId))) {
                return m;
            }
        }
        throw new AssertionError("no marker for stop " + stopId);
    }

    @Test
    public void listsTheStopsInTripOrderAndTheSwitchReversesThem() throws Exception {
        assertEquals("GT-US", ((TextView) activity.findViewById(R.id.txtRoute)).getText().toString());
        assertEquals(GT_US_STOPS, stopIds());
        assertEquals(GT_US_STOPS.size(), map().getMarkers().size());

        activity.findViewById(R.id.btnSwitchDirection).performClick();
        // The reload happens later, so the test waits until stop 4, last in the first direction,
        // heads the list.
        waitUntil(() -> stopIds().get(0) == 4);
        List<Integer> reversed = new ArrayList<>(GT_US_STOPS);
        java.util.Collections.reverse(reversed);
        assertEquals(reversed, stopIds());
    }

    @Test
    public void aStopOnNoDirectionOfTheRouteEndsOnTheFirstDirectionAfterTryingEach() throws Exception {
        activity = launch(RouteSchedulesActivity.class, intent(RouteSchedulesActivity.class)
                .putExtra("ROUTE_ID", GT_US).putExtra("STOP_ID", 3));
        list = activity.findViewById(R.id.listStops);
        Object[] last = {null};
        long[] since = {0};
        // Stop 3 is on neither direction, so the adapter is replaced as each direction is tried.
        // The list counts as settled only once an adapter exists and has stayed the same for over
        // 1000 ms.
        waitUntil(() -> {
            if (list.getAdapter() != last[0]) {
                last[0] = list.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return last[0] != null && System.currentTimeMillis() - since[0] > 1000;
        });
        assertEquals(GT_US_STOPS, stopIds());
    }

    @Test
    public void theSwitchWaitsForTheFirstLoad() throws Exception {
        // While the DataLayerFactory monitor is held, work synchronized on that class can't run,
        // so the switch is tapped before the first load completes; the list must still end in
        // first-direction order.
        synchronized (DataLayerFactory.class) {
            activity = launch(RouteSchedulesActivity.class, intent(RouteSchedulesActivity.class).putExtra("ROUTE_ID", GT_US));
            activity.findViewById(R.id.btnSwitchDirection).performClick();
        }
        list = activity.findViewById(R.id.listStops);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(GT_US_STOPS, stopIds());
    }

    @Test
    public void aMarkerShowsTheStopsNextTimesAndItsInfoWindowOpensTheFullSchedule() throws Exception {
        Marker metroCenter = marker(1);
        map().clickMarker(metroCenter);
        ListView trips = metroCenter.getInfoWindowView().findViewById(R.id.trip_list);
        // The info window of stop 1, Metro Center, is expected to list two trips.
        assertEquals(2, trips.getCount());

        map().clickInfoWindow(metroCenter);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GT_US, next.getIntExtra("ROUTE_ID", 0));
        assertEquals(1, next.getIntExtra("STOP_ID", 0));
    }
}
