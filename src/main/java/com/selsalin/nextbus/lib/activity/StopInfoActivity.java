/*
 * Shows the departure times for one stop. The stop id comes from saved state after recreation, or
 * else from the launching intent's "STOP_ID" extra, and it is saved again in onSaveInstanceState.
 * After the layout and an optional ad are set up, onCreate starts AsyncStopRoutesRequest. That
 * task loads the stop's departure times from the data layer off the UI thread and then fills the
 * route list with an adapter and a click listener. The options menu opens the other top-level
 * screens.
 */
package com.selsalin.nextbus.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.ErrorMessageDialog;
import com.selsalin.nextbus.ui.RouteItemClickListener;
import com.selsalin.nextbus.ui.RouteListItemAdapter;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

public class StopInfoActivity extends AppCompatActivity {

    private static final String TAG = "StopInfoActivity";
    /**
     * Stays 0 when the intent has no "STOP_ID" extra, and that 0 is what gets queried.
     */
    private int stopId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the stop id when the activity is recreated,
        // otherwise take it from the launching intent.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState and the one MapFragment
            // puts on the intent.
            stopId = savedInstanceState.getInt("STOP_ID");
            Log.i(TAG, "resume state for stop " + stopId);
        } else {
            Intent intent = getIntent();
            stopId = intent.getIntExtra("STOP_ID", 0);
        }

        setContentView(R.layout.stopinfo);
        // The helper may return null, in which case the ad container is left empty.
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout layout = findViewById(R.id.ads_stopinfo);
            layout.addView(adView);
        }
        // Runs on every create, including recreation after rotation, so the departure times are
        // always reloaded rather than restored from the bundle.
        new AsyncStopRoutesRequest(this).execute(stopId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop call in onStop so that tracking covers only the time the screen is
        // visible.
        AnalyticsTracker.start(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.stop(this, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so the id survives recreation alongside the view
        // state.
        outState.putInt("STOP_ID", stopId);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Each known menu id starts its own screen and reports the event handled; any other id
        // falls through to the superclass.
        if (id == R.id.itemFav) {
            Intent intent = new Intent(this, FavStopsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.itemNearby) {
            Intent intent = new Intent(this, NearbyActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.itemMap) {
            Intent intent = new Intent(this, GoogleMapView.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.itemSearch) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.itemRoutes) {
            Intent intent = new Intent(this, AllRoutesActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook called with false before loading and with true after it; this class does nothing with
     * it.
     */
    protected void showStopList(boolean showIndicator) {
        // show/hide waiting indicator, do nothing in base
    }

    /**
     * The task is a non-static inner class, so it reaches the activity's views and fragment
     * manager through StopInfoActivity.this.
     */
    class AsyncStopRoutesRequest extends AsyncTask<Integer, Void, List<RouteDepatureTimes>> {
        private final Context ctx;
        private Throwable error = null;

        public AsyncStopRoutesRequest(Context c) {
            this.ctx = c;
        }

        /**
         * Boxes the int into the single Integer that doInBackground reads as params[0].
         */
        public void execute(int  stopId) {
            super.execute(stopId);
        }

        @Override
        protected void onPreExecute() {
            showStopList(false);
            super.onPreExecute();
        }


        @Override
        protected List<RouteDepatureTimes> doInBackground(Integer ... params) {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
            int stop = params[0];

            // Runs on the background thread, limited by the configured maximum time per trip and
            // the current date from NextBusConfig.
            return DataLayerFactory.getDataAccessLayer(ctx).getStopDepartureTimes(
                    stop,
                    NextBusConfig.maxTimePerTrip(),
                    NextBusConfig.currentDate());
        }

        @Override
        protected void onPostExecute(List<RouteDepatureTimes> result) {
            Logger.debug(TAG, "onPostExecute");
            showStopList(true);

            // When an error is recorded, a dialog shows it and the list is left as it was.
            if (error != null ) {
                ErrorMessageDialog errorDialog = new ErrorMessageDialog();
                errorDialog.setThrowable(error);
                errorDialog.show(getSupportFragmentManager(), "Search Error");
                Logger.error(TAG, "cannot get stop info", error);
                return;
            }

            // A null result is only logged, and the previous list content stays in place.
            if (result == null) {
                Logger.error(TAG, "cannot get stop info");
                return;
            }

            Activity parentActivity = StopInfoActivity.this;
            View txtNoResult = parentActivity.findViewById(R.id.txtNoResult);

            // An empty list shows the no-result text; otherwise the text is made INVISIBLE, which
            // still keeps its space in the layout.
            if (result.size() == 0) {
                txtNoResult.setVisibility(View.VISIBLE);
            } else {
                txtNoResult.setVisibility(View.INVISIBLE);
            }

            if (parentActivity != null) {
                ListView list = parentActivity.findViewById(R.id.stoproutelist);
                Context context = parentActivity.getApplicationContext();
                // The false flag sets this adapter apart from the favourites list, which passes
                // true.
                ListAdapter listAdapter = new RouteListItemAdapter(StopInfoActivity.this, context, false, result);
                list.setAdapter(listAdapter);

                // Tapping a row is handled by RouteItemClickListener, which is given the activity
                // and the list.
                list.setOnItemClickListener(new RouteItemClickListener(StopInfoActivity.this, list));
            }
        }
    }
}
