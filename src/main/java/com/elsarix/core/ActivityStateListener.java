package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base class of the extension controllers. The contexts forward the host activity's result, state
 * and configuration callbacks to it; each does nothing unless a subclass overrides it.
 */
public abstract class ActivityStateListener
{

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onPause()
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onRestart()
    {
    }

    public void onDestroy()
    {
    }

    public void onResume()
    {
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }

}
