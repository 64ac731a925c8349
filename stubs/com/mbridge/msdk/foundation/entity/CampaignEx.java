// Stand-in for the ad SDK's campaign: only its id, which tells one campaign from another.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx
{
    private final String id;

    public CampaignEx(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "CampaignEx(" + id + ")";
    }
}
