/*
 * Native function that returns the string document_collection() builds from a collection id and an
 * optional document id, or an empty string when c.v is false.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class CollectionFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            String path = "";
            FirestoreContext c = (FirestoreContext) context;
            if ( c.v )
            {
                String collectionId         = args[0].getAsString();
                // A null second argument is passed on as a null document id instead of being read
                // as a string.
                String documentId           = args[1]==null ? null : args[1].getAsString();
                path = c.controller().document_collection( collectionId, documentId );
            }
            returnValue = FREObject.newObject( path );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        // Null when an exception was handled, for example when the first argument is missing.
        return returnValue;
    }
    
}
