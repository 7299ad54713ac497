package com.selsalin.nextbus.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selsalin.nextbus.utils.AppProperties;

/**
 * Gives the icon of an agent's routes; createAgentDrawableSelector makes the selector named by
 * agent.icon.selector.class in main.properties.
 */
public interface AgentIconFactory {
    Drawable getRouteDisplayIcon(int agentId);

    /**
     * Makes a new instance on each call; the class needs a public constructor taking a Context, or
     * IllegalStateException is thrown.
     */
    static AgentIconFactory createAgentDrawableSelector(Context context) {
        String className = AppProperties.getInstance(context).getAgentIconSelectorClass();
        try {
            return (AgentIconFactory) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
