package com.selsalin.nextbus.ui;

/**
 * An agent icon selector, as AgentIconFactory creates it.
 */
public interface IAgentDrawableSelector extends AgentIconFactory {
}
