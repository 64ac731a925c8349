package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad SDK's part: a native controller with its click handler and context, and the confirm
 * dialog's listener for a campaign, confirmed, cancelled and closed.
 * Run: mvn -q test -Dtest=NativeAdHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdHostExample
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        NativeController controller = new NativeController(new NativeController.ClickHandler(), RuntimeEnvironment.getApplication());
        NativeControllerDialogListener listener = new NativeControllerDialogListener(controller, new CampaignEx("campaign-1"));

        System.out.println("confirm:");
        listener.onConfirm();
        System.out.println("cancel:");
        listener.onCancel();
        System.out.println("close:");
        listener.onClose();
    }
}
