/*
 * Applies a field update to one document inside the open transaction on a background thread.
 * Fields not named in the data are kept, so {balance: 15} over {balance: 5, owner: bo} gives
 * {balance: 15, owner: bo}. Errors are printed and sent as extension:error through the shared
 * context; success sends nothing.
 */
package com.elsarix.extension.firebase.firestore.controller.transactions;

import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

import java.util.Map;

/**
 * Updates a document in the current transaction, off the main thread.
 */
public class UpdateTask extends AsyncTask<Void, Void, Void>
{

    public UpdateTask( IExtensionContext extContext, DocumentReference documentReference, Map<String,Object> data )
    {
        _extContext = extContext;
        _documentReference = documentReference;
        _data = data;
    }


    private IExtensionContext _extContext;
    private DocumentReference _documentReference;
    private Map<String,Object> _data;


    @Override
    protected Void doInBackground( Void... params )
    {
        try
        {
            TransactionController.currentTransaction.update( _documentReference, _data );
        }
        catch ( Exception e ) { Errors.handleException( e ); }
        return null;
    }

}
