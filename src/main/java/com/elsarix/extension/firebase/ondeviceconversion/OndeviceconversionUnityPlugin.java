/*
 * Serves the same controller to Unity through a singleton that also acts as the shared extension
 * context. Events reach Unity as JSON strings through UnitySendMessage. Activity results are
 * requested by launching DispatchActivity with the wrapped intent and come back through
 * onActivityResult, which passes them to every registered listener.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import android.app.Activity;
import android.content.Intent;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.activities.DispatchActivity;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.core.utils.IActivityResultHandler;
import com.elsarix.extension.firebase.ondeviceconversion.controller.OndeviceconversionController;
import com.elsarix.extension.firebase.ondeviceconversion.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class OndeviceconversionUnityPlugin implements IActivityResultExtensionContext, IActivityResultHandler
{

    private static final String TAG = OndeviceconversionUnityPlugin.class.getSimpleName();

    private static OndeviceconversionUnityPlugin _instance;

    private OndeviceconversionController _controller = null;
    private ArrayList<ActivityStateListener> _listeners;


    /**
     * Creates the singleton on the first call and publishes it as Ondeviceconversion.context, so
     * Errors.handleException(Throwable) sends errors to Unity.
     */
    public static OndeviceconversionUnityPlugin instance()
    {
        if (_instance == null)
        {
            _instance = new OndeviceconversionUnityPlugin();
            Ondeviceconversion.context = _instance;
        }
        return _instance;
    }



    /**
     * Only instance() publishes the shared context; an object built directly with this constructor
     * is not set as Ondeviceconversion.context.
     */
    public OndeviceconversionUnityPlugin()
    {
        _listeners = new ArrayList<ActivityStateListener>();
        // The controller is created here, not on demand, so it is already a listener before any
        // activity result can arrive.
        this.controller();
    }




    private OndeviceconversionController controller()
    {
        if (_controller == null)
        {
            _controller = new OndeviceconversionController(this);
            registerActivityStateListener(_controller);
        }
        return _controller;
    }



    /**
     * Static so Unity can call it without holding an instance; the call goes through instance(),
     * which creates the singleton if needed.
     */
    public static boolean isSupported()
    {
        Logger.d(TAG, "isSupported()");
        return OndeviceconversionUnityPlugin.instance().controller().isSupported();
    }


    public String implementation()
    {
        Logger.d(TAG, "implementation()");
        return Ondeviceconversion.IMPLEMENTATION;
    }


    public String version()
    {
        Logger.d(TAG, "version()");
        return Ondeviceconversion.VERSION;
    }


    ///  INTERFACE -> Extension



    /// Called by the Activity to dispatch an event
    @Override
    public void dispatchEvent(String type, String message)
    {
        try
        {
            JSONObject event = new JSONObject();
            // A null type or message becomes "", so both keys are always present; for example,
            // ("extension:error", null) sends {"code":"extension:error","data":""}.
            event.put("code", (type==null) ? "" : type);
            event.put("data", (message==null) ? "" : message);
            // The receiving Unity object must be named by the extension ID and have a Dispatch method.
            UnityPlayer.UnitySendMessage(Ondeviceconversion.ID, "Dispatch", event.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        try
        {
            // The handler is stored in a static field before the launch, so it is already in place
            // when DispatchActivity runs.
            DispatchActivity.resultHandler = this;

            // The wrapper carries the caller's intent under EXTRA_INTENT and the request code
            // under "extraRequestCode".
            Intent i = new Intent(getActivity(), DispatchActivity.class);
            i.putExtra(Intent.EXTRA_INTENT, intent);
            i.putExtra("extraRequestCode", requestCode);
            // This is a plain startActivity on Unity's activity; the result comes back through the
            // handler set above, not to that activity.
            getActivity().startActivity(i);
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






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // One catch surrounds the whole loop, so if a listener throws, the listeners after it
            // miss that result.
            for (ActivityStateListener l : _listeners)
            {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }



}
