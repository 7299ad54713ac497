/*
 * Chooses the icon to show next to a route from its agent id. The ids 1 to 4 defined in
 * AgentConsts each map to their own mipmap drawable resource, and any other id yields null.
 * Callers must therefore handle a null drawable for unknown agents.
 */
package com.selsalin.nextbus.washington;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selsalin.nextbus.ui.IAgentDrawableSelector;

public class AgentIconSelector implements IAgentDrawableSelector {
    private final Context context;

    public AgentIconSelector(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getRouteDisplayIcon(int agentId) {
        int id;
        switch (agentId) {
            case AgentConsts.AGENT_CIRCULATOR:
                id = R.mipmap.ic_circulator;
                break;

            case AgentConsts.AGENT_STREETCAR:
                id = R.mipmap.ic_streetcar;
                break;

            case AgentConsts.AGENT_BUS:
                id = R.mipmap.ic_bus;
                break;

            case AgentConsts.AGENT_RAIL:
                id = R.mipmap.ic_rail;
                break;

            default:
                // An unknown agent id returns null here instead of throwing.
                return null;
        }

        return context.getDrawable(id);
    }
}
