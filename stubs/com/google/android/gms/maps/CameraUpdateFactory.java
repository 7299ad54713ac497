// Stand-in for Google Maps' CameraUpdateFactory (Play services are not available here): builds camera updates with Web-Mercator maths at 256 px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, zoom));
    }

    /** Centres on the bounds at the largest zoom where bounds plus padding fit the map view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h) -> {
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            if (east < west) {
                east += 360; // bounds cross the antimeridian
            }
            double x1 = Projection.worldX(west);
            double x2 = Projection.worldX(east);
            double yTop = Projection.worldY(bounds.northeast.latitude);
            double yBottom = Projection.worldY(bounds.southwest.latitude);
            LatLng center = new LatLng(Projection.latitude((yTop + yBottom) / 2),
                    Projection.longitude((x1 + x2) / 2));

            double availW = Math.max(1, w - 2 * padding);
            double availH = Math.max(1, h - 2 * padding);
            // Fractions of the world width the bounds span; at zoom z the world is 256 * 2^z px.
            double dx = x2 - x1;
            double dy = yBottom - yTop;
            double scale = Double.POSITIVE_INFINITY;
            if (dx > 0) {
                scale = Math.min(scale, availW / (dx * Projection.TILE_SIZE));
            }
            if (dy > 0) {
                scale = Math.min(scale, availH / (dy * Projection.TILE_SIZE));
            }
            float zoom = Double.isInfinite(scale)
                    ? GoogleMap.MAX_ZOOM
                    : (float) (Math.log(scale) / Math.log(2));
            return new CameraPosition(center, zoom);
        });
    }
}
