/*
 * Robolectric test of the all-routes screen on the installed stop database. It checks that the
 * routes are listed by short name, that the Bus agency chip narrows the list, that showing all
 * routes brings back all six, and that tapping a row opens the route schedules screen with that
 * route's id.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllRoutesActivityTest {
    /**
     * The agency id, which is also the chip's view id; the expected chip text for it is Bus.
     */
    private static final int METROBUS = 3;

    private static List<String> routeNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Route) list.getItemAtPosition(i)).getShortName());
        }
        return names;
    }

    @Test
    public void listsEveryRouteByNameAndTheAgencyChipsFilterIt() throws Exception {
        installStopDatabase();
        AllRoutesActivity activity = launch(AllRoutesActivity.class, intent(AllRoutesActivity.class));
        ListView list = activity.findViewById(R.id.routelist);
        // The adapter is set only once loading ends, so waiting for it avoids reading an empty
        // list.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("42", "Blue", "GT-US", "NM", "Red", "S2"), routeNames(list));

        ChipGroup chips = activity.findViewById(R.id.agents_chip_group);
        // One chip per agency; the database holds three.
        assertEquals(3, chips.getChildCount());
        Chip bus = chips.findViewById(METROBUS);
        assertEquals("Bus", bus.getText().toString());
        bus.performClick();
        assertEquals(List.of("Blue", "GT-US", "NM", "Red"), routeNames(list));

        activity.onShowAllRoutes(null);
        assertEquals(6, list.getCount());

        // Item positions exist before any rows are laid out, but a click needs a real child view,
        // so the test waits for one.
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteSchedulesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((Route) list.getItemAtPosition(0)).getId(), next.getIntExtra("ROUTE_ID", 0));
    }
}
