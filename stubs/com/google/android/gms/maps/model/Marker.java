// Stand-in for Google Maps' Marker (Play services are not available here): keeps the marker's fields and the info window view its map's adapter returns.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.function.Supplier;

public final class Marker {
    /**
     * Final here; Google Maps lets setPosition move a marker.
     */
    private final LatLng position;
    private final Supplier<GoogleMap.InfoWindowAdapter> adapter;
    private BitmapDescriptor icon;
    private String snippet;
    private String title;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** @param adapter supplies the owning map's current info window adapter (may be null) */
    public Marker(MarkerOptions options, Supplier<GoogleMap.InfoWindowAdapter> adapter) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.snippet = options.getSnippet();
        this.title = options.getTitle();
        this.adapter = adapter;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Asks the adapter for getInfoWindow, then getInfoContents if that is null, and keeps the view. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter a = adapter.get();
        View view = null;
        if (a != null) {
            view = a.getInfoWindow(this);
            if (view == null) {
                view = a.getInfoContents(this);
            }
        }
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowView = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the adapter returned for the shown info window, or null (none shown, or default window). */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
