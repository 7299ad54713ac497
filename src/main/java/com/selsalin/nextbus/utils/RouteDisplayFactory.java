package com.selsalin.nextbus.utils;

import android.content.Context;

import com.selsalin.nextbus.ui.IRouteDisplay;

/**
 * Creates the IRouteDisplay named by route.display.class in main.properties.
 */
public class RouteDisplayFactory {
    /**
     * Returns null when no class is set or it cannot be created.
     */
    public static IRouteDisplay createRouteDisplay(Context context) {
        String className = AppProperties.getInstance(context).getRouteDisplayClass();
        try {
            // An empty name means no route display. A named class needs a public constructor that
            // takes a Context.
            return className.isEmpty() ? null
                    : (IRouteDisplay) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            // A class that cannot be built is logged and treated like no display at all.
            Logger.error("RouteDisplayFactory", "cannot create " + className, e);
            return null;
        }
    }
}
