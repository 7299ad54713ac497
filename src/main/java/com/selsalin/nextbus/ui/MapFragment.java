/*
 * Shows bus stops around the visible map area as markers on a Google map. Once getMapAsync
 * delivers the map, the camera jumps to the last known location at zoom 16 and populateOverlays
 * runs. Each camera move does the same through a throttle: it clears all markers and, if the zoom
 * is at least 12, starts a StopRequest for the visible region. lastRequest ensures that only the
 * most recent request draws its markers. Tapping a marker opens StopInfoActivity with the stop id
 * stored in the marker's snippet.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.StopComparator;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.StopInfoActivity;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.location.LocationListenerHelper;
import com.selsalin.nextbus.utils.ThrottleHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MapFragment extends Fragment
    implements
        LocationListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMarkerClickListener {

    private final static String TAG = "MapFragment";
    /**
     * Null until the getMapAsync callback runs; moveToCurrentLocation checks for this, and the
     * camera listeners are registered only once the map exists.
     */
    private GoogleMap map;

    private LocationHelper location;
    private View rootView;
    private final LocationListenerHelper listenerHelper = new LocationListenerHelper();
    private volatile GeoCoordinate currLocation = null;
    /**
     * Limits how often camera movement triggers a marker reload.
     */
    private ThrottleHelper throttleHelper = new ThrottleHelper();
    /** Only the latest stop request draws its markers. */
    private StopRequest lastRequest;

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        location = new LocationHelper();
        location.init(requireActivity());
        // Registers this fragment for location updates, though onLocationChanged does nothing with
        // them.
        location.addListener(this);

        rootView = inflater.inflate(R.layout.map_fragment, container,false);
        showMap();
        return rootView;
    }

    private void moveToCurrentLocation() {
        if (map == null) return;
        // The camera centres on the last known location at zoom 16, and markers are then reloaded
        // for the new view.
        GeoCoordinate loc = location.getLastKnownLocation(getActivity());
        LatLng currLocation = new LatLng(loc.getGeoLatitude(), loc.getGeoLongtitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                currLocation,
                16
        );
        map.moveCamera(cameraUpdate);
        populateOverlays();
    }

    private void showMap() {
        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Without a child map fragment under R.id.map, no map is created and no markers are ever
        // shown.
        if (supportMapFragment == null) return;
        supportMapFragment.getMapAsync(
                map -> {
                    this.map = map;
                    this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    this.map.setOnCameraMoveListener(this);
                    this.map.setOnMarkerClickListener(this);
                    this.map.setOnCameraMoveStartedListener(this);
                    this.map.getUiSettings().setZoomControlsEnabled(true);
                    this.map.getUiSettings().setMyLocationButtonEnabled(true);
                    this.map.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.gmap_style)
                    );

                    moveToCurrentLocation();
                }
        );
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }


    @Override
    public void onCameraMove() {
        Log.d(TAG, "onCameraMove: camera moving");
        populateOverlays();
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onLocationChanged(Location location) {
    }


    private void populateOverlays() {
        // Only reached once the map is set, from moveToCurrentLocation or the camera listeners.
        if (throttleHelper.shouldThrottle()) {
            return;
        }

        // Markers are cleared before the zoom check, so zooming out below 12 leaves the map empty.
        // Dropping the last request keeps a still running one from drawing after this clear.
        map.clear();
        lastRequest = null;
        // Example: at zoom 11.5 the markers are already cleared and the method returns, leaving
        // the map empty; at zoom 12 or more, stops are loaded.
        double zoomLevel = map.getCameraPosition().zoom;
        double threshold = 12;
        if (zoomLevel < threshold) {
            Log.d(TAG, "zoom level is too small " + zoomLevel);
            return;
        }

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        // The spans are in degrees; for example, a north-east latitude of 45.52 and a south-west
        // latitude of 45.50 give 0.02.
        double lat = vr.latLngBounds.northeast.latitude - vr.latLngBounds.southwest.latitude;
        double lng = vr.latLngBounds.northeast.longitude - vr.latLngBounds.southwest.longitude;

        CameraPosition pos = map.getCameraPosition();
        GeoCoordinate center = new GeoCoordinate(pos.target.latitude, pos.target.longitude);
        GeoCoordinate area = new GeoCoordinate(lat,lng);

        // The half-spans (0.01 in that example) around the camera target are given to
        // LocationHelper.getNearby, and the pair it returns bounds the stop query.
        Pair<GeoCoordinate, GeoCoordinate> corners = LocationHelper.getNearby(
                center, area.getLatitude() / 2, area.getLongtitude() / 2);

        // lastRequest is assigned before execution so that onPostExecute can recognise this task
        // as the latest one.
        StopRequest task = new StopRequest(center, this);
        lastRequest = task;
        task.request(corners);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The snippet holds the stop id as text; a marker without a snippet returns false, leaving
        // the map's default handling.
        String id = marker.getSnippet();
        if (id == null) return false;
        int idInt = Integer.parseInt(id);
        Log.d(TAG, "tap on stop id="+idInt);
        Intent intent = new Intent(getContext(), StopInfoActivity.class);
        // The extra key must match the "STOP_ID" key that StopInfoActivity reads.
        intent.putExtra("STOP_ID", idInt);
        startActivityForResult(intent, 1);

        return true;
    }


    /**
     * Static, so it reaches the map and lastRequest only through the fragment reference, and it
     * does so on the UI thread in onPostExecute.
     */
    static class StopRequest extends AsyncTask<Pair<GeoCoordinate, GeoCoordinate>, Void, List<Stop>> {
        private final MapFragment fragment;
        private final GeoCoordinate center;

        public StopRequest(GeoCoordinate center, MapFragment fragment) {
            this.center = center;
            this.fragment = fragment;
        }

        public void request(Pair<GeoCoordinate, GeoCoordinate> area) {
            super.execute(area);
        }

        @Override
        protected List<Stop> doInBackground(Pair<GeoCoordinate, GeoCoordinate> ... params) {
            Pair<GeoCoordinate, GeoCoordinate> param = params[0];
            // The screen may have been left before this runs; there is then nothing to load for.
            Context context = fragment.getContext();
            if (context == null) {
                return null;
            }

            // The number of stops is capped by NextBusConfig, and the corner pair and center from
            // populateOverlays bound the query.
            List<Stop> stops = DataLayerFactory.getDataAccessLayer(
                    context).
                    getNearbyStops(
                            NextBusConfig.maxNearbyStopsInMap(),
                            param.first,
                            param.second,
                            center);

            // Stops are ordered by StopComparator relative to the center, and markers are added in
            // that order.
            Collections.sort(stops, new StopComparator(center));
            return stops;
        }

        @Override
        protected void onPostExecute(List<Stop> results) {
            // Responses may come back out of order, so only the latest request, on a screen still
            // shown, adds its markers.
            if (results == null || fragment.lastRequest != this || fragment.getContext() == null) return;
            BitmapDescriptor bitmapDescriptor = GuiRenderHelper.getBitmapDescriptor(
                    fragment.getContext(),
                    R.drawable.ic_pin_96);

            for(Stop s : results) {
                GeoCoordinate coordinate = new GeoCoordinate(s.getLatitude(), s.getLongtitude());
                LatLng ll = new LatLng(coordinate.getGeoLatitude(), coordinate.getGeoLongtitude());
                // An anchor of (0.5, 0.5) centres the icon on the stop's position instead of
                // putting its bottom edge there.
                MarkerOptions options = new MarkerOptions()
                        .position(ll)
                        .snippet(String.valueOf(s.getId())).icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f);

                Marker m = fragment.map.addMarker(options);
                if (m != null) {
                    m.setSnippet(String.valueOf(s.getId()));
                }
            }

            super.onPostExecute(results);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged: " + provider + ", status=" + status);
    }

    @Override
    public void onResume() {
        // requireNonNull throws if the fragment is not attached. If the map is not ready yet,
        // moveToCurrentLocation returns early and the map callback moves the camera later.
        location.init(Objects.requireNonNull(getActivity()));
        moveToCurrentLocation();
        super.onResume();
    }
}
