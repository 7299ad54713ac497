/*
 * Labels a stop by its name alone, ignoring the agent id, and returns "" for a null stop.
 */
package com.selsalin.nextbus.washington;

import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.ui.IStopDisplay;

public class StopDisplay implements IStopDisplay {

    @Override
    public String getDisplay(Stop stop, int agentId) {
        if (stop == null) {
            return "";
        }

        return stop.getName();
    }
}
