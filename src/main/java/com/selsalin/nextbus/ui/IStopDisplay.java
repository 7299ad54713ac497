package com.selsalin.nextbus.ui;

import com.selsalin.nextbus.data.Stop;

/**
 * Turns a stop into display text.
 */
public interface IStopDisplay {
    /**
     * The agent id is given with the stop, so the text can differ per agent.
     */
    String getDisplay(Stop stop, int agentId);
}
