/*
 * Native function that returns the path of the collection found by the identifier string in the
 * first argument. It returns an empty string when c.v is false or the lookup finds nothing.
 */
package com.elsarix.extension.firebase.firestore.functions.collection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.CollectionReference;

public class GetPathFunction implements FREFunction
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
                String identifier         = args[0].getAsString();
                CollectionReference collection = c.controller().collectionByIdentifier( identifier );
                if ( collection != null )
                    path = collection.getPath();
            }
            returnValue = FREObject.newObject( path );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        // Stays null only when an exception reached Errors.handleException, such as a missing
        // first argument or a context that is not a FirestoreContext.
        return returnValue;
    }
    
}
