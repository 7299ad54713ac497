/*
 * Shows one transit route as a list of its stops and as map markers, and lets the user pick a stop
 * to see its upcoming departures for each trip. onCreate reads the route and an optional stop from
 * the intent and calls populateControls, which runs Request through TaskRunner. The returned
 * Result fills the stop list and then starts initGoogleMap, whose map callback draws the markers.
 * Request also refills stopUpcomingTimes, which is shared under its own lock with clickedOnStop;
 * clickedOnStop copies a stop's times onto its marker for MapMarkerNextBusTimeAdapter to render.
 * Switching direction repeats the whole load for the next trip direction.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.ServiceSchedule;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.Time;
import com.selsalin.nextbus.data.TripDirections;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.GuiRenderHelper;
import com.selsalin.nextbus.ui.IRouteDisplay;
import com.selsalin.nextbus.ui.OptionsMenuHelper;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.RouteDisplayFactory;
import com.selsalin.nextbus.utils.StopDisplayFactory;
import com.selsalin.nextbus.utils.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class RouteSchedulesActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {

    private static final String TAG = RouteSchedulesActivity.class.getName();
    /**
     * One runner per activity; every load, the first and each one after a direction switch, goes
     * through it.
     */
    private final TaskRunner taskRunner = new TaskRunner();

    private TextView routeDescText;
    private TextView routeText;
    /**
     * Null until the first Request.call creates it, which switchDirection checks. It is volatile
     * because Request.call writes it while switchDirection reads it from a click, and Request.call
     * reaches views only through runOnUiThread.
     */
    private volatile TripDirections tripDirections;
    private int routeId;
    private List<Stop> stopList = null;
    private GoogleMap gmap;
    private int selectedStopId = 0;
    /** Directions switched to while looking for the launching intent's stop. */
    private int directionsSearched = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_schedules);
        Intent intent = getIntent();
        // Falls back to 0 when the intent has no ROUTE_ID extra, and that 0 is then passed to
        // every data query.
        routeId = intent.getIntExtra("ROUTE_ID", 0);
        // 0 means no stop is chosen, and onCreate asks for centering only when this extra is
        // positive. Marker taps and list row clicks overwrite it later, and StopListAdapter reads
        // it to decide which row shows the marker icon.
        selectedStopId = getIntent().getIntExtra("STOP_ID", 0);
        routeText = findViewById(R.id.txtRoute);
        routeDescText = findViewById(R.id.txtRouteDes);
        View routeIconImg = findViewById(R.id.txtRouteIcon);
        // The null check keeps onCreate working with a layout that lacks the route icon view.
        if (routeIconImg != null) {
            routeIconImg.setVisibility(View.GONE);
        }
        // createAdView may return null, and in that case the ad container is left empty.
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout adIndicator = findViewById(R.id.ads_in_route_schedule);
            adIndicator.addView(adView);
        }
        // center on selected stop Id if any
        populateControls(this.selectedStopId > 0);
    }

    /**
     * Asks for the map asynchronously. The callback stores it in gmap, sets style, listeners and
     * the info window adapter, then draws stopList as it stands when the map is ready. This runs
     * after every load, so listeners are set anew and markers are redrawn each time.
     */
    private void initGoogleMap(boolean centerOnStop) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapStop);
        mapFragment.getMapAsync(googleMap -> {
            gmap = googleMap;
            gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            gmap.getUiSettings().setZoomControlsEnabled(true);
            gmap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.gmap_style));
            gmap.setOnMarkerClickListener(this);
            gmap.setInfoWindowAdapter(new MapMarkerNextBusTimeAdapter());
            // Every marker drawn by drawStopsOnMap carries its stop id as snippet, so an info
            // window tap parses it back: snippet "42" opens the full schedule for stop 42.
            gmap.setOnInfoWindowClickListener(marker -> startStopScheduleActivity(Integer.parseInt(Objects.requireNonNull(marker.getSnippet()))));
            drawStopsOnMap(stopList, centerOnStop);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemRoutes);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (OptionsMenuHelper.onMenuSelected(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Advances to the next trip direction and reloads. A null view marks the call from
     * drawStopsOnMap's stop search, so centering stays on; a real view, as from a button, reloads
     * without centering on the selected stop.
     */
    public void switchDirection(View v) {
        // Nothing to switch before the first load has read the directions.
        if (tripDirections == null) {
            return;
        }
        tripDirections.nextDirection();
        populateControls(v == null);
    }


    /**
     * Loader for populateControls: reads the directions once, then the stops of the current
     * direction, the route, and every stop's upcoming times.
     */
    private class Request implements Callable<Result> {

        private final Context context;
        private final int routeId;

        public Request(Context context, int routeId) {
            this.context = context;
            this.routeId = routeId;
        }

        @Override
        public Result call() throws Exception {
            Result result = new Result();
            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context);
            // trip-directions
            if (tripDirections == null) {
                // Only the first call reads the directions; later calls reuse the object, so the
                // direction chosen by switchDirection survives the reload.
                tripDirections = new TripDirections();
                tripDirections.setAllDirections(dal.getTripDirections(routeId));
                // With a single direction there is nothing to switch to, so the button is hidden;
                // the view change is posted through runOnUiThread.
                if (tripDirections.size()==1) {
                    runOnUiThread(() -> findViewById(R.id.btnSwitchDirection).setVisibility(View.INVISIBLE));
                }
            }

            // stops
            result.stops = dal.getStopsOrderedBySequence(routeId, tripDirections.getCurrent());
            // route
            result.route = dal.getRoute(routeId);
            // service-schedule
            ServiceSchedule serviceSchedule = dal.getServiceSchedule();
            // timings of all bus stops
            synchronized (stopUpcomingTimes) {
                // Cleared and refilled under the lock so clickedOnStop never sees entries from two
                // directions mixed; the new direction's stops replace the old entries.
                stopUpcomingTimes.clear();
                Log.d(TAG, "call: getAllFullRouteSchedules, start");
                // Each stop's full schedule becomes a map of trip name to upcoming times for the
                // current service schedule, stored here under the stop's id.
                for (RouteDepatureTimes rs : dal.getFullRouteSchedule(routeId, result.stops)) {
                    Map<String, List<Time>> upcomingTimes = rs.getUpcomingDepartureTime(serviceSchedule);
                    stopUpcomingTimes.put(rs.getStop().getId(), upcomingTimes);
                }
                Log.d(TAG, "call: getAllFullRouteSchedules, end");
            }
           return result;
        }
    }

    /**
     * Carries the route and the ordered stops from the loader back to the populateControls
     * callback.
     */
    private static class Result {
        Route route;
        List<Stop> stops;
    }

    /**
     * Loads data for the current direction. The callback renders the route header, stores the
     * stops in stopList, builds a fresh StopListAdapter, and only then starts the map, so
     * drawStopsOnMap sees the new list. A null response ends the callback with nothing changed.
     */
    private void populateControls(boolean centerOnStop) {
        taskRunner.executeAsync(new Request(this, routeId), (response) -> {
            if (response == null) {
                return;
            }
            Route route = response.route;
            IRouteDisplay routeDisplay = RouteDisplayFactory.createRouteDisplay(RouteSchedulesActivity.this);
            if (routeDisplay != null) {
                routeDisplay.renderRouteView(route, null, routeText, routeDescText);
            }
            this.stopList = response.stops;
            Log.w(TAG, "populateControls: number of stops returned = " + response.stops.size());
            ListView listView = findViewById(R.id.listStops);
            listView.setAdapter(new StopListAdapter(RouteSchedulesActivity.this, response.stops, route.getAgentId()));
            initGoogleMap(centerOnStop);
        });
    }

    /**
     * Rebuilds all markers for stopList. Old markers and the id-to-marker map are wiped first, so
     * gmapMarkers matches what is on screen.
     */
    private void drawStopsOnMap(List<Stop> stopList, boolean centerOnStop) {
        // clear all old one
        gmap.clear();
        gmapMarkers.clear();
        BitmapDescriptor icSelectedStop = GuiRenderHelper.getBitmapDescriptor(this, R.drawable.ic_pin_96);
        // the selected stop is not in this direction, so switch to another direction; once every
        // direction has been tried, the stop is in none, and the list stays on the first one
        if (centerOnStop) {
            Stop selStop = getSelectedStop(selectedStopId);
            // When the wanted stop is missing, switchDirection starts a new load, yet this draw
            // still finishes with the current stops and the next load redraws. The post-increment
            // caps switches at the direction count: with two directions and the stop in neither,
            // counts 0 and 1 each switch, and at 2 the search ends. A found stop leaves the
            // counter untouched.
            if (selStop == null && directionsSearched++ < tripDirections.size()) {
                switchDirection(null);
            }
        }
        for (Stop s : stopList) {
            GeoCoordinate geoCoordinate = new GeoCoordinate(s.getLatitude(), s.getLongtitude());
            LatLng latLng = new LatLng(geoCoordinate.getGeoLatitude(), geoCoordinate.getGeoLongtitude());
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icSelectedStop).anchor(0.5f, 0.5f);
            Marker m = gmap.addMarker(markerOptions);
            // The snippet stores the stop id, which onMarkerClick and the info window listener
            // parse back.
            m.setSnippet(String.valueOf(s.getId()));
            gmapMarkers.put(s.getId(), m);
            if (s.getId() == selectedStopId) {
                // The 500 ms delay makes this run after moveCamera below has fitted all stops, so
                // the zoom on the selected stop overrides that fit. selectedStopId is read when
                // the task runs, while the camera uses the stop captured here.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Log.d(TAG, "drawStopsOnMap: move to current stop");
                    clickedOnStop(selectedStopId, false);
                    scrollToStop(selectedStopId);
                    moveCameraToStop(s);
                }, 500);
            }
        }
        // Fits the camera to all stops; with no stops the camera is left unchanged.
        moveCamera(stopList);
    }

    /**
     * Scrolls the list to the first position whose stop has this id; an id that is not in stopList
     * leaves the list where it is.
     */
    private void scrollToStop(int sId) {
        for (int i=0;i<stopList.size(); i++) {
            if (stopList.get(i).getId()==sId) {
                // Call smooth scroll
                Log.d(TAG, "scrollToStop: scroll to position "+i);
                ListView listView = findViewById(R.id.listStops);
                listView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Get selected  stop from list of all stops
     * @param stopId
     * @return stop is found or null
     */
    private Stop getSelectedStop(int stopId) {
        for (Stop s:stopList) {
            if (s.getId() == stopId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Centers and zooms to level 15 on one stop. Does nothing when the stop is null or the map is
     * not ready yet.
     */
    private void moveCameraToStop(Stop s) {
        if (s != null && gmap != null) {
            GeoCoordinate geoCoordinate = new GeoCoordinate(s.getLatitude(), s.getLongtitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(geoCoordinate.getGeoLatitude(), geoCoordinate.getGeoLongtitude()), 15);
            gmap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Fits a bounds box around the stops with 50 pixels of padding. The size check avoids the
     * empty-list result of getStopBounds, whose minimum stays above its maximum.
     */
    private void moveCamera(List<Stop> stops) {
        if (stops.size() > 0) {
            Pair<GeoCoordinate, GeoCoordinate> boundPair = getStopBounds(stops);
            GeoCoordinate minBound = boundPair.first;
            GeoCoordinate maxBound = boundPair.second;
            LatLng min = new LatLng(minBound.getGeoLatitude(), minBound.getGeoLongtitude());
            LatLng max = new LatLng(maxBound.getGeoLatitude(), maxBound.getGeoLongtitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(min, max), 50);
            gmap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Finds the smallest and largest latitude and longitude separately, in GeoCoordinate's integer
     * form, so the returned corners need not be real stops. For stops at (10, 20) and (30, 5) the
     * result is min (10, 5) and max (30, 20).
     */
    private Pair<GeoCoordinate, GeoCoordinate> getStopBounds(List<Stop> stopList) {
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE + 1;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE + 1;
        GeoCoordinate g;
        for (Stop s : stopList) {
            g = new GeoCoordinate(s.getLatitude(), s.getLongtitude());
            minLat = Math.min(g.getLatitude(), minLat);
            minLon = Math.min(g.getLongtitude(), minLon);
            maxLat = Math.max(g.getLatitude(), maxLat);
            maxLon = Math.max(g.getLongtitude(), maxLon);
        }
        g = new GeoCoordinate(minLat, minLon);
        GeoCoordinate h = new GeoCoordinate(maxLat, maxLon);
        return new Pair<>(g, h);
    }

    /**
     * Maps a stop id to its marker and is rebuilt by every drawStopsOnMap; resetAllMarkersIcon and
     * clickedOnStop look markers up here.
     */
    private final Map<Integer/*stop Id*/, Marker> gmapMarkers = new HashMap<>();
    /**
     * Maps stop id to trip name to upcoming times. Request.call refills it and clickedOnStop reads
     * it, both holding this map's lock, because the writer is the loader and the reader is a
     * click.
     */
    private final Map<Integer/*stop Id*/, Map<String/*Trip Long name*/, List<Time> /* trip time list*/>> stopUpcomingTimes = new HashMap<>();


    /**
     * Handles a tap on a stop marker. It highlights the marker and fills its info window, records
     * the stop as selected, refreshes the list so the row icon moves, and scrolls the list to it.
     * A marker without a snippet gets no stop handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getSnippet() == null){
            return false;
        }
        int stopId = Integer.parseInt(marker.getSnippet());
        Log.d(TAG, "tap on stop id="+stopId);
        clickedOnStop(stopId, false);
        selectedStopId = stopId;
        ListView listView = findViewById(R.id.listStops);
        StopListAdapter stopListAdapter = (StopListAdapter)listView.getAdapter();
        if (stopListAdapter != null) {
            stopListAdapter.notifyDataSetChanged();
        }
        scrollToStop(selectedStopId);
        // Returning false lets the map keep its default tap handling, which moves the camera to
        // the marker and opens its info window.
        return false; // Return true if you consume the event, otherwise false
    }

    /**
     * Draws the info window from what clickedOnStop stored on the marker: a title when there is no
     * service, or a per-trip time list when the tag holds the times map.
     */
    private class MapMarkerNextBusTimeAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            // Inflate your custom layout
            View view = getLayoutInflater().inflate(R.layout.gmap_info, null);

            // Get references to the views in your custom layout
            TextView contentText = view.findViewById(R.id.txtContent);
            Object tag = marker.getTag();
            if (tag == null) {
                contentText.setText(marker.getTitle());
            } else {
                // The cast is unchecked; clickedOnStop sets the tag only to null or to a value
                // taken from stopUpcomingTimes.
                Map<String/*Trip Long name*/, List<Time> /* trip time list*/> tripTimeList = (Map<String/*Trip Long name*/, List<Time> /* trip time list*/>) tag;
                ListView tripTimeListView = view.findViewById(R.id.trip_list);
                tripTimeListView.setAdapter(new TripListAdapter(RouteSchedulesActivity.this, tripTimeList));

            }
            // Return the custom view to be used as the info window contents
            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Return null to use the default info window frame
            return null;
        }
    }



    /**
     * Opens the full schedule for this route and stop; ids of 0 or below are ignored.
     */
    protected void startStopScheduleActivity(int stopId) {
        if (stopId > 0) {
            Intent intent = new Intent(this, FullScheduleActivity.class);
            intent.putExtra("ROUTE_ID", this.routeId);
            intent.putExtra("STOP_ID", stopId);
            startActivity(intent);
        }
    }

    /**
     * Stop list rows. The selected stop's row gets the marker icon, compared against
     * selectedStopId at draw time.
     */
    private class StopListAdapter extends BaseAdapter {

        private final Context context;
        private final List<Stop> stopList;
        private final int agentId;

        public StopListAdapter(Context context, List<Stop> stopList, int agentId) {
            this.context = context;
            this.stopList = stopList;
            this.agentId = agentId;
        }

        @Override
        public int getCount() {
            return stopList.size();
        }

        @Override
        public Object getItem(int position) {
            return stopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (position < 0 || position > stopList.size()) {
                return null;
            }
            Stop stop = stopList.get(position);
            // One of the simplest performance improvements
            // can be made in getView() is to support the
            // View recycling.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.stoplistitem, null);
            }
            TextView stopName = view.findViewById(R.id.txtStopName);
            stopName.setText(StopDisplayFactory.createStopDisplay(context).getDisplay(stop, agentId));
            Drawable ic = context.getDrawable(R.drawable.ic_marker_20);
            if (stop.getId() == selectedStopId) {
                stopName.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
            } else {
                stopName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Tag and listener are set on every call, so a recycled row always reports the stop it
            // now shows.
            view.setTag(stop.getId());
            view.setOnClickListener((v) -> {
                int sId = (int) v.getTag();
                Log.i(TAG, "getView: clicked item, stopId=" + sId);
                // Unlike a marker tap, a row click also centers the map on the stop.
                clickedOnStop(sId, true);
                selectedStopId = sId;
                // Sets the icon at once on this row; notifyDataSetChanged then redraws all rows so
                // the old selection loses its icon.
                stopName.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                notifyDataSetChanged();
            });
            return view;
        }
    }
    /**
     * One info window row: a trip name with its list of times.
     */
    private static class TripTimeModel {
        private String tripHeader;
        private List <Time> tripTimes;

        /**
         * Joins the times with a space after each one, trailing space included; two times t1 and
         * t2 give "t1 t2 ".
         */
        public String getTimes() {
            StringBuilder stringBuilder = new StringBuilder();
            for (Time t: tripTimes) {
                stringBuilder.append(t.toString());
                stringBuilder.append(" ");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Flattens the trip-to-times map into rows, in the map's iteration order.
     */
    private class TripListAdapter extends BaseAdapter {

        private final Context context;
        private final List<TripTimeModel> tripHeaders;

        public TripListAdapter(Context context, Map<String/*Trip Long name*/, List<Time> /* trip time list*/> tripTimeList) {
            this.context = context;
            this.tripHeaders = new ArrayList<>();
            TripTimeModel ttm;
            for (Map.Entry<String, List<Time>> e: tripTimeList.entrySet()) {
                ttm = new TripTimeModel();
                ttm.tripHeader = e.getKey();
                ttm.tripTimes = e.getValue();
                tripHeaders.add(ttm);
            }
        }

        @Override
        public int getCount() {
            return tripHeaders.size();
        }

        @Override
        public Object getItem(int position) {
            return tripHeaders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (position < 0 || position > tripHeaders.size()) {
                return null;
            }
            TripTimeModel tt = tripHeaders.get(position);
            // One of the simplest performance improvements
            // can be made in getView() is to support the
            // View recycling.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.trip_time_list_item, null);
            }
            TextView txtTrip = view.findViewById(R.id.txtTrip);

            txtTrip.setText(tt.tripHeader);
            TextView txtTime = view.findViewById(R.id.txtTimes);
            // A trip with an empty time list still gets a row, and that row shows the no-service
            // text.
            if (tt.tripTimes.isEmpty()) {
                txtTime.setText(R.string.no_service_available);
            }else {
                txtTime.setText(tt.getTimes());
            }
            return view;
        }
    }

    /**
     * Reset all markers icons to normal
     */
    private void resetAllMarkersIcon(){
        if (gmapMarkers == null) {
            return;
        }
        // Uses the same pin that drawStopsOnMap draws, so reset markers look freshly drawn.
        BitmapDescriptor icStop = GuiRenderHelper.getBitmapDescriptor(this, R.drawable.ic_pin_96);
        for (Marker m: gmapMarkers.values()) {
            m.setIcon(icStop);
        }
    }

    /**
     * Highlights one stop. It resets all markers, optionally centers the map, puts the stop's
     * upcoming times on its marker and opens the info window. Does nothing before the first load
     * or for an id absent from stopList.
     */
    public void clickedOnStop(int stopId, boolean centerMap) {
        if (stopList == null) {
            return;
        }
        // locate stop object
        for (Stop s : stopList) {
            if (s.getId() != stopId) {
                continue;
            }
            //reset all markers
            resetAllMarkersIcon();
            if (centerMap) {
                GeoCoordinate geoCoordinate = new GeoCoordinate(s.getLatitude(), s.getLongtitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(geoCoordinate.getGeoLatitude(), geoCoordinate.getGeoLongtitude()), 15);
                gmap.moveCamera(cameraUpdate);
            }

            // The lookup can return null when the markers do not match the current stopList, as
            // between a load and the next draw; the highlight is then skipped.
            Marker mark = gmapMarkers.get(stopId);
            if (mark != null) {
                Map<String/*Trip Long name*/, List<Time> /* trip time list*/> nextStopTimes;
                // Reads under the same lock that Request.call holds while refilling.
                synchronized (stopUpcomingTimes) {
                    nextStopTimes = stopUpcomingTimes.get(stopId);
                }
                // No entry and an empty map both count as no service. The title carries the
                // message, and the null tag makes the info window show that title.
                if (nextStopTimes == null || nextStopTimes.isEmpty()) {
                    mark.setTitle(getString(R.string.no_service_available));
                    mark.setTag(null);
                }else {
                    mark.setTitle("");
                    mark.setTag(nextStopTimes);
                }
                mark.showInfoWindow();
                BitmapDescriptor ic = GuiRenderHelper.getBitmapDescriptor(this, R.drawable.ic_marker_96);
                // The highlight icon is set after resetAllMarkersIcon above, so only this marker
                // keeps it.
                mark.setIcon(ic);
            }
            break;
        }
    }

}
