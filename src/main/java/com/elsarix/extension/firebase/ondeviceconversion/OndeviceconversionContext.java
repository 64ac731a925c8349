/*
 * Bridges the AIR native-extension runtime to the Android activity. The constructor subscribes to
 * the activity wrapper's result and state callbacks, and each callback is passed on to every
 * registered ActivityStateListener. controller() creates the controller on first use and registers
 * it as one of those listeners. getFunctions exposes three functions to ActionScript by name, and
 * dispose unsubscribes from the wrapper, drops the listeners and disposes the controller.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.extension.firebase.ondeviceconversion.controller.OndeviceconversionController;
import com.elsarix.extension.firebase.ondeviceconversion.functions.ImplementationFunction;
import com.elsarix.extension.firebase.ondeviceconversion.functions.IsSupportedFunction;
import com.elsarix.extension.firebase.ondeviceconversion.functions.VersionFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OndeviceconversionContext extends FREContext implements IActivityResultExtensionContext, ActivityResultCallback, StateChangeCallback
{

    public static final String TAG = "OndeviceconversionContext";

    private OndeviceconversionController _controller = null;

    /**
     * Kept so that dispose removes this object from the same wrapper instance it subscribed to.
     */
    private AndroidActivityWrapper aaw;
    private ArrayList<ActivityStateListener> _listeners;




    /**
     * Callbacks can arrive as soon as the constructor subscribes; until a listener is registered,
     * the loops below run over an empty list and do nothing.
     */
    public OndeviceconversionContext()
    {
        aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        aaw.addActivityResultListener(this);
        aaw.addActivityStateChangeListner(this);
        _listeners = new ArrayList<ActivityStateListener>();
    }

    @Override
    public void dispose()
    {
        if (_listeners != null)
        {
            _listeners.clear();
            _listeners = null;
        }
        if (aaw != null)
        {
            aaw.removeActivityResultListener(this);
            aaw.removeActivityStateChangeListner(this);
            aaw = null;
        }

        // The controller is disposed only if controller() was called at least once, since it is
        // created lazily.
        if (_controller != null)
        {
            _controller.dispose();
            _controller = null;
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // The keys are the names ActionScript uses to call each function; every call builds a new
        // map and new function objects.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put("isSupported",        new IsSupportedFunction());
        functions.put("version",            new VersionFunction());
        functions.put("implementation",     new ImplementationFunction());

        return functions;
    }




    /**
     * The first call creates the controller and registers it for activity callbacks; later calls
     * return that same instance.
     */
    public OndeviceconversionController controller()
    {
        if (_controller == null)
        {
            _controller = new OndeviceconversionController(this);
            registerActivityStateListener(_controller);
        }
        return _controller;
    }



    /// ACTIVITY STATE


    /**
     * Called by the Activity when an activity result is received
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ActivityStateListener asl : _listeners)
        {
            asl.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
    {
        for (ActivityStateListener asl : _listeners)
        {
            // Each listener gets the callback matching the wrapper's state; any state not listed
            // falls to default and is ignored.
            switch (state)
            {
                case PAUSED:        asl.onPause();      break;
                case STARTED:       asl.onStart();      break;
                case STOPPED:       asl.onStop();       break;
                case RESTARTED:     asl.onRestart();    break;
                case DESTROYED:     asl.onDestroy();    break;
                case RESUMED:       asl.onResume();     break;
                default:                                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        for (ActivityStateListener asl : _listeners)
        {
            asl.onConfigurationChanged(newConfig);
        }
    }




    /// Called by the Activity to dispatch an event
    @Override
    public void dispatchEvent(String type, String message)
    {
        try
        {
            // Sends the event to the ActionScript side asynchronously; any exception is swallowed,
            // so a failed dispatch never reaches the caller, including Errors.handleException.
            dispatchStatusEventAsync(type, message);
        } catch (Exception e)
        {}
    }




    /**
     * Called by the Activity to start an Intent, result is delivered to the onActivityResult function
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        try
        {
            // Uses the activity that FREContext exposes; the result returns through the wrapper's
            // result listener registered in the constructor.
            getActivity().startActivityForResult(intent, requestCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    @Override
    public void registerActivityStateListener( ActivityStateListener l )
    {
        try
        {
            // The contains check keeps each listener at most once, judged by equals, so no
            // listener receives a callback twice.
            if (!_listeners.contains(l))
            {
                _listeners.add(l);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }





    @Override
    public void unregisterActivityStateListener( ActivityStateListener l )
    {
        try
        {
            // Unregistering a listener that was never added leaves the list unchanged.
            if (_listeners.contains(l))
            {
                _listeners.remove(l);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
