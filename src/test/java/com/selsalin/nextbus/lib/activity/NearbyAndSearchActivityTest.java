/*
 * Tests the nearby and search screens, whose list items are RouteDepatureTimes pairing a route
 * with a stop. Nearby must start with Metro Center around the default location and leave out a
 * stop farther away. Searching a route name lists that route's stops nearest first, and a stop
 * code lists the stop's routes. Blank text or no match shows a message instead of the list.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyAndSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        installStopDatabase();
    }

    private static RouteDepatureTimes item(ListView list, int position) {
        return (RouteDepatureTimes) list.getItemAtPosition(position);
    }

    @Test
    public void nearbyListsTheRoutesOfTheStopsAroundTheDefaultLocationNearestFirst() throws Exception {
        NearbyActivity activity = launch(NearbyActivity.class, intent(NearbyActivity.class));
        ListView list = activity.findViewById(R.id.nearbylist);
        String row = loadedRow(firstRow(list));
        assertEquals("Metro Center", item(list, 0).getStop().getName());
        assertTrue(row, row.contains("Metro Center"));
        for (int i = 0; i < list.getCount(); i++) {
            assertNotEquals("Mount Pleasant St NW & Park Rd NW", item(list, i).getStop().getName());
        }
    }

    /**
     * Types the text and calls onSearch directly with a null view instead of tapping a button.
     */
    private SearchActivity search(String text) {
        SearchActivity activity = launch(SearchActivity.class, intent(SearchActivity.class));
        ((EditText) activity.findViewById(R.id.editSearch)).setText(text);
        activity.onSearch(null);
        return activity;
    }

    @Test
    public void searchListsARoutesStopsNearestFirst() throws Exception {
        ListView list = search("42").findViewById(R.id.searchlist);
        loadedRow(firstRow(list));
        assertEquals(5, list.getCount());
        assertEquals("Metro Center", item(list, 0).getStop().getName());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("42", item(list, i).getRoute().getShortName());
        }
    }

    @Test
    public void searchByStopCodeListsTheStopsRoutes() throws Exception {
        ListView list = search("10016").findViewById(R.id.searchlist);
        firstRow(list);
        assertEquals(1, list.getCount());
        assertEquals("42", item(list, 0).getRoute().getShortName());
    }

    @Test
    public void searchShowsAMessageForAnEmptyTextOrNoMatch() throws Exception {
        // Two spaces count as empty text, and the message is checked at once without waiting, so
        // it must already be set when onSearch returns.
        SearchActivity activity = search("  ");
        TextView message = activity.findViewById(R.id.txtNoResult);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.search_empty), message.getText().toString());

        // The apostrophe puts a quote character into the search text, yet the expected outcome is
        // still the plain no-result message.
        activity = search("Route 99's");
        TextView none = activity.findViewById(R.id.txtNoResult);
        // Unlike the blank case, this outcome is waited for, and once it shows, the list must be
        // gone.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_result), none.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.searchlist).getVisibility());
    }
}
