package com.selsalin.nextbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.DatabaseHelper;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts screens as the app does and waits for their background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the data layer of an earlier test, whose database files are gone. */
    public static void resetDataLayer() throws Exception {
        // Relies on the private static field being named instance. The next getDataAccessLayer
        // then builds a new data layer.
        Field f = DataLayerFactory.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void installStopDatabase() throws Exception {
        // Reset first, so the data layer is rebuilt over the database created next.
        resetDataLayer();
        new DatabaseHelper(context()).createStopDatabase();
    }

    /** Saves count route/stop favourites, taken stop by stop, and gives them as {route, stop}. */
    public static List<int[]> saveFavourites(DataAccessLayer dal, int count) {
        List<int[]> saved = new ArrayList<>();
        // Loops with no bound until count favourites are found, so count must not exceed what the
        // stop database offers.
        for (int stop = 1; saved.size() < count; stop++) {
            for (RouteDepatureTimes rs : dal.getStopDepartureTimes(stop, 1, new Date())) {
                if (saved.size() < count) {
                    dal.saveFavoriteRouteStop(rs.getRoute().getId(), stop);
                    saved.add(new int[]{rs.getRoute().getId(), stop});
                }
            }
        }
        return saved;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Intent intent(Class<?> cls) {
        return new Intent(context(), cls);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 s of wall-clock time. The main looper is idled each round so results posted to
        // it are delivered.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time has to pass for work running on other threads.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the clock pass the interval in which ThrottleHelper refuses a repeated load. */
    public static void advancePastThrottle() {
        // Two seconds of looper time is more than ThrottleHelper's 1000 ms, and Robolectric's
        // SystemClock follows the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits until the list shows rows, and gives the first row. */
    public static View firstRow(ListView list) throws InterruptedException {
        waitUntil(() -> list.getChildCount() > 0);
        // Only the first attached child. In a scrolled list this is the first visible row, not
        // item 0.
        return list.getChildAt(0);
    }

    /** Waits until a route row has its departures, and gives its text. */
    public static String loadedRow(View row) throws InterruptedException {
        LinearLayout trips = row.findViewById(R.id.trip_departuretime_list);
        // Rows appear before their departures, which are filled in later.
        waitUntil(() -> trips.getChildCount() > 0);
        return visibleText(row);
    }

    /** Opens a route row's popup menu and picks an item of it. */
    public static void pickFromRowMenu(View row, int itemId) {
        row.findViewById(R.id.btnMenu).performClick();
        // Robolectric keeps the most recently shown popup, which is the one the button just
        // opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly, because the shadow popup has no item views to click.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The texts of the visible text views below view, one a line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view is skipped together with everything below it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
