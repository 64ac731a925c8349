package com.elsarix.core.utils;

import android.app.Activity;
import android.content.Intent;

import com.elsarix.core.ActivityStateListener;

/**
 * A host context that owns an activity, starts intents for a result and forwards the activity's
 * callbacks to the registered listeners.
 */
public interface IActivityResultExtensionContext extends IExtensionContext
{

    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);

    void registerActivityStateListener(ActivityStateListener l);

    void unregisterActivityStateListener(ActivityStateListener l);

}
