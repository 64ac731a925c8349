/*
 * Deletes one document inside the open transaction on an AsyncTask background thread, through the
 * static TransactionController.currentTransaction. It sends no success event. Any exception,
 * including one from a null current transaction, goes to Errors.handleException, which prints it
 * and dispatches extension:error through the shared context.
 */
package com.elsarix.extension.firebase.firestore.controller.transactions;

import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

/**
 * Deletes a document in the current transaction, off the main thread.
 */
public class DeleteTask extends AsyncTask<Void, Void, Void>
{

    public DeleteTask( IExtensionContext extContext, DocumentReference documentReference )
    {
        _extContext = extContext;
        _documentReference = documentReference;
    }


    private IExtensionContext _extContext;
    private DocumentReference _documentReference;


    @Override
    protected Void doInBackground( Void... params )
    {
        try
        {
            TransactionController.currentTransaction.delete( _documentReference );
        }
        catch ( Exception e ) { Errors.handleException( e ); }
        return null;
    }

}
