/*
 * Robolectric tests of the favourites screen. One covers a first run with no database: the screen
 * builds the database, restarts itself, and shows the empty state with its two buttons. The others
 * cover a refresh while the list is scrolled past its first rows, and a refresh after the database
 * has lost a table. openFavourites installs the database, saves favourites, waits for the first
 * row's departures, and moves the clock past the throttle.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.DatabaseHelper;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavStopsActivityTest {

    @Test
    public void firstRunBuildsTheDatabaseThenShowsTheEmptyFavourites() throws Exception {
        // With no cached layer and no database file, the activity builds the database, then
        // finishes and starts itself again.
        resetDataLayer();
        FavStopsActivity first = launch(FavStopsActivity.class, intent(FavStopsActivity.class));
        waitUntil(first::isFinishing);
        assertTrue(new DatabaseHelper(context()).checkIfDatabaseExist());

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(FavStopsActivity.class.getName(), next.getComponent().getClassName());
        FavStopsActivity fav = launch(FavStopsActivity.class, next);
        View empty = fav.findViewById(R.id.noFavStops);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The list is hidden while the empty message is showing.
        assertEquals(View.GONE, fav.findViewById(R.id.favstoplist).getVisibility());
        fav.findViewById(R.id.btnNoFavShowNearyBy).performClick();
        assertEquals(NearbyActivity.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        fav.findViewById(R.id.btnBrowseAllRoutes).performClick();
        assertEquals(AllRoutesActivity.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
    }

    private static FavStopsActivity openFavourites(int count) throws Exception {
        installStopDatabase();
        saveFavourites(DataLayerFactory.getDataAccessLayer(context()), count);
        FavStopsActivity fav = launch(FavStopsActivity.class, intent(FavStopsActivity.class));
        // Waits for departures so that the screen's own first load is over before a test
        // refreshes.
        loadedRow(firstRow(fav.findViewById(R.id.favstoplist)));
        // Without this, ThrottleHelper would turn away the test's refresh as coming within one
        // second of the first load.
        advancePastThrottle();
        return fav;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshWhileScrolledRedrawsEachVisibleRowWithItsOwnFavourite() throws Exception {
        FavStopsActivity fav = openFavourites(14);
        ListView list = fav.findViewById(R.id.favstoplist);
        // Scrolls so that item 8 is at the top; child view j then stands for item 8 + j.
        list.setSelection(8);
        // Lets the list settle at its new position, and moves the clock past the throttle interval
        // again.
        advancePastThrottle();
        assertEquals(8, list.getFirstVisiblePosition());

        fav.onRefresh(null);
        // Waits on item 8, the first visible row, rather than on item 0.
        waitUntil(() -> ((RouteDepatureTimes) list.getItemAtPosition(8)).getRequestStatus()
                == RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
        for (int j = 0; j < list.getChildCount(); j++) {
            RouteDepatureTimes item = (RouteDepatureTimes) list.getItemAtPosition(8 + j);
            View row = list.getChildAt(j);
            // Each row must show its own item's stop and route, not those of the item its view
            // showed before the scroll.
            assertEquals(item.getStop().getName(), text(row, R.id.txtStop));
            // The route text may carry more after the short name, so only its start is compared.
            assertTrue(text(row, R.id.txtRoute), text(row, R.id.txtRoute).startsWith(item.getRoute().getShortName()));
        }
    }

    @Test
    public void aRefreshThatCannotReadTheTimesShowsTheErrorInPlaceOfTheOldTimes() throws Exception {
        FavStopsActivity fav = openFavourites(1);
        View row = ((ListView) fav.findViewById(R.id.favstoplist)).getChildAt(0);
        // Opens the app's database file read-write (flag 0) from outside the app.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("dcstops.db").getPath(), null, 0);
        // Dropping a table the departure lookup reads makes the refresh fail.
        db.execSQL("drop table trip_headsign");
        db.close();

        fav.onRefresh(null);
        TextView message = row.findViewById(R.id.txtNoRoute);
        // The error text appears only after the background load has failed.
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(context().getString(R.string.error_database), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // The old departures are cleared, so the message takes their place instead of sitting
        // beside them.
        assertEquals(0, ((LinearLayout) row.findViewById(R.id.trip_departuretime_list)).getChildCount());
    }
}
