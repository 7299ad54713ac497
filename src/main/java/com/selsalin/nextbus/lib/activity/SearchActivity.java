/*
 * Search screen: onSearch, a click handler, trims the query and rejects an empty one with a
 * message. Otherwise it runs the data layer's stop-route search as a task, passing the per-trip
 * departure limit, the current date, the last known or default location and a cap of 20 results.
 * The callback either shows the no-result message or reveals and fills the list. showMessage and
 * the callback toggle visibility so that only the message or only the list is visible.
 */
package com.selsalin.nextbus.lib.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.ui.OptionsMenuHelper;
import com.selsalin.nextbus.ui.RouteListItemAdapter;
import com.selsalin.nextbus.utils.TaskRunner;

/**
 * Finds the routes at the stops matching a route name or a stop code, nearest stops first.
 */
public class SearchActivity extends AppCompatActivity {
    private static final int MAX_RESULTS = 20;
    private final TaskRunner taskRunner = new TaskRunner();
    /**
     * Initialized in onCreate; onSearch reads the location from it.
     */
    private final LocationHelper location = new LocationHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        location.init(this);
    }

    public void onSearch(View view) {
        // Because of the trim, input of only spaces counts as empty.
        String text = ((EditText) findViewById(R.id.editSearch)).getText().toString().trim();
        if (text.isEmpty()) {
            showMessage(R.string.search_empty);
            return;
        }
        // The date and location are read when the task runs, so they reflect the moment of the
        // search, not the moment the screen was created.
        taskRunner.executeAsync(() -> DataLayerFactory.getDataAccessLayer(this).searchStopRoutes(
                text,
                NextBusConfig.maxTimePerTrip(),
                NextBusConfig.currentDate(),
                location.getLastKnownLocation(),
                MAX_RESULTS), routes -> {
            if (routes.isEmpty()) {
                showMessage(R.string.no_result);
                return;
            }
            // Hidden here because an earlier search may have left it visible.
            findViewById(R.id.txtNoResult).setVisibility(View.GONE);
            ListView list = findViewById(R.id.searchlist);
            // Shown again because showMessage hides the list.
            list.setVisibility(View.VISIBLE);
            list.setAdapter(new RouteListItemAdapter(this, getApplicationContext(), false, routes));
        });
    }

    private void showMessage(int messageId) {
        TextView message = findViewById(R.id.txtNoResult);
        message.setText(messageId);
        message.setVisibility(View.VISIBLE);
        findViewById(R.id.searchlist).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemSearch);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (OptionsMenuHelper.onMenuSelected(item, this))
            return true;

        return super.onOptionsItemSelected(item);
    }
}
