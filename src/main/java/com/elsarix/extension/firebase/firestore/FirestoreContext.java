package com.elsarix.extension.firebase.firestore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.controller.FirestoreController;
import com.elsarix.extension.firebase.firestore.functions.collection.GetPathFunction;
import com.elsarix.extension.firebase.firestore.functions.document.CollectionFunction;
import com.elsarix.extension.firebase.firestore.functions.document.GetIdFunction;
import com.elsarix.extension.firebase.firestore.functions.transaction.GetDocumentFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR context of the Firestore extension. Its functions call the controller by the controller's
 * own method names.
 */
public class FirestoreContext extends FREContext implements IExtensionContext
{

    public static final String TAG = "FirestoreContext";

    /**
     * Set by the extension's licence key check, whose code and key this project does not have, so
     * it stays false and every function answers "".
     */
    public boolean v = false;

    private FirestoreController _controller = null;


    @Override
    public void dispose()
    {
        _controller = null;
    }


    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put( "collection_getPath",        new GetPathFunction() );
        functions.put( "document_getId",            new GetIdFunction() );
        functions.put( "document_getPath",          new com.elsarix.extension.firebase.firestore.functions.document.GetPathFunction() );
        functions.put( "document_collection",       new CollectionFunction() );
        functions.put( "transaction_getDocument",   new GetDocumentFunction() );

        return functions;
    }


    /**
     * Created on first use, on the calling thread, which must have a Looper.
     */
    public FirestoreController controller()
    {
        if ( _controller == null )
        {
            _controller = new FirestoreController( this );
        }
        return _controller;
    }


    @Override
    public void dispatchEvent( String type, String message )
    {
        // Dispatch failures are swallowed so they never reach the caller.
        try
        {
            dispatchStatusEventAsync( type, message );
        }
        catch ( Exception e )
        {
        }
    }

}
