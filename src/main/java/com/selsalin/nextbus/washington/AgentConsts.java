/*
 * Integer agent ids used by this package's icon selector and agent-name table.
 */
package com.selsalin.nextbus.washington;

public class AgentConsts {
    public static final int AGENT_CIRCULATOR = 1;
    public static final int AGENT_STREETCAR = 2;
    public static final int AGENT_BUS = 3;
    public static final int AGENT_RAIL = 4;
}
