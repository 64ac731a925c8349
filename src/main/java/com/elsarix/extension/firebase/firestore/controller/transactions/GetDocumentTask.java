/*
 * Reads one document inside the open transaction on a background thread and reports the outcome as
 * a status event. On success it sends transaction:get:success with the snapshot; on failure it
 * sends transaction:get:error with the exception's message. Both payloads are built by
 * DocumentReferenceEvent, with the document path as identifier and an empty task identifier.
 */
package com.elsarix.extension.firebase.firestore.controller.transactions;

import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.events.DocumentReferenceEvent;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Reads a document in the current transaction, off the main thread, and dispatches the snapshot
 * with the document's path as identifier.
 */
public class GetDocumentTask extends AsyncTask<Void, Void, Void>
{

    public GetDocumentTask( IExtensionContext extContext, DocumentReference documentReference )
    {
        _extContext = extContext;
        _documentReference = documentReference;
    }


    private IExtensionContext _extContext;
    private DocumentReference _documentReference;


    @Override
    protected Void doInBackground( Void... params )
    {
        // Taken before the try, so the error event can still name the document.
        String path = _documentReference.getPath();
        try
        {
            DocumentSnapshot snapshot = TransactionController.currentTransaction.get( _documentReference );
            _extContext.dispatchEvent( "transaction:get:success", DocumentReferenceEvent.formatDocumentSnapshotForEvent( path, snapshot, "" ) );
        }
        catch ( Exception e )
        {
            // A null current transaction also lands here as a NullPointerException; if its message
            // is null, the "error" key is left out of the payload.
            _extContext.dispatchEvent( "transaction:get:error", DocumentReferenceEvent.formatErrorForEvent( path, e.getMessage(), "" ) );
        }
        return null;
    }

}
