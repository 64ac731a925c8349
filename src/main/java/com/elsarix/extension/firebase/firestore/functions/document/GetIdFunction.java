/*
 * Native function that returns the id of the document found by the identifier string in the first
 * argument, or an empty string when c.v is false.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

public class GetIdFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            String id = "";
            FirestoreContext c = (FirestoreContext) context;
            if ( c.v )
            {
                String identifier         = args[0].getAsString();
                DocumentReference document = c.controller().documentByIdentifier( identifier );
                if ( document != null )
                    id = document.getId();
            }
            returnValue = FREObject.newObject( id );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        // Null only when an exception was handled, such as a missing argument or a context that is
        // not a FirestoreContext.
        return returnValue;
    }
    
}
