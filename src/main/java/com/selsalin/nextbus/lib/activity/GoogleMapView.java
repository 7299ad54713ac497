/*
 * An activity that only inflates the map layout and wires the shared options menu. The menu helper
 * builds the items, with this screen's map item passed in, and any selection the helper handles is
 * consumed before the default handling runs.
 */
package com.selsalin.nextbus.lib.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.OptionsMenuHelper;

/**
 * The map of stops around the current location, held by ui/MapFragment.
 */
public class GoogleMapView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemMap);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the helper handled the item; otherwise the platform default runs.
        if (OptionsMenuHelper.onMenuSelected(item, this))
            return true;

        return super.onOptionsItemSelected(item);
    }
}
