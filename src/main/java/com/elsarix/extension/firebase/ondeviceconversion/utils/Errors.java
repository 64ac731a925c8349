/*
 * Reports caught exceptions: it prints the stack trace and, while debug is on and a context is
 * given, sends the message to the host as an extension:error event. The one-argument overload uses
 * the shared static context, which stays null until a host sets it; in that case only the trace is
 * printed.
 */
package com.elsarix.extension.firebase.ondeviceconversion.utils;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.ondeviceconversion.Ondeviceconversion;

public class Errors
{

    static private final boolean DEBUG_ENABLED = true;


    /**
     * General handler for exceptions caught by the ANE.
     *
     * @param t
     */
    static public void handleException( IExtensionContext context, Throwable t )
    {
        try
        {
            t.printStackTrace();

            if (DEBUG_ENABLED && (context != null))
            {
                String message = "unknown";
                if (t != null)
                {
                    try {
                        // getMessage can return null; the Unity dispatchEvent sends that as an
                        // empty data string.
                        message = t.getMessage();
                    } catch (Throwable e) {
                    }
                }
                context.dispatchEvent("extension:error", message );
            }
        }
        catch (Exception e)
        {
            t.printStackTrace();
        }
    }


    /**
     * General handler for exceptions caught by the ANE.
     *
     * @param t
     */
    static public void handleException( Throwable t )
    {
        // Uses whichever context was published last, AIR or Unity.
        handleException(Ondeviceconversion.context, t);
    }





}
