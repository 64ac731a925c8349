package com.elsarix.core.utils;

import android.util.Log;

/**
 * Logs under the extension ID, the caller's tag leading the formatted message.
 */
public class LogUtil
{

    public static void d(String id, String tag, String message, Object... args)
    {
        Log.d(id, tag + "::" + String.format(message, args));
    }

    public static void i(String id, String tag, String message, Object... args)
    {
        Log.i(id, tag + "::" + String.format(message, args));
    }

}
