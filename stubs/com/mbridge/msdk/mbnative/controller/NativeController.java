// Stand-in for the ad SDK's native ad controller: reporting a click and opening a campaign are logged.
package com.mbridge.msdk.mbnative.controller;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class NativeController
{
    public static final String TAG = "NativeController";

    /** Reports clicks on campaigns. */
    public static class ClickHandler
    {
        public void onCampaignClick(CampaignEx campaign, Context context)
        {
            Log.i(TAG, "click on " + campaign + " in " + context);
        }
    }

    public ClickHandler clickHandler;
    public Context clickContext;

    public NativeController(ClickHandler clickHandler, Context clickContext)
    {
        this.clickHandler = clickHandler;
        this.clickContext = clickContext;
    }

    /** Stands for opening the campaign the user confirmed. */
    public void handleConfirmedCampaign(CampaignEx campaign)
    {
        Log.i(TAG, "open " + campaign);
    }
}
