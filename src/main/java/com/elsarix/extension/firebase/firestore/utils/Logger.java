/*
 * Logs under Firestore.ID through LogUtil, each line reading TAG::message with the args filled in
 * by String.format.
 */
package com.elsarix.extension.firebase.firestore.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.firebase.firestore.Firestore;

public class Logger
{

    public static void d( String TAG, String message, Object ... args )
    {
        LogUtil.d( Firestore.ID, TAG, message, args );
    }

    public static void i( String TAG, String message, Object ... args )
    {
        LogUtil.i( Firestore.ID, TAG, message, args );
    }

}
