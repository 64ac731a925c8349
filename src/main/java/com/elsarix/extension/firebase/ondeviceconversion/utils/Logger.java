/*
 * Logging wrappers that pass the extension ID to LogUtil along with the caller's tag, message and
 * arguments.
 */
package com.elsarix.extension.firebase.ondeviceconversion.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.firebase.ondeviceconversion.Ondeviceconversion;

public class Logger
{

    public static void d( String TAG, String message, Object ... args)
    {
        LogUtil.d( Ondeviceconversion.ID, TAG, message, args );
    }

    public static void i( String TAG, String message, Object ... args)
    {
        LogUtil.i( Ondeviceconversion.ID, TAG, message, args );
    }


}
