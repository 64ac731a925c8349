// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper: it holds the AIR application's activity
// and hands its results, state changes and configuration changes to the registered callbacks.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
    public enum ActivityState
    {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();

    private final List<ActivityResultCallback> resultListeners = new ArrayList<ActivityResultCallback>();
    private final List<StateChangeCallback> stateListeners = new ArrayList<StateChangeCallback>();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper()
    {
        return instance;
    }

    public Activity getActivity()
    {
        // In this stub this is null until setActivity is called, whereas the AIR runtime holds its
        // own activity from start.
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback callback)
    {
        resultListeners.add(callback);
    }

    public void removeActivityResultListener(ActivityResultCallback callback)
    {
        resultListeners.remove(callback);
    }

    public void addActivityStateChangeListner(StateChangeCallback callback)
    {
        stateListeners.add(callback);
    }

    public void removeActivityStateChangeListner(StateChangeCallback callback)
    {
        stateListeners.remove(callback);
    }

    // The host's side: what the AIR runtime does when its activity starts and calls back.

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(resultListeners))
        {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchActivityStateChanged(ActivityState state)
    {
        for (StateChangeCallback callback : new ArrayList<StateChangeCallback>(stateListeners))
        {
            callback.onActivityStateChanged(state);
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig)
    {
        for (StateChangeCallback callback : new ArrayList<StateChangeCallback>(stateListeners))
        {
            callback.onConfigurationChanged(newConfig);
        }
    }
}
