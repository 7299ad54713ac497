/*
 * Tests the stop screen for Metro Center (stop 1) and the favourites screen it feeds. It covers
 * the route rows with their times and the tap that opens a route, and adding a favourite from a
 * row's menu and then removing it in FavStopsActivity. It also covers a reused row whose earlier
 * request finishes late, and a database that can't supply times.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class StopInfoActivityTest {
    private static final int METRO_CENTER = 1;

    @Before
    public void setUp() throws Exception {
        installStopDatabase();
    }

    private StopInfoActivity openMetroCenter() {
        return launch(StopInfoActivity.class, intent(StopInfoActivity.class).putExtra("STOP_ID", METRO_CENTER));
    }

    @Test
    public void showsEveryRouteOfTheStopWithNextTimesAndATapOpensTheRoute() throws Exception {
        StopInfoActivity activity = openMetroCenter();
        ListView list = activity.findViewById(R.id.stoproutelist);
        String row = loadedRow(firstRow(list));
        assertEquals(4, list.getCount());
        assertTrue(row, row.contains("Metro Center"));
        // (?s) lets . match line breaks, so a time such as 07:45 anywhere in the row's text
        // matches.
        assertTrue(row, row.matches("(?s).*\\d\\d:\\d\\d.*"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtNoResult).getVisibility());

        // Position 1 and id 1 are passed, so the started intent must carry the route of the second
        // item.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        RouteDepatureTimes second = (RouteDepatureTimes) list.getItemAtPosition(1);
        assertEquals(RouteSchedulesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getRoute().getId(), next.getIntExtra("ROUTE_ID", 0));
        assertEquals(METRO_CENTER, next.getIntExtra("STOP_ID", 0));
    }

    @Test
    public void aFavouriteAddedAtAStopIsListedAfterARestartAndCanBeRemoved() throws Exception {
        ListView list = openMetroCenter().findViewById(R.id.stoproutelist);
        View row = firstRow(list);
        RouteDepatureTimes first = (RouteDepatureTimes) list.getItemAtPosition(0);
        row.findViewById(R.id.btnMenu).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.itemRemoveFav));
        pickFromRowMenu(row, R.id.itemFav);
        DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context());
        // Saving happens in the background, so the test waits until the data layer reports the
        // route and stop as saved.
        waitUntil(() -> dal.isSaved(first.getRoute().getId(), METRO_CENTER));

        // A freshly launched FavStopsActivity must read the saved favourite back, which stands in
        // for a restart.
        FavStopsActivity fav = launch(FavStopsActivity.class, intent(FavStopsActivity.class));
        ListView favList = fav.findViewById(R.id.favstoplist);
        String favRow = loadedRow(firstRow(favList));
        assertEquals(1, favList.getCount());
        assertTrue(favRow, favRow.contains("Metro Center"));

        advancePastThrottle();
        pickFromRowMenu(favList.getChildAt(0), R.id.itemRemoveFav);
        View empty = fav.findViewById(R.id.noFavStops);
        // Removing the only favourite must show the empty view and delete the saved route and stop
        // pair.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(dal.isSaved(first.getRoute().getId(), METRO_CENTER));
    }

    @Test
    public void aRowReboundBeforeItsTimesArriveKeepsTheTimesOfItsNewRoute() throws Exception {
        ListView list = openMetroCenter().findViewById(R.id.stoproutelist);
        waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        loadedRow(row);
        RouteDepatureTimes first = (RouteDepatureTimes) list.getItemAtPosition(0);
        // Resetting the first item's status makes the next bind of position 0 start a fresh
        // request for its times.
        first.setRequestStatus(RouteDepatureTimes.RequestStatus.NOT_REQUESTED);

        // The same row view is bound to item 0 and at once back to item 1, so the request for item
        // 0 finishes while the view shows item 1; that late result must leave the text unchanged.
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        String shown = visibleText(row);
        waitUntil(() -> first.getRequestStatus() == RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
        assertEquals(shown, visibleText(row));
    }

    @Test
    public void aRowWhoseTimesCannotBeReadShowsTheErrorMessage() throws Exception {
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, which is needed to drop the trip_headsign
        // table before the screen opens, so that reading a row's times fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("dcstops.db").getPath(), null, 0);
        db.execSQL("drop table trip_headsign");
        db.close();
        ListView list = openMetroCenter().findViewById(R.id.stoproutelist);
        // The error text is set later, so it is polled until it is non-empty.
        TextView message = firstRow(list).findViewById(R.id.txtNoRoute);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(context().getString(R.string.error_database), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
