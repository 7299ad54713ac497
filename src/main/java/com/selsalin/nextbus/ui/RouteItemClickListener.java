/*
 * A click handler for route lists. It takes the RouteDepatureTimes at the tapped position and
 * starts RouteSchedulesActivity with the route's id and the stop's id as the ROUTE_ID and STOP_ID
 * extras.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.activity.RouteSchedulesActivity;

/**
 * A tap on a route row opens that route's schedules at the row's stop.
 */
public class RouteItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ListView list;

    public RouteItemClickListener(Activity activity, ListView list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the stored list, not from parent, so the handler must be set on
        // that list, and its items must be RouteDepatureTimes or the cast fails.
        RouteDepatureTimes rs = (RouteDepatureTimes) list.getItemAtPosition(position);
        Intent intent = new Intent(activity, RouteSchedulesActivity.class);
        intent.putExtra("ROUTE_ID", rs.getRoute().getId());
        intent.putExtra("STOP_ID", rs.getStop().getId());
        activity.startActivity(intent);
    }
}
