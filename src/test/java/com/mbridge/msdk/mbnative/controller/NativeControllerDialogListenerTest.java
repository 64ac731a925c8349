/*
 * Checks NativeControllerDialogListener. Cancel and close must do nothing. Confirm must first give
 * the campaign and the controller's clickContext to the ClickHandler, then call
 * handleConfirmedCampaign. The anonymous subclass records handleConfirmedCampaign instead of
 * running it, and the shared calls list proves the order of the three entries.
 */
package com.mbridge.msdk.mbnative.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeControllerDialogListenerTest
{
    @Test
    public void confirmReportsTheClickThenHandsOnTheCampaignAndCancelOrCloseDoNeither()
    {
        final List<Object> calls = new ArrayList<Object>();
        NativeController controller = new NativeController(new NativeController.ClickHandler()
        {
            @Override
            public void onCampaignClick(CampaignEx campaign, Context context)
            {
                calls.add(campaign);
                calls.add(context);
            }
        }, RuntimeEnvironment.getApplication())
        {
            @Override
            public void handleConfirmedCampaign(CampaignEx campaign)
            {
                calls.add("handled " + campaign.getId());
            }
        };
        CampaignEx campaign = new CampaignEx("c1");
        NativeControllerDialogListener listener = new NativeControllerDialogListener(controller, campaign);

        listener.onCancel();
        listener.onClose();
        assertEquals(0, calls.size());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // confirm must pass this activity, not the application given to the constructor, as the
        // click context.
        controller.clickContext = activity;
        listener.onConfirm();
        assertEquals(Arrays.asList(campaign, activity, "handled c1"), calls);
    }
}
