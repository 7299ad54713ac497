/*
 * Checks that the options menu built on the all-routes screen hides the item for that screen, and
 * that each other item is consumed when selected and starts its own screen.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.view.menu.MenuBuilder;

import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    @Test
    public void theMenuHidesTheCurrentScreenAndOpensTheOthers() throws Exception {
        installStopDatabase();
        AllRoutesActivity activity = launch(AllRoutesActivity.class, intent(AllRoutesActivity.class));
        // A MenuBuilder is filled by calling onCreateOptionsMenu directly, so item visibility can
        // be read without an action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.itemRoutes).isVisible());
        assertTrue(menu.findItem(R.id.itemSearch).isVisible());

        // items and screens are parallel arrays: entry i of one pairs with entry i of the other.
        int[] items = {R.id.itemSearch, R.id.itemNearby, R.id.itemMap, R.id.itemFav};
        Class<?>[] screens = {SearchActivity.class, NearbyActivity.class, GoogleMapView.class, FavStopsActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(activity.onOptionsItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
