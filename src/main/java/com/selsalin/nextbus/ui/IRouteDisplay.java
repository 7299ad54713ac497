package com.selsalin.nextbus.ui;

import android.widget.TextView;

import com.selsalin.nextbus.data.Route;

/**
 * Ways of turning a Route into display text and views.
 */
public interface IRouteDisplay {

    String getDisplay(Route route);

    String getDisplayNoAgent(Route route);

    /**
     * Get display text to UI. This supposed to be used by simple list of
     * Route.
     */
    String getRouteText(Route route);

    /**
     * Get route description text
     */
    String getRouteDescription(Route route);

    /**
     * Render complete route information for UI.
     */
    void renderRouteView(Route route,
                        TextView txtAgent,
                        TextView txtRoute,
                        TextView txtDesp);
}
