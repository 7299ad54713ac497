// Stand-in for Google Maps' GoogleMap (Play services are not available here): keeps markers, camera and listeners; draws no tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final int DEFAULT_WIDTH_PX = 480;
    private static final int DEFAULT_HEIGHT_PX = 800;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Supplier<View> mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    /** @param mapView the view the map is drawn into (may return null before it exists) */
    GoogleMap(Supplier<View> mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Returns false when the style is not a JSON array, as a real map rejects bad styles. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, () -> infoWindowAdapter);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker m : markers) {
            m.hideInfoWindow();
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, widthPx(), heightPx());
    }

    /** Current markers, in the order they were added. */
    public List<Marker> getMarkers() {
        // The Maps SDK's GoogleMap has no way to list markers; this stub adds one that returns a
        // read-only copy, so later adds or clears don't change a list already handed out.
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Simulates a tap on a marker. When the listener returns false (or there is none), the map's
     * default handling centres the camera on the marker and shows its info window.
     */
    public boolean clickMarker(Marker marker) {
        // clickMarker and clickInfoWindow exist only in this stub to simulate taps; the Maps SDK
        // has neither method.
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        applyCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom),
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
        for (Marker m : markers) {
            if (m != marker) {
                m.hideInfoWindow();
            }
        }
        marker.showInfoWindow();
        return false;
    }

    /** Simulates a tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void applyCamera(CameraUpdate update, int reason) {
        CameraPosition next = update.apply(camera, widthPx(), heightPx());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom);
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    /**
     * With no laid-out view this stub assumes a 480 by 800 px map, so a bounds update still works;
     * the Maps SDK throws IllegalStateException for newLatLngBounds with padding before the map
     * has a size.
     */
    private int widthPx() {
        View v = mapView.get();
        return v != null && v.getWidth() > 0 ? v.getWidth() : DEFAULT_WIDTH_PX;
    }

    private int heightPx() {
        View v = mapView.get();
        return v != null && v.getHeight() > 0 ? v.getHeight() : DEFAULT_HEIGHT_PX;
    }
}
