/*
 * Tests the GoogleMapView screen against the installed stop database using the map's marker list
 * and simulated taps. The first test reads the stop id each marker carries in its snippet and
 * checks which stops are marked. It then checks that tapping a marker opens StopInfoActivity for
 * that stop. The second test has no assertion: it passes if background loading that finishes after
 * the screen is destroyed throws nothing when its results reach the main looper.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapViewTest {

    @Test
    public void marksTheStopsAroundTheLocationAndAMarkerOpensItsStop() throws Exception {
        installStopDatabase();
        GoogleMapView activity = launch(GoogleMapView.class, intent(GoogleMapView.class));
        Fragment mapFragment = activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> !map[0].getMarkers().isEmpty());

        Set<String> stops = new HashSet<>();
        for (Marker m : map[0].getMarkers()) {
            // The snippet is the stop id as text; the last assertion compares it with the STOP_ID
            // extra of the started intent.
            stops.add(m.getSnippet());
        }
        assertTrue(stops.toString(), stops.contains("1"));
        assertFalse(stops.toString(), stops.contains("16"));

        map[0].clickMarker(map[0].getMarkers().get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(map[0].getMarkers().get(0).getSnippet(), String.valueOf(next.getIntExtra("STOP_ID", 0)));
    }

    @Test
    public void leavingTheMapWhileItsStopsLoadDrawsNothingLater() throws Exception {
        installStopDatabase();
        DataLayerFactory.getDataAccessLayer(context());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Holding this monitor makes any background step synchronized on DataLayerFactory.class
        // wait until the screen has been paused, stopped and destroyed.
        synchronized (DataLayerFactory.class) {
            ActivityController<GoogleMapView> screen = Robolectric.buildActivity(GoogleMapView.class, intent(GoogleMapView.class)).setup();
            screen.pause().stop().destroy();
        }
        // The pool is drained before the looper is idled, so results the tasks post back are
        // delivered only after destroy.
        waitUntil(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
