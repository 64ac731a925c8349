/*
 * Plays the Unity side. It sets UnityPlayer.currentActivity to a Robolectric activity, queries the
 * on-device conversion plugin singleton and sends it an event, then starts a pick intent for a
 * result through the plugin. The test reads back the intent the plugin started from the current
 * activity and builds DispatchActivity from it. It then finds the pick intent that
 * DispatchActivity started with request code 42 and feeds back RESULT_OK with a "picked" intent,
 * which DispatchActivity passes to its static resultHandler.
 */
package com.elsarix.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.activities.DispatchActivity;
import com.elsarix.extension.firebase.ondeviceconversion.OndeviceconversionUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part: it sets the current activity, calls the plugin, and Android brings a result back
 * through DispatchActivity.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        // Set first, because the started intent is read back from this activity's shadow below.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        OndeviceconversionUnityPlugin plugin = OndeviceconversionUnityPlugin.instance();
        System.out.println("isSupported: " + OndeviceconversionUnityPlugin.isSupported());
        System.out.println("version: " + plugin.version());
        System.out.println("implementation: " + plugin.implementation());
        plugin.dispatchEvent("ready", null);

        // Only onActivityResult is overridden; the other callbacks keep ActivityStateListener's
        // empty bodies.
        plugin.registerActivityStateListener(new ActivityStateListener()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                System.out.println("result " + requestCode + " " + resultCode + " " + data);
            }
        });
        plugin.startActivityForResult(new Intent(Intent.ACTION_PICK), 42);
        // Robolectric records started intents instead of launching them, so the intent the plugin
        // started is taken from the recorded list.
        Intent dispatch = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // setup() runs onCreate with no saved state, so DispatchActivity starts the intent from
        // EXTRA_INTENT with the code from "extraRequestCode".
        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("DispatchActivity started " + started.intent + " for request " + started.requestCode);
        // DispatchActivity hands this result to resultHandler if one is set, then finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("picked"));
    }
}
