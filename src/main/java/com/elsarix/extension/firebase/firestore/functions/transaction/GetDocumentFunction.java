/*
 * Native function that asks the transaction controller to get the document named by the identifier
 * in the first argument, and always returns an empty string unless an exception occurs.
 */
package com.elsarix.extension.firebase.firestore.functions.transaction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

public class GetDocumentFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            FirestoreContext c = (FirestoreContext) context;
            if ( c.v )
            {
                String identifier         = args[0].getAsString();
                DocumentReference doc = c.controller().documentByIdentifier( identifier );
                if ( doc != null )
                    c.controller().transactions().getDocument( doc );
            }
            returnValue = FREObject.newObject( "" );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        return returnValue;
    }
    
}
