/*
 * Builds the shared options menu from one menu resource and turns its item clicks into activity
 * launches. An activity calls createOptionMenus while it builds its menu, passing the id of the
 * item that should not appear on that screen. It hands selections to onMenuSelected, which starts
 * the matching activity and reports whether it knew the id.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.AllRoutesActivity;
import com.selsalin.nextbus.lib.activity.FavStopsActivity;
import com.selsalin.nextbus.lib.activity.GoogleMapView;
import com.selsalin.nextbus.lib.activity.NearbyActivity;
import com.selsalin.nextbus.lib.activity.SearchActivity;

public class OptionsMenuHelper {
    public static void createOptionMenus(AppCompatActivity activity, Menu menu, final int hideItemId) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        // A hideItemId of zero or less hides nothing. Only top-level items (getItem over size) are
        // scanned, and every one whose id matches is hidden.
        if (hideItemId > 0) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                int mid = item.getItemId();
                if (mid == hideItemId) {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * The intents carry no extras or flags, so each target activity opens with its defaults.
     */
    public static boolean onMenuSelected(MenuItem item, Context ctx) {
        // Take appropriate action for each action item click
        int id = item.getItemId();
        if (id == R.id.itemSearch) {
            // Search
            Intent intent = new Intent(ctx, SearchActivity.class);
            ctx.startActivity(intent);
        } else if (id == R.id.itemNearby) {
            // Nearby
            Intent intent = new Intent(ctx, NearbyActivity.class);
            ctx.startActivity(intent);
        } else if (id == R.id.itemMap) {
            Intent intent = new Intent(ctx, GoogleMapView.class);
            ctx.startActivity(intent);
        } else if (id == R.id.itemRoutes) {
            // All Routes
            Intent intent = new Intent(ctx, AllRoutesActivity.class);
            ctx.startActivity(intent);
        } else if (id == R.id.itemFav) {
            // fav stops.
            Intent intent = new Intent(ctx, FavStopsActivity.class);
            ctx.startActivity(intent);
        } else {
            // False tells the caller the id was not handled here, so it can pass the click on to
            // its own or the framework's handling.
            return false;
        }
        return true;
    }
}
