/*
 * Static helpers that give a view a rounded background filled with a colour, and that rasterise a
 * drawable resource into a marker icon for Google Maps. The colour can be given as a string, as an
 * int, or taken from a route's background colour.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.selsalin.nextbus.data.Route;

public class GuiRenderHelper {
    /**
     * The string goes through Color.parseColor, for example "#FF0000", and throws
     * IllegalArgumentException if it cannot be parsed.
     */
    public static void setRoundedCorner(View view, String color) {
        int colorInt = Color.parseColor(color);
        setRoundedCorner(view, colorInt);
    }

    public static void setRoundedCorner(View view, int color) {
        // These are the same rounded corners with a 15-pixel radius that BaseRouteDisplay draws
        // behind route labels.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel().toBuilder()
                .setAllCorners(0, 15).build();

        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        shapeDrawable.setFillColor(ColorStateList.valueOf(color));
        ViewCompat.setBackground(view, shapeDrawable);
    }

    /**
     * Unlike the other helpers this is an instance method, and it needs a non-null route with a
     * parseable background colour.
     */
    public void setRoundedCornerWithRoute(View view, Route route) {
        int color = Color.parseColor(route.getRouteBkColor());
        setRoundedCorner(view, color);
    }

    /**
     * Draws the drawable into a fixed 48x48 bitmap whatever its intrinsic size.
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int id) {
        // setBounds forces the drawable to fill the 48x48 canvas, scaling it whatever its own
        // size.
        Drawable vectorDrawable = context.getDrawable(id);
        vectorDrawable.setBounds(
                0,
                0,
                48,
                48
        );

        // ARGB_8888 keeps the transparency around the pin; MapFragment uses the result for every
        // stop marker.
        Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }
}
