/*
 * Builds the stop display by reflection from the class name in AppProperties, using its public
 * no-argument constructor; the Context overload first looks up the shared properties.
 */
package com.selsalin.nextbus.utils;

import android.content.Context;

import com.selsalin.nextbus.ui.IStopDisplay;

/**
 * Creates the IStopDisplay named by stop.display.class in main.properties.
 */
public class StopDisplayFactory {
    public static IStopDisplay createStopDisplay(Context context) {
        return createStopDisplay(AppProperties.getInstance(context));
    }

    public static IStopDisplay createStopDisplay(AppProperties props) {
        try {
            return (IStopDisplay) Class.forName(props.getStopDisplayClass()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A failure is rethrown as an unchecked exception that keeps the reflective cause, so
            // callers never receive null.
            throw new IllegalStateException("cannot create " + props.getStopDisplayClass(), e);
        }
    }
}
