// Stand-in for Google Maps' OnMapReadyCallback (Play services are not available here): receives the map from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
