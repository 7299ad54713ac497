/*
 * Call init first: it captures the application context and the location service that the other
 * instance methods use. getLastKnownLocation(Activity) runs init itself when no manager is set
 * yet. Lookups and subscriptions need fine or coarse permission. Without permission, or with no
 * cached fix, getLastKnownLocation returns the configured default location. getNearby is a static
 * helper that turns a centre and half spans into two box corners.
 */
package com.selsalin.nextbus.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Pair;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.utils.AppProperties;

/**
 * The device's last known position from LocationManager, or the default location of
 * main.properties when there is no fix or no permission.
 */
public class LocationHelper {
    /**
     * Updates are asked for at most about every 30 seconds, and only after 25 metres of movement.
     */
    private static final long MIN_UPDATE_MS = 30000;
    private static final float MIN_UPDATE_METERS = 25;
    private Context context;
    private LocationManager manager;

    public void init(Activity activity) {
        context = activity.getApplicationContext();
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        // Either permission is enough; with coarse alone the fix is less precise.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public void addListener(LocationListener listener) {
        if (manager == null || !permitted()) {
            return;
        }
        // getProviders(true) lists only enabled providers, so disabled providers get no request.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, MIN_UPDATE_MS, MIN_UPDATE_METERS, listener);
        }
    }

    @SuppressLint("MissingPermission")
    public GeoCoordinate getLastKnownLocation() {
        Location best = null;
        if (manager != null && permitted()) {
            // Keeps the newest fix across providers, chosen by its timestamp rather than its
            // accuracy.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        }
        if (best == null) {
            // This path covers a missing manager, a missing permission and a missing cached fix.
            return AppProperties.getInstance(context).getDefaultLocation();
        }
        return new GeoCoordinate(best.getLatitude(), best.getLongitude());
    }

    public GeoCoordinate getLastKnownLocation(Activity activity) {
        if (manager == null) {
            init(activity);
        }
        return getLastKnownLocation();
    }

    /**
     * The corners of the box of the given half sizes (micro-degrees) around center: first the
     * top-left (north-west) corner, then the bottom-right (south-east) one, as
     * DataAccessLayer.getNearbyStops takes them.
     */
    public static Pair<GeoCoordinate, GeoCoordinate> getNearby(GeoCoordinate center, int halfLat, int halfLon) {
        // North is the larger latitude and west the smaller longitude. For example, centre
        // (45000000, -73000000) with half spans of 8000 gives top-left (45008000, -73008000) and
        // bottom-right (44992000, -72992000).
        GeoCoordinate topLeft = new GeoCoordinate(center.getLatitude() + halfLat, center.getLongtitude() - halfLon);
        GeoCoordinate bottomRight = new GeoCoordinate(center.getLatitude() - halfLat, center.getLongtitude() + halfLon);
        return new Pair<GeoCoordinate, GeoCoordinate>(topLeft, bottomRight);
    }
}
