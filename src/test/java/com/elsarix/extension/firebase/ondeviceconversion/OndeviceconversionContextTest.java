/*
 * Checks the AIR-side context of the on-device conversion extension. Creating a context through
 * the extension publishes it in Ondeviceconversion.context and exposes isSupported, version and
 * implementation functions. Callbacks from the process-wide AndroidActivityWrapper reach
 * registered listeners. startActivityForResult launches from the wrapper's activity, and events
 * and errors become status events. FREContext.dispatchStatusEventAsync logs each event under the
 * tag "FREContext", so statusEvents reads them back from ShadowLog. JUnit builds a new instance
 * per test, so each test gets a fresh extension and context, and disposeContext disposes both
 * afterwards.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREObject;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.extension.firebase.ondeviceconversion.utils.Errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OndeviceconversionContextTest
{
    private final OndeviceconversionExtension extension = new OndeviceconversionExtension();
    private final OndeviceconversionContext context = (OndeviceconversionContext) extension.createContext("");
    /**
     * This is the same singleton that FREContext.getActivity reads, so dispatching on it drives
     * whatever the context has registered.
     */
    private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    /**
     * Runs after every test, including one that fails midway, so the context's registrations are
     * not left on the shared wrapper. Some tests have already disposed by then, so a second
     * dispose must not throw.
     */
    @After
    public void disposeContext()
    {
        context.dispose();
        extension.dispose();
    }

    /** Records each callback it gets. */
    private static class Recorder extends ActivityStateListener
    {
        final List<String> calls = new ArrayList<String>();

        /**
         * Result entries record the request and result codes only, for example "result 3 -1" for
         * code 3 with RESULT_OK, which is -1.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onRestart() { calls.add("restart"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onConfigurationChanged(Configuration newConfig) { calls.add("configuration"); }
    }

    /**
     * Each message has the form "StatusEvent code=<code> level=<level>", as logged by
     * FREContext.dispatchStatusEventAsync.
     */
    private static List<String> statusEvents()
    {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FREContext"))
            events.add(item.msg);
        return events;
    }

    @Test
    public void createContextGivesTheFunctionsAndDisposeClearsTheSharedContext() throws Exception
    {
        // createContext is expected to store the new context as the shared
        // Ondeviceconversion.context.
        assertSame(context, Ondeviceconversion.context);
        Map<String, com.adobe.fre.FREFunction> functions = context.getFunctions();
        assertTrue(functions.get("isSupported").call(context, new FREObject[0]).getAsBool());
        assertEquals("1.0", functions.get("version").call(context, new FREObject[0]).getAsString());
        assertEquals("Android", functions.get("implementation").call(context, new FREObject[0]).getAsString());

        // Disposing the extension is expected to clear the shared reference. The @After method
        // disposes again.
        extension.dispose();
        assertNull(Ondeviceconversion.context);
    }

    @Test
    public void wrapperCallbacksReachEachListenerOnceInOrderUntilDispose()
    {
        Recorder first = new Recorder();
        Recorder last = new Recorder();
        // first is registered twice, and controller() is called twice between registrations. The
        // assertions below require each listener to get each callback exactly once, so neither
        // repeat may attach anything twice.
        context.registerActivityStateListener(first);
        context.controller();
        context.registerActivityStateListener(last);
        context.registerActivityStateListener(first);
        context.controller();

        wrapper.dispatchActivityResult(3, Activity.RESULT_OK, null);
        // ActivityState.values() is declared in the order STARTED, RESTARTED, RESUMED, PAUSED,
        // STOPPED, DESTROYED, which gives start, restart, resume, pause, stop, destroy in the
        // expected list.
        for (ActivityState state : ActivityState.values())
            wrapper.dispatchActivityStateChanged(state);
        wrapper.dispatchConfigurationChanged(new Configuration());

        List<String> expected = Arrays.asList("result 3 -1", "start", "restart", "resume", "pause", "stop", "destroy", "configuration");
        assertEquals(expected, first.calls);
        assertEquals(expected, last.calls);

        // After unregistering, last must see nothing more. first still gets this PAUSED, growing
        // to 8 + 1 = 9 entries.
        context.unregisterActivityStateListener(last);
        wrapper.dispatchActivityStateChanged(ActivityState.PAUSED);
        assertEquals(expected, last.calls);

        // After the context is disposed, none of the three dispatches below may reach first, so it
        // stays at the 9 counted above.
        context.dispose();
        wrapper.dispatchActivityResult(4, Activity.RESULT_CANCELED, null);
        wrapper.dispatchActivityStateChanged(ActivityState.RESUMED);
        wrapper.dispatchConfigurationChanged(new Configuration());
        assertEquals(9, first.calls.size());
    }

    @Test
    public void startsIntentsFromTheAirActivityAndSendsEventsAndErrors()
    {
        // The wrapper's activity is what FREContext.getActivity returns, so the intent must be
        // started from this activity, as the same object and with request code 12.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wrapper.setActivity(activity);
        Intent intent = new Intent(Intent.ACTION_PICK);
        context.startActivityForResult(intent, 12);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(intent, started.intent);
        assertEquals(12, started.requestCode);

        context.dispatchEvent("converted", "{}");
        // Errors.handleException is expected to send code "extension:error" with the exception's
        // message as the level, through the shared context.
        Errors.handleException(new IllegalStateException("conversion failed"));
        assertEquals(Arrays.asList("StatusEvent code=converted level={}", "StatusEvent code=extension:error level=conversion failed"), statusEvents());

        // With the shared context cleared, a later error has nowhere to go, so the count stays at
        // the 2 events above.
        extension.dispose();
        Errors.handleException(new IllegalStateException("after dispose"));
        assertEquals(2, statusEvents().size());
    }

    @Test
    public void aFailingStartIsOnlyPrinted()
    {
        // With no activity held, the start cannot happen. The call must still return normally and
        // send no status event.
        wrapper.setActivity(null);
        context.startActivityForResult(new Intent(Intent.ACTION_PICK), 1);
        assertTrue(statusEvents().isEmpty());
    }
}
