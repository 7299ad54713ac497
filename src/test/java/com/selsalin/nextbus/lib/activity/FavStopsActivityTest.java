package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selsalin.nextbus.data.DatabaseHelper;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavStopsActivityTest {

    @Test
    public void firstRunBuildsTheDatabaseThenShowsTheEmptyFavourites() throws Exception {
        resetDataLayer();
        FavStopsActivity first = launch(FavStopsActivity.class, intent(FavStopsActivity.class));
        waitUntil(first::isFinishing);
        assertTrue(new DatabaseHelper(context()).checkIfDatabaseExist());

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(FavStopsActivity.class.getName(), next.getComponent().getClassName());
        FavStopsActivity fav = launch(FavStopsActivity.class, next);
        View empty = fav.findViewById(R.id.noFavStops);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fav.findViewById(R.id.favstoplist).getVisibility());
        fav.findViewById(R.id.btnNoFavShowNearyBy).performClick();
        assertEquals(NearbyActivity.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        fav.findViewById(R.id.btnBrowseAllRoutes).performClick();
        assertEquals(AllRoutesActivity.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
    }
}
