/*
 * Formats a route label from its short and long names, joined by " - " only when both are
 * non-empty. For example, "42" and "Mount Pleasant" give "42 - Mount Pleasant", only a long name
 * gives that name alone, and two null names give "". The label without an agent is identical.
 */
package com.selsalin.nextbus.washington;

import android.content.Context;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.ui.BaseRouteDisplay;

public class RouteDisplay extends BaseRouteDisplay {

    public RouteDisplay(Context context) {
        super(context);
    }

    @Override
    public String getDisplay(Route route) {
        String shortName = route.getShortName();
        String longName = route.getLongName();
        StringBuilder sb = new StringBuilder();
        if (shortName != null && !shortName.isEmpty()) {
            sb.append(shortName);
        }

        if (longName != null && !longName.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(longName);
        }
        return sb.toString();
    }

    @Override
    public String getDisplayNoAgent(Route route) {
        return getDisplay(route);
    }
}
