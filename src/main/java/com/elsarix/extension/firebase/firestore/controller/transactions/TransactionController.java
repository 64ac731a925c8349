/*
 * Runs one Firestore transaction whose body is driven from outside. runTransaction() starts it,
 * and the transaction function publishes its Transaction in currentTransaction, dispatches
 * "transaction:apply" and then blocks on that object's monitor. While it waits, deleteDocument(),
 * getDocument(), setDocument() and update() start tasks against it, and finish() or abort() wakes
 * the function, which then returns or throws ABORTED. The success or failure listener dispatches
 * the closing event and clears currentTransaction and _running, which are static and so shared by
 * every instance.
 */
package com.elsarix.extension.firebase.firestore.controller.transactions;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.events.TransactionEvent;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Map;

public class TransactionController
{
    public static final String TAG = TransactionController.class.getSimpleName();
    
    
    public TransactionController( IExtensionContext extContext )
    {
        _extContext = extContext;
    }
    
    
    /**
     * Receives every event this class dispatches: transaction:apply, transaction:success and
     * transaction:failed.
     */
    private IExtensionContext _extContext;
    
    
    public void runTransaction()
    {
        Logger.d( TAG, "runTransaction()" );
        // Only one transaction runs at a time. A call made while a transaction runs, even before
        // its apply() has published it, is ignored and dispatches no event.
        if ( _running )
        {
            return;
        }
        _running = true;
        
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException 
            {
                Logger.d( TAG, "apply( ... )" );
                currentTransaction = transaction;
                
                // Block until finish() or abort() notifies the transaction
                synchronized( transaction )
                {
                    try
                    {
                        // Because the event is dispatched while holding the monitor, a finish() or
                        // abort() from another thread waits at its synchronized block until wait()
                        // releases it, so its notify() comes after the wait has begun.
                        _extContext.dispatchEvent( "transaction:apply", "" );
                        transaction.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // After an interrupt the function carries on as if notified and decides by
                        // whatever _shouldAbort holds at that moment.
                        Errors.handleException( e );
                    }
                }
                
                
                
                // Throwing here instead of returning keeps the transaction from succeeding, so the
                // failure listener handles the end of the task.
                if ( _shouldAbort )
                {
                    throw new FirebaseFirestoreException( "Transaction was aborted", FirebaseFirestoreException.Code.ABORTED );
                }
                
                // Success
                return null;
            }
        })
        .addOnSuccessListener( new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                Logger.d( TAG, "onSuccess( ... )" );
                
                _extContext.dispatchEvent( "transaction:success", "{}" );
                // Clearing the fields lets the next runTransaction() start.
                currentTransaction = null;
                _running = false;
            }
        } )
        .addOnFailureListener( new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                Logger.d( TAG, "onFailure( %s )", e.getMessage() );
                
                // The error event carries -1 as its code and the exception message as its text.
                _extContext.dispatchEvent( "transaction:failed", TransactionEvent.formatForErrorEvent( -1, e.getMessage() ) );
                currentTransaction = null;
                _running = false;
            }
        } );
    }
    
    
    
    /**
     * Lets apply() return normally by waking it with _shouldAbort false, and does nothing while no
     * transaction has been published yet.
     */
    public void finish()
    {
        Logger.d( TAG, "finish()" );
        
        if ( currentTransaction != null )
        {
            // The flag is written before notify() so that apply() reads the chosen outcome once it
            // wakes; this value is the only difference between finish() and abort().
            _shouldAbort = false;
            synchronized (currentTransaction)
            {
                currentTransaction.notify();
            }
        }
    }
    
    
    
    public void abort()
    {
        Logger.d( TAG, "abort()" );
        
        if ( currentTransaction != null )
        {
            _shouldAbort = true;
            synchronized (currentTransaction)
            {
                currentTransaction.notify();
            }
        }
    }
    
    
    
    
    
    /**
     * Static, so it is shared by every TransactionController; it is null outside the span from
     * apply() to the end of the task.
     */
    public static Transaction   currentTransaction;
    // Set from runTransaction() until the task ends, as apply() publishes currentTransaction later
    private static boolean      _running;
    /**
     * Per-instance flag read by apply() after it wakes; it keeps its last value until finish() or
     * abort() writes it again.
     */
    private boolean             _shouldAbort;

    
    
    
    /**
     * Each of the four operations below creates and runs its task only while a transaction is
     * published; otherwise the request is silently dropped.
     */
    public void deleteDocument( DocumentReference documentReference )
    {
        Logger.d( TAG, "deleteDocument()" );
        if ( currentTransaction != null )
        {
            new DeleteTask( _extContext, documentReference ).execute();
        }
    }
    
    
    
    public void getDocument( DocumentReference documentReference )
    {
        Logger.d( TAG, "getDocument()" );
        if ( currentTransaction != null )
        {
            new GetDocumentTask( _extContext, documentReference ).execute();
        }
    }
    
    
    
    public void setDocument( DocumentReference documentReference, Map<String,Object> data, Map<String,Object> options )
    {
        Logger.d( TAG, "setDocument()" );
        if ( currentTransaction != null )
        {
            new SetDocumentTask( _extContext, documentReference, data, options ).execute();
        }
    }
    
    
    
    public void update( DocumentReference documentReference, Map<String,Object> data )
    {
        Logger.d( TAG, "update()" );
        if ( currentTransaction != null )
        {
            new UpdateTask( _extContext, documentReference, data ).execute();
        }
    }
}
