// Stand-in for Google Maps' Projection (Play services are not available here): computes the visible region from camera and view size with Web-Mercator maths.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Unlike the Maps SDK Projection, which also offers toScreenLocation and fromScreenLocation and
 * accounts for tilt and bearing, this stub only computes a flat, north-up visible region from
 * target, zoom and view size.
 */
public final class Projection {
    static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final LatLng target;
    private final float zoom;
    private final int widthPx;
    private final int heightPx;

    Projection(LatLng target, float zoom, int widthPx, int heightPx) {
        this.target = target;
        this.zoom = zoom;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = TILE_SIZE * Math.pow(2, zoom);
        double halfW = widthPx / 2.0 / worldPx;
        double halfH = heightPx / 2.0 / worldPx;
        double cx = worldX(target.longitude);
        double cy = worldY(target.latitude);

        double north = latitude(cy - halfH);
        double south = latitude(cy + halfH);
        double west;
        double east;
        if (2 * halfW >= 1) {
            west = -180;
            east = 180;
        } else {
            west = longitude(cx - halfW);
            east = longitude(cx + halfW);
        }
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude to world x in [0, 1) (may exceed 1 for unwrapped longitudes). */
    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude to world y in [0, 1], 0 at the north edge. */
    static double worldY(double lat) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        double clamped = Math.max(0, Math.min(1, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }
}
