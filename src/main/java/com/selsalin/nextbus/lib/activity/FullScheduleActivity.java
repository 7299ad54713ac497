/*
 * Shows the full departure schedule of one route at one stop for a chosen day, with the route and
 * stop ids read from the ROUTE_ID and STOP_ID intent extras (0 when absent). Each day change
 * updates currentDate and calls populateSchedule, whether it comes from the date picker or the
 * previous and next buttons. populateSchedule runs GetTripScheduleTask through the TaskRunner; the
 * task reads the schedule, route, stop and favorite flag and writes route and stop into fields.
 * The result callback then reads those fields to render the header and fills a horizontal
 * single-row grid with one model per trip group. The favorite button toggles whether the
 * route-stop pair is saved.
 */
package com.selsalin.nextbus.lib.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.ServiceSchedule;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.Time;
import com.selsalin.nextbus.data.TripDepartureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.IRouteDisplay;
import com.selsalin.nextbus.ui.TripDepartureTimeRecyclerViewAdapter;
import com.selsalin.nextbus.ui.model.TripDepartureTimesModel;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.Logger;
import com.selsalin.nextbus.utils.RouteDisplayFactory;
import com.selsalin.nextbus.utils.StopDisplayFactory;
import com.selsalin.nextbus.utils.TaskRunner;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class FullScheduleActivity extends AppCompatActivity {

    private static final String TAG = "FullScheduleActivity";

    /**
     * Runs each schedule load, and a new load is started on every date change.
     */
    private final TaskRunner taskRunner = new TaskRunner();

    private int routeId = 0;
    private int stopId = 0;
    /**
     * Written by GetTripScheduleTask and read by the result callback in populateSchedule, so it is
     * null until the first load completes.
     */
    private Stop stop = null;
    private Route route = null;

    /**
     * The day being shown. Every navigation handler updates it before calling populateSchedule.
     */
    private LocalDate currentDate;
    private RecyclerView tripTimesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscheduleactivity);

        setTitle(getResources().getString(R.string.fullSchedule));

        TextView txtDisplay = findViewById(R.id.txtRouteDes);

        txtDisplay.setText(R.string.LoadDb);

        tripTimesRecyclerView = findViewById(R.id.trip_list);

        // this setting improves performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        tripTimesRecyclerView.setHasFixedSize(true);

        // use a horizontal single-span grid layout manager
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tripTimesRecyclerView.setLayoutManager(mLayoutManager);

        // The route icon is hidden here, and populateSchedule passes null for it when rendering
        // the route.
        View rtIcon = findViewById(R.id.txtRouteIcon);
        if (null != rtIcon)
            rtIcon.setVisibility(View.GONE);

        AdView adView = AdMobHelper.createAdView(this);

        if (adView != null) {
            FrameLayout adContainerView = findViewById(R.id.ad_bar);
            adContainerView.addView(adView);
        }

        routeId = getIntent().getIntExtra("ROUTE_ID", 0);
        stopId = getIntent().getIntExtra("STOP_ID", 0);

        currentDate = LocalDate.now();

        populateSchedule(currentDate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.start(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.stop(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    public void showDatePicker(View view) {
        final DatePickerDialog datePicker = new DatePickerDialog(this);
        // DatePicker months are zero-based while LocalDate months run 1 to 12, hence the -1 here
        // and the +1 when reading back: March 5 is set as month 2 and read back as month 3.
        datePicker.updateDate(currentDate.getYear(), currentDate.getMonthValue() - 1, currentDate.getDayOfMonth());
        // This listener takes the place of the dialog's own positive action, and only the OK
        // button replaces the date and reloads.
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> {
            // set Date here
            if (which == DialogInterface.BUTTON_POSITIVE) {
                currentDate = LocalDate.of(datePicker.getDatePicker().getYear(), datePicker.getDatePicker().getMonth() + 1, datePicker.getDatePicker().getDayOfMonth());
                populateSchedule(currentDate);
            }
        });
        datePicker.show();
    }

    public void onPreviousDay(View view) {
        // Each step reloads the whole schedule for the new day.
        currentDate = currentDate.minus(Period.ofDays(1));
        populateSchedule(currentDate);
    }

    public void onNextDay(View view) {
        // Adding one calendar day rolls over month and year ends, so Dec 31 becomes Jan 1 of the
        // next year.
        currentDate = currentDate.plus(Period.ofDays(1));
        populateSchedule(currentDate);
    }

    /**
     * Sets the icon from the saved flag of the last load. The click listener asks the data layer
     * for the current state on each click, so repeated clicks alternate between saving and
     * deleting even though the saved argument never changes.
     */
    private void showFavImageButton(boolean saved) {
        DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(this);
        ImageButton btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(view -> {
                if (dal.isSaved(routeId, stopId)) {
                    dal.deleteFavoriteRouteStop(stopId, routeId);

                    btnSave.setImageDrawable(getDrawable(R.drawable.ic_unfav));
                    Snackbar.make(btnSave, R.string.fav_stop_removed, Snackbar.LENGTH_SHORT).show();
                } else {
                    dal.saveFavoriteRouteStop(routeId, stopId);

                    btnSave.setImageDrawable(getDrawable(R.drawable.ic_favorite));
                    Snackbar.make(btnSave, R.string.fav_stop_saved, Snackbar.LENGTH_SHORT).show();
                }
            });

        if (saved) {
            btnSave.setImageDrawable(getDrawable(R.drawable.ic_favorite));
        } else {
            btnSave.setImageDrawable(getDrawable(R.drawable.ic_unfav));
        }
    }

    private void populateSchedule(LocalDate date) {
        // This local currentDate shadows the field and holds the start of the given day in the
        // default time zone. The label below is formatted from the field, which every caller
        // passes in as date.
        final Date currentDate = toDate(date);
        final TextView editTextDate = findViewById(R.id.editTextDate);
        editTextDate.setText(DateFormat.getDateInstance().format(toDate(this.currentDate)));

        final GetTripScheduleTask tripScheduleTask = new GetTripScheduleTask(this, currentDate);

        // The callback relies on route and stop as set by the task, and renderRouteView receives
        // null for the hidden icon view.
        taskRunner.executeAsync(tripScheduleTask, result -> {
                final IRouteDisplay rd = RouteDisplayFactory.createRouteDisplay(this);
                final TextView txtRoute = findViewById(R.id.txtRoute);
                final TextView txtRouteDes = findViewById(R.id.txtRouteDes);
                rd.renderRouteView(route, null, txtRoute, txtRouteDes);

                final TextView txtStop = findViewById(R.id.txtStop);
                txtStop.setText(StopDisplayFactory.createStopDisplay(this).getDisplay(stop, route.getAgentId()));

                showFavImageButton(result.isSaved);

                ListView lv = findViewById(R.id.fullScheduleList);
                // A null or empty result for the day hides the grid, shows the no-service view and
                // returns. Any adapter from an earlier day stays attached but hidden.
                if (result.tripDepartureTimes == null || result.tripDepartureTimes.isEmpty()) {
                    showNoService(true);
                    return;
                }
                showNoService(false);

                // Builds one model per trip group, labeled with its headsign, in the collection's
                // iteration order.
                final List<TripDepartureTimesModel> models = new ArrayList<>();
                for (TripDepartureTimes td : result.tripDepartureTimes) {
                    models.add(new TripDepartureTimesModel(td.getTripHeadSign(), td));
                }

                TripDepartureTimeRecyclerViewAdapter adapter =
                    new TripDepartureTimeRecyclerViewAdapter(models, this);
                // Trip headers take the route's background and text colors.
                adapter.setTripHeaderBkColor(route.getRouteBkColor());
                adapter.setTripHeaderTextColor(route.getRouteTxtColor());

                tripTimesRecyclerView.setAdapter(adapter);
            });
    }

    /**
     * Switches the grid and the no-service view in opposite directions. The no-service view is
     * optional in the layout and is skipped when absent.
     */
    private void showNoService(boolean show) {
        View fsList = findViewById(R.id.trip_list);
        fsList.setVisibility(show ? View.GONE : View.VISIBLE);

        fsList = findViewById(R.id.no_service);
        if (null != fsList) {
            fsList.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Converts the date to the instant of midnight at the start of that day in the device's
     * default zone. For example, in a UTC+2 zone a date becomes 22:00 UTC on the previous day.
     */
    private Date toDate(LocalDate ld) {
        return Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.itemSearch) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }

        if (id == R.id.itemFav) {
            startActivity(new Intent(this, FavStopsActivity.class));
            return true;
        }

        if (id == R.id.itemMap) {
            startActivity(new Intent(this, GoogleMapView.class));
            return true;
        }

        if (id == R.id.itemNearby) {
            startActivity(new Intent(this, NearbyActivity.class));
            return true;
        }

        if (id == R.id.itemRoutes) {
            startActivity(new Intent(this, AllRoutesActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSwtichToMap(View view) {
        startActivity(new Intent(this, GoogleMapView.class));
    }

    /**
     * Scans in list order and returns the index of the first time after the current moment, so it
     * expects times sorted ascending. If no time is later, or the list is empty, it returns 0, the
     * same as when the first time is already later. Example: with three times of which only the
     * last two are after now, the result is 1.
     */
    public int getFirstPositionAfterNow(List<Time> times) {
        int index = 0;
        Date now = new Date(); // fixme: inject now.

        for (Time t : times) {
            if (t.after(now)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Carries the two values the callback needs back from the task; route and stop travel through
     * activity fields instead.
     */
    private static class AsyncTaskResult {
        Collection<TripDepartureTimes> tripDepartureTimes;
        boolean isSaved;
    }

    /**
     * An inner class, so it can read routeId and stopId and write stop and route on the activity.
     * The date is fixed when the task is built, so a later day change does not alter a load that
     * is already running.
     */
    private class GetTripScheduleTask implements Callable<AsyncTaskResult> {
        private final Context ctx;
        private final Date date;

        public GetTripScheduleTask(Context ctx, Date date) {
            this.ctx = ctx;
            this.date = date;
        }

        @Override
        public AsyncTaskResult call() throws Exception {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");

            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);

            RouteDepatureTimes times = dal.getFullRouteSchedule(routeId, stopId);

            stop = times.getStop();
            route = dal.getRoute(routeId);
            boolean isSaved = dal.isSaved(routeId, stopId);

            ServiceSchedule serviceSchedule = dal.getServiceSchedule();

            AsyncTaskResult result = new AsyncTaskResult();
            // The collection for the given date may be null or empty, and the callback treats both
            // as no service.
            result.tripDepartureTimes = times.getTripDepartureTimes(date, serviceSchedule);
            result.isSaved = isSaved;

            for (TripDepartureTimes tdt : times.getDepartureTimes()) {
                tdt.getDepartureTimes();
            }

            return result;
        }
    }
}
