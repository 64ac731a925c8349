// Stand-in for the Adobe AIR runtime's FREContext: the native side of an ActionScript ExtensionContext.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext
{
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The AIR application's activity, as the activity wrapper holds it. */
    public Activity getActivity()
    {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /** Stands for delivery of a StatusEvent to ActionScript: the event is logged. */
    public void dispatchStatusEventAsync(String code, String level)
    {
        Log.i("FREContext", "StatusEvent code=" + code + " level=" + level);
    }
}
