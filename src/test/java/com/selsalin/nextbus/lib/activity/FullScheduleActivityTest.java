/*
 * Robolectric test of the full schedule screen for one route at one stop. It checks today's
 * departure count in the first head-sign column, the number of columns, and the shown date and
 * stop name. It then steps forward day by day until the count changes, steps back once, and
 * toggles the pair as a favourite.
 */
package com.selsalin.nextbus.lib.activity;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FullScheduleActivityTest {
    private static final int ROUTE_42 = 3;
    private static final int METRO_CENTER = 1;

    private static String shown(LocalDate day) {
        // Formats a day the way the date field should show it: the default locale's medium date
        // format, at local midnight.
        return DateFormat.getDateInstance().format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /** Route 42 leaves every 30 minutes on weekdays and every hour at weekends. */
    private static int departures(LocalDate day) {
        // The day loop below relies only on these two counts being different.
        return day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY ? 25 : 50;
    }

    private static int firstColumnTimes(RecyclerView columns) throws InterruptedException {
        waitUntil(() -> columns.getChildCount() > 0);
        // Each column has its own ListView of times; getCount reads its adapter, so the rows need
        // not be laid out.
        return ((ListView) columns.getChildAt(0).findViewById(R.id.listTimes)).getCount();
    }

    @Test
    public void showsADaysTimesPerHeadSignChangesDayAndSavesTheStop() throws Exception {
        installStopDatabase();
        FullScheduleActivity activity = launch(FullScheduleActivity.class, intent(FullScheduleActivity.class)
                .putExtra("ROUTE_ID", ROUTE_42).putExtra("STOP_ID", METRO_CENTER));
        RecyclerView columns = activity.findViewById(R.id.trip_list);
        TextView date = activity.findViewById(R.id.editTextDate);
        LocalDate today = LocalDate.now();
        assertEquals(departures(today), firstColumnTimes(columns));
        // One column per head sign, two for this route and stop.
        assertEquals(2, columns.getAdapter().getItemCount());
        assertEquals(shown(today), date.getText().toString());
        assertEquals("Metro Center", ((TextView) activity.findViewById(R.id.txtStop)).getText().toString());

        LocalDate day = today;
        do {
            // Keeps the current adapter so the wait below can tell when the next day's data is in
            // place.
            RecyclerView.Adapter<?> shownDay = columns.getAdapter();
            activity.onNextDay(null);
            day = day.plusDays(1);
            waitUntil(() -> columns.getAdapter() != shownDay);
        } while (departures(day) == departures(today));
        assertEquals(shown(day), date.getText().toString());
        assertEquals(departures(day), firstColumnTimes(columns));

        activity.onPreviousDay(null);
        // The date field changes straight after onPreviousDay, without waiting for the load.
        assertEquals(shown(day.minusDays(1)), date.getText().toString());

        DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(activity);
        View save = activity.findViewById(R.id.btnSave);
        save.performClick();
        // The save button toggles: the first click saves the pair and the second removes it.
        assertTrue(dal.isSaved(ROUTE_42, METRO_CENTER));
        save.performClick();
        assertFalse(dal.isSaved(ROUTE_42, METRO_CENTER));
    }
}
