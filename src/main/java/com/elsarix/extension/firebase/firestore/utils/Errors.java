/*
 * Prints each caught exception's stack trace and, when a context is at hand, sends it to the host
 * as an "extension:error" event carrying the exception's message; the context is the calling
 * FREContext, or else the shared Firestore.context.
 */
package com.elsarix.extension.firebase.firestore.utils;

import com.adobe.fre.FREContext;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.Firestore;

public class Errors
{

    /**
     * Handler for exceptions caught by the functions: the error goes out through their context.
     */
    static public void handleException( FREContext context, Throwable t )
    {
        // The cast needs a context that also implements IExtensionContext, as FirestoreContext
        // does; any other FREContext throws ClassCastException.
        dispatch( (IExtensionContext) context, t );
    }


    static public void handleException( Throwable t )
    {
        dispatch( Firestore.context, t );
    }


    static private void dispatch( IExtensionContext context, Throwable t )
    {
        t.printStackTrace();
        if ( context != null )
        {
            context.dispatchEvent( "extension:error", t.getMessage() );
        }
    }

}
