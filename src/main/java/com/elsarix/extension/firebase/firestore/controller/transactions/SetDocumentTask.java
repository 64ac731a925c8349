/*
 * Writes a whole or merged document inside the open transaction on a background thread. The
 * SetOptions are chosen from the options map when the task runs, not when it is created. Errors go
 * to Errors.handleException, and no success event is sent.
 */
package com.elsarix.extension.firebase.firestore.controller.transactions;

import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import java.util.List;
import java.util.Map;

/**
 * Sets a document in the current transaction, off the main thread. Options work as in
 * document_set: null overwrites, type "mergeFields" writes the listed fields, any other type merges.
 */
public class SetDocumentTask extends AsyncTask<Void, Void, Void>
{

    public SetDocumentTask( IExtensionContext extContext, DocumentReference documentReference, Map<String,Object> data, Map<String,Object> options )
    {
        _extContext = extContext;
        _documentReference = documentReference;
        _data = data;
        _options = options;
    }


    private IExtensionContext _extContext;
    private DocumentReference _documentReference;
    private Map<String,Object> _data;
    /**
     * Only "type" is read, plus "fields" when the type is "mergeFields".
     */
    private Map<String,Object> _options;


    @Override
    protected Void doInBackground( Void... params )
    {
        try
        {
            // With null options, setting {balance: 0} replaces the document and drops any other
            // fields.
            if ( _options == null )
            {
                TransactionController.currentTransaction.set( _documentReference, _data );
            }
            else
            {
                // A null or unknown type merges, because the equals call is made on the literal. A
                // "fields" value that is not a list fails the cast, and the catch reports it. For
                // example, writing {a: 9, c: 9} with fields [a] over {a: 1, b: 3, c: 4} gives {a:
                // 9, b: 3, c: 4}.
                SetOptions setOptions = "mergeFields".equals( _options.get( "type" ) )
                        ? SetOptions.mergeFields( ( List<String> ) _options.get( "fields" ) )
                        : SetOptions.merge();
                TransactionController.currentTransaction.set( _documentReference, _data, setOptions );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }
        return null;
    }

}
