/*
 * Mutable holder for an agent's numeric id, code and name, filled through setters. Nothing is
 * validated, and each field stays 0 or null until it is set.
 */
package com.selsalin.nextbus.data;

public class Agent
{
    private int agentId;
    private String agentCode;
    private String agentName;

    public int getAgentId()
    {
        return agentId;
    }

    public void setAgentId(int agentId)
    {
        this.agentId = agentId;
    }

    public String getAgentCode()
    {
        return agentCode;
    }

    public void setAgentCode(String agentCode)
    {
        this.agentCode = agentCode;
    }

    public String getAgentName()
    {
        return agentName;
    }

    public void setAgentName(String agentName)
    {
        this.agentName = agentName;
    }
}
