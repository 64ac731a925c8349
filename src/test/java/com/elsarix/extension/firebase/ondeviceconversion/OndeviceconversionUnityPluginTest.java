/*
 * Checks the Unity-side singleton of the on-device conversion extension. It answers isSupported,
 * version and implementation, and dispatchEvent sends a JSON message for a Unity object, read back
 * from logs under the tag "Unity". startActivityForResult goes through DispatchActivity, which
 * starts the real intent and returns its result to the plugin's listeners. The plugin is also
 * expected to be DispatchActivity's static result handler.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.activities.DispatchActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OndeviceconversionUnityPluginTest
{
    @Test
    public void answersUnityAndSendsEventsToItsObject()
    {
        assertTrue(OndeviceconversionUnityPlugin.isSupported());
        assertEquals("1.0", OndeviceconversionUnityPlugin.instance().version());
        assertEquals("Android", OndeviceconversionUnityPlugin.instance().implementation());

        // Null data is expected to appear as an empty string in the JSON "data" field next to the
        // code.
        OndeviceconversionUnityPlugin.instance().dispatchEvent("converted", null);
        assertEquals("com.elsarix.ondeviceconversion.Dispatch({\"code\":\"converted\",\"data\":\"\"})",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void resultsComeBackThroughDispatchActivityToEveryListener()
    {
        final List<String> results = new ArrayList<String>();
        // Overrides only onActivityResult. data.getAction() needs a non-null result intent, which
        // receiveResult below supplies.
        ActivityStateListener listener = new ActivityStateListener()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                results.add(requestCode + " " + resultCode + " " + data.getAction());
            }
        };
        OndeviceconversionUnityPlugin plugin = OndeviceconversionUnityPlugin.instance();
        plugin.registerActivityStateListener(listener);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin is expected to launch from UnityPlayer.currentActivity, so that activity's
        // shadow records what it starts.
        UnityPlayer.currentActivity = game;

        Intent pick = new Intent(Intent.ACTION_PICK);
        // The pick intent is not started directly. The game activity instead starts an explicit
        // intent for DispatchActivity, which must carry the pick intent and request code 9.
        plugin.startActivityForResult(pick, 9);
        Intent dispatch = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName(game, DispatchActivity.class), dispatch.getComponent());

        // Setting up DispatchActivity with that intent is expected to start the carried pick
        // intent for a result, with the original action and code.
        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(9, started.requestCode);

        // RESULT_OK (-1) with an intent whose action is "picked" gives the single entry "9 -1
        // picked". The listener is unregistered so it does not stay on the singleton.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("picked"));
        plugin.unregisterActivityStateListener(listener);
        assertEquals(List.of("9 -1 picked"), results);
        // DispatchActivity is expected to finish itself once it has passed the result on, and to
        // hold the plugin as its resultHandler.
        assertTrue(activity.isFinishing());
        assertSame(plugin, DispatchActivity.resultHandler);
    }
}
