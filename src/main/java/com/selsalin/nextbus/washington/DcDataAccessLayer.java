/*
 * Extends the base data access layer so that agents listed by getAllAgents carry readable names.
 * The superclass list is post-processed against a fixed table keyed by the AgentConsts ids. An
 * agent whose id is missing from the table keeps the code the superclass gave it.
 */
package com.selsalin.nextbus.washington;

import com.selsalin.nextbus.data.Agent;
import com.selsalin.nextbus.data.DataAccessLayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcDataAccessLayer extends DataAccessLayer {
    private final static Map<Integer, String> agentNameMap;

    static {
        agentNameMap = new HashMap<>();
        agentNameMap.put(AgentConsts.AGENT_CIRCULATOR, "Circulator");
        agentNameMap.put(AgentConsts.AGENT_STREETCAR, "StreetCar");
        agentNameMap.put(AgentConsts.AGENT_BUS, "Bus");
        agentNameMap.put(AgentConsts.AGENT_RAIL, "Rail");
    }

    @Override
    public List<Agent> getAllAgents() {
        List<Agent> agents = super.getAllAgents();
        for (Agent agent: agents) {
            String agentName = agentNameMap.get(agent.getAgentId());
            if (agentName != null) {
                // This changes the Agent objects from the superclass in place, and the same list
                // is returned.
                agent.setAgentCode(agentName);
            }
        }
        return agents;
    }
}
