/*
 * Home screen listing favorite stops, which first makes sure the local stop database exists. If
 * the database is missing, onCreate shows a start layout, builds the database on a background task
 * and then restarts this activity from the UI thread. Only when the database exists do the
 * favorites layout, title and ad view load. The hasDatabase flag set by init also decides whether
 * the options menu appears. The other public methods are click handlers that open other screens,
 * refresh the favorites fragment or show a popup menu.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.data.DatabaseHelper;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.FavStopsFragment;
import com.selsalin.nextbus.ui.OptionsMenuHelper;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.TaskExecutor;

import java.io.IOException;

public class FavStopsActivity extends AppCompatActivity {
    private final String TAG = FavStopsActivity.class.getName();
    /**
     * Set by init during onCreate, and false while the database is being created.
     */
    private boolean hasDatabase;

    static {
        // force preload all
        TaskExecutor.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When init returns false, the start layout is already showing and this instance waits to
        // be replaced by the restart.
        if (!init())
            return;

        setContentView(R.layout.favactivity);
        setTitle(getResources().getString(R.string.favorite));

        AdView adView = AdMobHelper.createAdView(this);

        if (adView != null) {
            FrameLayout adContainerView = findViewById(R.id.ads_fav);

            adContainerView.addView(adView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.start(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.stop(this, this);
    }

    /**
     * Returns whether the database already existed. On the missing path, the creation task goes on
     * to the restart even when creation throws; the IOException is only logged.
     */
    private boolean init() {
        final DatabaseHelper helper = new DatabaseHelper(getApplicationContext());

        if (!helper.checkIfDatabaseExist()) {
            hasDatabase = false;
            setContentView(R.layout.startactivity);

            TaskExecutor.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        helper.createStopDatabase();
                    } catch (IOException ex) {
                        Log.e(TAG, "create stop database failed.", ex);
                    }

                    // Posted to the UI thread so the restart happens there, after creation has
                    // finished or failed.
                    runOnUiThread(new MoveToNextActivity());
                }
            });
        } else {
            hasDatabase = true;
        }

        return hasDatabase;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false shows no menu while the start layout is up.
        if (!hasDatabase)
            return false;

        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemFav);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (OptionsMenuHelper.onMenuSelected(item, this))
            return true;

        return super.onOptionsItemSelected(item);
    }

    public void onRemoveFav(View v) {
        Log.d(TAG, "remove fav from view " + v.getId());
    }

    public void onExploreNearby(View v) {
        Intent intent = new Intent(this, NearbyActivity.class);
        startActivity(intent);
    }

    public void onViewAllRoutes(View v) {
        Intent intent = new Intent(this, AllRoutesActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing if no fragment with that id is in the current layout.
     */
    public void onRefresh(View v) {
        FavStopsFragment fragment =
                (FavStopsFragment) getSupportFragmentManager().findFragmentById(R.id.favstopfragment);

        if (null != fragment) {
            fragment.forceRefresh();
        }

    }

    public void onShowPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());

        popup.show(); // showing popup menu
    }

    /**
     * Starts a fresh instance of this activity and finishes the current one, so the new onCreate
     * runs init again and this time finds the database.
     */
    class MoveToNextActivity implements Runnable {
        @Override
        public void run() {
            final Intent intent = new Intent(FavStopsActivity.this, FavStopsActivity.class);

            startActivity(intent);

            FavStopsActivity.this.finish();
        }

    }
}
