// Stand-in for Google Maps' CameraUpdate (Play services are not available here): an opaque change applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
        return change.apply(current, widthPx, heightPx);
    }
}
