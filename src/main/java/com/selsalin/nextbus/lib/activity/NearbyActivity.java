/*
 * On create, a task reads the last known or default location, builds a box around it and asks the
 * data layer for the nearby stops with their routes and departures. The result is then passed to
 * showRoutes, which fills the list or shows the no-result text. Options-menu handling is shared
 * with the other screens.
 */
package com.selsalin.nextbus.lib.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.ui.OptionsMenuHelper;
import com.selsalin.nextbus.ui.RouteListItemAdapter;
import com.selsalin.nextbus.utils.TaskRunner;

import java.util.List;

/**
 * The routes at the stops around the current (or default) location, with their next departures.
 */
public class NearbyActivity extends AppCompatActivity {
    /** Half the side of the searched box, in micro-degrees (about 900 m north to south). */
    private static final int NEARBY_HALF_SPAN = 8000;
    private static final int MAX_NEARBY_STOPS = 10;
    private final TaskRunner taskRunner = new TaskRunner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        // The helper is initialized in onCreate, before the task reads a location from it.
        LocationHelper location = new LocationHelper();
        location.init(this);
        taskRunner.executeAsync(() -> {
            GeoCoordinate me = location.getLastKnownLocation();
            // Equal half spans make a box 16000 micro-degrees (0.016 degrees) tall; its east–west
            // width in metres narrows as the latitude grows.
            Pair<GeoCoordinate, GeoCoordinate> area = LocationHelper.getNearby(me, NEARBY_HALF_SPAN, NEARBY_HALF_SPAN);
            // The data layer is fetched inside the task, so the first call, which opens the
            // databases, runs there and not in onCreate.
            return DataLayerFactory.getDataAccessLayer(this).getNearbyStopsAndRoutes(MAX_NEARBY_STOPS, area.first, area.second, me);
        }, this::showRoutes);
    }

    private void showRoutes(List<RouteDepatureTimes> routes) {
        // An empty result shows the no-result view, and the list still receives an adapter with no
        // rows.
        findViewById(R.id.txtNoResult).setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.nearbylist);
        list.setAdapter(new RouteListItemAdapter(this, getApplicationContext(), false, routes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemNearby);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (OptionsMenuHelper.onMenuSelected(item, this))
            return true;

        return super.onOptionsItemSelected(item);
    }
}
