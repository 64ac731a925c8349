/*
 * Controller that receives activity callbacks as an ActivityStateListener and keeps the context
 * that created it; isSupported always returns true and dispose does nothing.
 */
package com.elsarix.extension.firebase.ondeviceconversion.controller;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IActivityResultExtensionContext;

public class OndeviceconversionController extends ActivityStateListener
{

    public static final String TAG = "OndeviceconversionController";


    private IActivityResultExtensionContext _extContext;




    public OndeviceconversionController(IActivityResultExtensionContext context)
    {
        _extContext = context;
    }





    public void dispose()
    {
    }


    public boolean isSupported()
    {

        return true;
    }


}
