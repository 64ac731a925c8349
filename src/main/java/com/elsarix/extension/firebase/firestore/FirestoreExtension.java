/*
 * Makes Firestore contexts and keeps the newest one in the shared Firestore.context, which
 * Errors.handleException(Throwable) reads; dispose() clears that field.
 */
package com.elsarix.extension.firebase.firestore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FirestoreExtension implements FREExtension
{

    public FREContext createContext( String contextType )
    {
        // Each new context replaces the shared one. dispose() clears it.
        FirestoreContext context = new FirestoreContext();
        Firestore.context = context;
        return context;
    }

    public void dispose()
    {
        Firestore.context = null;
    }

    public void initialize()
    {
    }

}
