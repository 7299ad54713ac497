// Stand-in for Google Maps' BitmapDescriptorFactory (Play services are not available here): wraps a Bitmap as a BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map exists; Google Maps throws until Maps is initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
