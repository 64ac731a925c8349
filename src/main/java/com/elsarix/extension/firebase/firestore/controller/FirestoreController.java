/*
 * Connects an extension host to Cloud Firestore by keeping collection references, document
 * references and snapshot listener registrations in maps keyed by random UUID strings; these
 * strings are the only handles the caller ever sees. Path lookups such as collection, document and
 * getParent run at once and return a handle. Reads, writes and queries are posted to a Handler and
 * return a task or query identifier straight away. Their outcome arrives later through
 * dispatchEvent, with that identifier in the payload. Query options arrive as a list of maps and
 * are folded into a Firestore Query in list order. Transaction and write batch controllers are
 * created on first request and share the same extension context.
 */
package com.elsarix.extension.firebase.firestore.controller;

import android.os.Handler;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.controller.batches.WriteBatchController;
import com.elsarix.extension.firebase.firestore.controller.transactions.TransactionController;
import com.elsarix.extension.firebase.firestore.events.CollectionReferenceEvent;
import com.elsarix.extension.firebase.firestore.events.DocumentReferenceEvent;
import com.elsarix.extension.firebase.firestore.events.QueryEvent;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;
import com.elsarix.extension.firebase.firestore.utils.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Most public operations wrap their body in a try block that passes exceptions to
 * Errors.handleException. Failures therefore surface as an empty string, null, an empty JSON
 * object or an error event rather than as a thrown exception, and callers should treat an empty
 * string handle as failure.
 */
public class FirestoreController extends ActivityStateListener
{
    public static final String TAG = "FirestoreController";


    public FirestoreController( IExtensionContext extensionContext )
    {
        // The context is the only route back to the caller; every asynchronous result is delivered
        // through its dispatchEvent.
        this._extContext = extensionContext;

        // All three maps start empty, so any identifier is unknown until a path lookup or listener
        // call registers it.
        this._collectionReferences = new HashMap<>();
        this._documentReferences = new HashMap<>();
        this._listenerRegistrations = new HashMap<>();

        // A Handler built without a Looper binds to the Looper of the constructing thread, so
        // construction must happen on a thread that has one, such as the main thread. Every posted
        // task then runs on that thread, in the order it was posted.
        this._handler = new Handler();
    }


    //
    //  FUNCTIONS
    //
    public void disableNetwork()
    {
        Logger.d( TAG, "disableNetwork()" );

        try
        {
            // getInstance returns the shared instance for the default app, so switching the
            // network here affects every other use of that instance in the process.
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // The returned Task is dropped, so the caller gets no completion or error event; only
            // exceptions thrown synchronously reach the catch.
            firestore.disableNetwork();
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public void enableNetwork()
    {
        Logger.d( TAG, "enableNetwork()" );

        try
        {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // As with disableNetwork, completion is not observed; reads and writes made while
            // offline are served from and queued in the local cache until this call takes effect.
            firestore.enableNetwork();
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public void setLoggingEnabled( final boolean loggingEnabled )
    {
        Logger.d( TAG, "setLoggingEnabled( %b )", loggingEnabled );

        try
        {
            // This is a static, process-wide switch for the Firestore SDK's own logging and is
            // separate from the Logger calls in this class.
            FirebaseFirestore.setLoggingEnabled( loggingEnabled );
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    //
    //  SETTINGS
    //
    public JSONObject getFirestoreSettings()
    {
        Logger.d( TAG, "getFirestoreSettings()" );

        // The object stays empty if settings are null or a read throws, so callers must check for
        // each key rather than assume defaults.
        JSONObject ret = new JSONObject();

        try
        {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            FirebaseFirestoreSettings settings = firestore.getFirestoreSettings();
            if ( settings != null )
            {
                ret.put( "isSslEnabled", settings.isSslEnabled() );
                ret.put( "host", settings.getHost() );
                ret.put( "isPersistenceEnabled", settings.isPersistenceEnabled() );
                // cacheSizeBytes is a long. As an example, a result might read
                // {"isSslEnabled":true,"host":"firestore.googleapis.com","isPersistenceEnabled":true,"cacheSizeBytes":104857600}.
                ret.put( "cacheSizeBytes", settings.getCacheSizeBytes() );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return ret;
    }




    public void setFirestoreSettings( FirebaseFirestoreSettings settings )
    {
        Logger.d( TAG, "setFirestoreSettings()" );

        try
        {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // Firestore rejects new settings once the instance has started being used and throws
            // an exception, which the catch passes on. This call therefore has to come before any
            // collection, document or query call.
            firestore.setFirestoreSettings( settings );
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    //
    //  COLLECTIONS
    //
    public String collection( String path )
    {
        Logger.d( TAG, "collection( %s )", path );

        try
        {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // An invalid path, such as one with an even number of segments, throws here, and the
            // method returns an empty string.
            CollectionReference ref = firestore.collection( path );
            // Because registration goes through identifierForCollection, calling
            // collection("users") twice returns the same UUID both times, as long as that handle
            // has not been disposed.
            return identifierForCollection( ref );
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public CollectionReference collectionByIdentifier( final String identifier )
    {
        Logger.d( TAG, "collectionByIdentifier( %s )", identifier );

        try
        {
            // Returns null for an unknown or disposed handle. Every collection operation checks
            // for this null and reports it instead of failing.
            return this._collectionReferences.get( identifier );
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return null;
    }


    public void collection_dispose( final String identifier )
    {
        Logger.d( TAG, "collection_dispose( %s )", identifier );

        try
        {
            // Only the collection entry is dropped. Documents and query listeners created through
            // this handle stay registered, and a later collection() call with the same path
            // creates a new UUID.
            this._collectionReferences.remove( identifier );
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public String collection_add( final String identifier, final Map<String, Object> data )
    {
        Logger.d( TAG, "collection_add( %s )", identifier );

        // The task identifier is returned before the posted work runs, so the caller can match the
        // later add:success or add:error event to this call.
        final String taskIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The lookup happens inside the posted task, not at call time. If
                    // collection_dispose runs before the task executes, the task takes the
                    // add:error branch below.
                    final CollectionReference collection = collectionByIdentifier( identifier );
                    if ( collection != null )
                    {
                        // add stores the data under a Firestore-generated document ID; the caller
                        // learns that document only through the success event.
                        collection.add( data )
                                .addOnSuccessListener( new OnSuccessListener<DocumentReference>()
                                {
                                    @Override
                                    public void onSuccess( DocumentReference documentReference )
                                    {
                                        Logger.d( TAG, "collection_add: document added with ID: %s", documentReference.getId() );

                                        // Get a doc identifier
                                        String documentIdentifier = UUID.randomUUID().toString();
                                        // The new document is stored under a fresh UUID without
                                        // the path lookup in identifierForDocument, and that
                                        // handle reaches the caller only inside the success event
                                        // payload.
                                        _documentReferences.put( documentIdentifier, documentReference );

                                        _extContext.dispatchEvent(
                                                "add:success",
                                                CollectionReferenceEvent.formatDocumentReferenceForEvent( identifier, documentIdentifier, taskIdentifier )
                                        );
                                    }
                                } )
                                .addOnFailureListener( new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure( Exception e )
                                    {
                                        Logger.d( TAG, "collection_add: ERROR: %s", e.getLocalizedMessage() );

                                        // The payload carries the collection handle, the localized
                                        // error text and the task identifier, so the caller can
                                        // tell which add failed.
                                        _extContext.dispatchEvent(
                                                "add:error",
                                                CollectionReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier )
                                        );
                                    }
                                } );

                    }
                    else
                    {
                        // The handle was unknown by the time the task ran. No Firestore call is
                        // made, and the same add:error event name is reused with a fixed message.
                        _extContext.dispatchEvent(
                                "add:error",
                                CollectionReferenceEvent.formatErrorForEvent( identifier, "Error getting reference", taskIdentifier )
                        );
                    }
                }
                catch ( Exception e ) { Errors.handleException( e ); }
            }
        } );

        return taskIdentifier;
    }


    public String collection_document( final String identifier, String path )
    {
        Logger.d( TAG, "collection_document( %s, %s )", identifier, ( path == null ) ? "null" : path );

        try
        {
            final CollectionReference collection = collectionByIdentifier( identifier );
            if ( collection != null )
            {
                final DocumentReference document = ( path == null )
                        ? collection.document()
                        : collection.document( path );

                // A path that is already registered returns its existing document handle instead
                // of a new one.
                return identifierForDocument( document );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public String collection_getParent( final String identifier )
    {
        Logger.d( TAG, "collection_getParent( %s )", identifier );

        try
        {
            final CollectionReference collection = collectionByIdentifier( identifier );
            if ( collection != null )
            {
                // A top-level collection has no parent document, so for "users" this is null and
                // the method returns an empty string. For "users/u1/orders" it returns the handle
                // for "users/u1".
                final DocumentReference documentReference = collection.getParent();
                if ( documentReference != null )
                {
                    return identifierForDocument( documentReference );
                }
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    //
    //  QUERY METHODS
    //
    public String query_query( final String identifier, final String source, final Map<String, Object> options )
    {
        Logger.d( TAG, "query_query( %s, %s )", identifier, source );

        // The query identifier is returned at once and tags every query:success or query:error
        // event produced by this call.
        final String queryIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A failed query reports errors at three levels: an unknown handle gets a
                    // fixed message, a failure while building or starting the query gets the
                    // exception message, and a failure on the server or cache gets the message
                    // delivered in onFailure.
                    final CollectionReference collection = collectionByIdentifier( identifier );
                    if ( collection != null )
                    {
                        try
                        {
                            // Options are built inside this inner try so that malformed option
                            // values, such as a missing list or a wrongly typed number, become a
                            // query:error event instead of only a log entry.
                            Query query = generateQueryFromCollection( collection, options );
                            // The source string selects server, cache or default behaviour; see
                            // sourceFromString. A cache-only query completes with whatever
                            // matching documents are cached locally.
                            query.get( sourceFromString( source ) )
                                    .addOnSuccessListener( new OnSuccessListener<QuerySnapshot>()
                                    {
                                        @Override
                                        public void onSuccess( QuerySnapshot snapshot )
                                        {
                                            Logger.d( TAG, "query_query:onSuccess" );
                                            // The snapshot is serialized together with both the
                                            // collection handle and the query identifier, so
                                            // several queries on one collection can be told apart.
                                            _extContext.dispatchEvent(
                                                    "query:success",
                                                    QueryEvent.formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot )
                                            );
                                        }
                                    } )
                                    .addOnFailureListener( new OnFailureListener()
                                    {
                                        @Override
                                        public void onFailure( Exception e )
                                        {
                                            Logger.d( TAG, "query_query:onFailure: %s", e.getLocalizedMessage() );
                                            _extContext.dispatchEvent(
                                                    "query:error",
                                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getLocalizedMessage() )
                                            );
                                        }
                                    } );
                        }
                        catch ( IllegalArgumentException e )
                        {
                            // Firestore's query builder throws IllegalArgumentException for
                            // invalid query shapes, such as a limit of 0. The message is forwarded
                            // as-is.
                            _extContext.dispatchEvent(
                                    "query:error",
                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                            );
                        }
                        catch ( Exception e )
                        {
                            // Anything else, such as a ClassCastException or NullPointerException
                            // from option values, is printed and forwarded with its message, which
                            // may be null.
                            Logger.d( TAG, "query_query: option ERROR" );
                            e.printStackTrace();
                            _extContext.dispatchEvent(
                                    "query:error",
                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                            );
                        }
                    }
                    else
                    {
                        _extContext.dispatchEvent(
                                "query:error",
                                QueryEvent.formatErrorForEvent( identifier, queryIdentifier, "Error getting reference" )
                        );
                    }
                }
                catch ( Exception e )
                {
                    // This outer catch covers failures outside the inner try, such as the handle
                    // lookup. Unlike collection_add, it still sends an error event so the caller
                    // is not left waiting.
                    Errors.handleException( e );
                    _extContext.dispatchEvent(
                            "query:error",
                            QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                    );
                }
            }
        } );

        return queryIdentifier;
    }


    public String query_addEventListener( final String identifier, final String eventName, final Map<String, Object> options, final int metadataChanges )
    {
        Logger.d( TAG, "query_addEventListener( %s, %s )", identifier, eventName );

        try
        {
            // Only "query:snapshot:event" is supported. Any other name returns an empty string
            // without attaching a listener, and a null name throws inside the try and also yields
            // an empty string.
            if ( eventName.equals( "query:snapshot:event" ) )
            {
                // The returned query identifier is also the key of the listener registration, so
                // it is the value to pass later as listenerIdentifier.
                return query_addSnapshotListener( identifier, options, metadataChanges );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public String query_removeEventListener( final String identifier, final String eventName, final String listenerIdentifier )
    {
        Logger.d( TAG, "query_removeEventListener( %s, %s )", identifier, eventName );

        try
        {
            if ( eventName.equals( "query:snapshot:event" ) )
            {
                // Removing from the map before calling remove() means a repeated call with the
                // same identifier finds nothing and does nothing. The collection identifier
                // parameter is only logged.
                ListenerRegistration registration = this._listenerRegistrations.remove( listenerIdentifier );
                if ( registration != null )
                {
                    registration.remove();
                }
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        // The result is always an empty string, whether or not a listener was found.
        return "";
    }


    public String query_addSnapshotListener( final String identifier, final Map<String, Object> options, final int metadataChanges )
    {
        Logger.d( TAG, "query_addSnapshotListener( %s )", identifier );

        // This identifier becomes the registration key only after the posted task has run, so a
        // remove request issued before then finds nothing to detach.
        final String queryIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final CollectionReference collection = collectionByIdentifier( identifier );
                    // There is no else branch here. With an unknown collection handle, no event is
                    // dispatched and the returned identifier never receives one.
                    if ( collection != null )
                    {
                        try
                        {
                            Query query = generateQueryFromCollection( collection, options );
                            // A value of 0 excludes metadata-only changes, and any other value
                            // includes them, so events also fire when, for example, a pending
                            // local write is confirmed by the server.
                            ListenerRegistration registration = query.addSnapshotListener(
                                    ( metadataChanges == 0 ) ? MetadataChanges.EXCLUDE : MetadataChanges.INCLUDE,
                                    new EventListener<QuerySnapshot>()
                                    {
                                        @Override
                                        public void onEvent( QuerySnapshot snapshot, FirebaseFirestoreException e )
                                        {
                                            Logger.d( TAG, "query_addSnapshotListener:onEvent" );
                                            // Snapshots and errors share this one event name. On
                                            // an error the snapshot is null and the message is
                                            // set, Firestore sends no further events for this
                                            // listener, and the registration remains in the map
                                            // until removed.
                                            _extContext.dispatchEvent(
                                                    "query:snapshot:event",
                                                    QueryEvent.formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot, ( e == null ) ? null : e.getMessage() )
                                            );
                                        }
                                    }
                            );
                            // The key is the query identifier returned to the caller and passed to
                            // query_removeEventListener.
                            _listenerRegistrations.put( queryIdentifier, registration );
                        }
                        catch ( IllegalArgumentException e )
                        {
                            _extContext.dispatchEvent(
                                    "query:error",
                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                            );
                        }
                        catch ( Exception e )
                        {
                            Logger.d( TAG, "query_addSnapshotListener: option ERROR" );
                            e.printStackTrace();
                            _extContext.dispatchEvent(
                                    "query:error",
                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                            );
                        }
                    }
                }
                catch ( Exception e )
                {
                    Errors.handleException( e );
                    _extContext.dispatchEvent(
                            "query:error",
                            QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() )
                    );
                }
            }
        } );

        return queryIdentifier;
    }


    //
    //  DOCUMENTS
    //
    public String document( String path )
    {
        Logger.d( TAG, "document( %s )", path );

        try
        {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // The path must name a document, such as "users/u1". A collection path such as "users"
            // throws, and the method returns an empty string.
            DocumentReference ref = firestore.document( path );
            if ( ref != null )
            {
                // Reuses an existing handle when the same document path is already registered.
                return identifierForDocument( ref );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public DocumentReference documentByIdentifier( final String identifier )
    {
        Logger.d( TAG, "documentByIdentifier( %s )", identifier );

        try
        {
            // Returns null for an unknown or disposed handle, and every document operation treats
            // that null as "not found".
            return this._documentReferences.get( identifier );
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return null;
    }


    public void document_dispose( final String identifier )
    {
        Logger.d( TAG, "document_dispose( %s )", identifier );

        try
        {
            // Removing the handle makes any later get, set or update posted for it report
            // "Document reference not found".
            this._documentReferences.remove( identifier );

            // The document snapshot listener is keyed by the document handle itself (see
            // document_addEventListener), so it is detached here too. Query listeners, keyed by
            // query identifiers, are unaffected.
            ListenerRegistration registration = this._listenerRegistrations.remove( identifier );
            if ( registration != null )
            {
                registration.remove();
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public String document_collection( final String identifier, String path )
    {
        Logger.d( TAG, "document_collection( %s, %s )", identifier, ( path == null ) ? "null" : path );

        try
        {
            final DocumentReference document = documentByIdentifier( identifier );
            if ( document != null )
            {
                // The path is resolved relative to the document, for example "orders" under
                // "users/u1" gives "users/u1/orders". The result is deduplicated by path like
                // every other collection handle.
                final CollectionReference collection = document.collection( path );
                return identifierForCollection( collection );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public void document_delete( final String identifier )
    {
        Logger.d( TAG, "document_delete( %s )", identifier );

        try
        {
            final DocumentReference document = documentByIdentifier( identifier );
            if ( document != null )
            {
                // The delete Task is not observed, so no event reports success or failure, and the
                // handle stays registered after the document is gone.
                document.delete();
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public String document_getParent( final String identifier )
    {
        Logger.d( TAG, "document_getParent( %s )", identifier );

        try
        {
            final DocumentReference document = documentByIdentifier( identifier );
            if ( document != null )
            {
                // Every document has a parent collection, so for a live handle this always yields
                // a collection handle, either existing or new.
                final CollectionReference collection = document.getParent();
                return identifierForCollection( collection );
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }

        return "";
    }


    public String document_get( final String identifier, final String source )
    {
        Logger.d( TAG, "document_get( %s, %s )", identifier, ( source == null ) ? "null" : source );

        // The caller receives the task identifier now; the snapshot or error arrives later in a
        // get:success or get:error event carrying it.
        final String taskIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final DocumentReference document = documentByIdentifier( identifier );
                    if ( document != null )
                    {
                        // Firestore reports a missing document as a successful read whose snapshot
                        // does not exist, so get:success does not imply the document exists. With
                        // the "cache" source, a document that is not cached fails instead.
                        document.get( sourceFromString( source ) )
                                .addOnSuccessListener( new OnSuccessListener<DocumentSnapshot>()
                                {
                                    @Override
                                    public void onSuccess( DocumentSnapshot snapshot )
                                    {
                                        Logger.d( TAG, "document_get::onSuccess" );
                                        // Both the document handle and the task identifier go into
                                        // the payload so concurrent gets on the same document stay
                                        // distinguishable.
                                        _extContext.dispatchEvent(
                                                "get:success",
                                                DocumentReferenceEvent.formatDocumentSnapshotForEvent( identifier, snapshot, taskIdentifier )
                                        );
                                    }
                                } )
                                .addOnFailureListener( new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure( Exception e )
                                    {
                                        Logger.d( TAG, "document_get::onFailure: %s", e.getLocalizedMessage() );
                                        _extContext.dispatchEvent(
                                                "get:error",
                                                DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier )
                                        );
                                    }
                                } );

                    }
                    else
                    {
                        _extContext.dispatchEvent(
                                "get:error",
                                DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier )
                        );
                    }
                }
                catch ( Exception e ) { Errors.handleException( e ); }
            }
        } );

        return taskIdentifier;
    }


    public String document_set( final String identifier, final Map<String, Object> data, final Map<String, Object> options )
    {
        Logger.d( TAG, "document_set( %s )", identifier );

        final String taskIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final DocumentReference document = documentByIdentifier( identifier );
                    if ( document != null )
                    {
                        // The success and failure listeners are built once and shared by both set
                        // variants below.
                        OnSuccessListener<Void> successListener = new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess( Void aVoid )
                            {
                                Logger.d( TAG, "document_set::onSuccess" );
                                _extContext.dispatchEvent(
                                        "set:success",
                                        DocumentReferenceEvent.formatForEvent( identifier, taskIdentifier )
                                );
                            }
                        };

                        OnFailureListener failureListener = new OnFailureListener()
                        {
                            @Override
                            public void onFailure( Exception e )
                            {
                                Logger.d( TAG, "document_set::onFailure: %s", e.getLocalizedMessage() );
                                _extContext.dispatchEvent(
                                        "set:error",
                                        DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier )
                                );
                            }
                        };

                        // Without options the data replaces the whole document, so fields missing
                        // from data are removed.
                        if ( options == null )
                        {
                            document.set( data ).addOnSuccessListener( successListener ).addOnFailureListener( failureListener );
                        }
                        else
                        {
                            // Non-null options must carry a "type" string. Without it, equals
                            // throws, the outer catch only logs, and no set event is dispatched.
                            String type = ( String ) options.get( "type" );
                            SetOptions setOptions;
                            if ( type.equals( "mergeFields" ) )
                            {
                                // mergeFields writes only the listed fields: with data {a:1, b:2}
                                // and fields ["a"], only a is written and b is ignored.
                                setOptions = SetOptions.mergeFields( ( List<String> ) options.get( "fields" ) );
                            }
                            else
                            {
                                // Any other type, not just "merge", falls through to a full merge,
                                // which writes every key in data and keeps fields that data omits.
                                setOptions = SetOptions.merge();
                            }

                            document.set( data, setOptions ).addOnSuccessListener( successListener ).addOnFailureListener( failureListener );
                        }

                    }
                    else
                    {
                        _extContext.dispatchEvent(
                                "set:error",
                                DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier )
                        );
                    }
                }
                catch ( Exception e ) { Errors.handleException( e ); }
            }
        } );

        return taskIdentifier;
    }


    public String document_update( final String identifier, final Map<String, Object> data )
    {
        Logger.d( TAG, "document_update( %s )", identifier );

        final String taskIdentifier = UUID.randomUUID().toString();

        this._handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final DocumentReference document = documentByIdentifier( identifier );
                    if ( document != null )
                    {
                        // Unlike set, update fails when the document does not exist, and that
                        // failure arrives as an update:error event.
                        document.update( data )
                                .addOnSuccessListener( new OnSuccessListener<Void>()
                                {
                                    @Override
                                    public void onSuccess( Void aVoid )
                                    {
                                        Logger.d( TAG, "document_update::onSuccess" );
                                        // A successful write has no result value, so the payload
                                        // carries only the document handle and task identifier.
                                        _extContext.dispatchEvent(
                                                "update:success",
                                                DocumentReferenceEvent.formatForEvent( identifier, taskIdentifier )
                                        );
                                    }
                                } )
                                .addOnFailureListener( new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure( Exception e )
                                    {
                                        Logger.d( TAG, "document_update::onFailure: %s", e.getLocalizedMessage() );
                                        _extContext.dispatchEvent(
                                                "update:error",
                                                DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier )
                                        );
                                    }
                                } );

                    }
                    else
                    {
                        _extContext.dispatchEvent(
                                "update:error",
                                DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier )
                        );
                    }
                }
                catch ( Exception e ) { Errors.handleException( e ); }
            }
        } );


        return taskIdentifier;
    }


    public void document_addEventListener( final String identifier, final String eventName, final int metadataChanges )
    {
        Logger.d( TAG, "document_addEventListener( %s, %s, %d )", identifier, eventName, metadataChanges );

        try
        {
            final DocumentReference document = documentByIdentifier( identifier );
            if ( document != null )
            {
                if ( eventName.equals( "snapshot:event" ) )
                {
                    // At most one snapshot listener exists per document handle. A second call is
                    // ignored even if it asks for a different metadataChanges value, so the
                    // listener must be removed first to change it.
                    if ( !this._listenerRegistrations.containsKey( identifier ) )
                    {
                        // As with queries, a metadataChanges value of 0 excludes metadata-only
                        // events and any other value includes them.
                        ListenerRegistration registration =
                                document.addSnapshotListener(
                                        ( metadataChanges == 0 ) ? MetadataChanges.EXCLUDE : MetadataChanges.INCLUDE,
                                        new EventListener<DocumentSnapshot>()
                                        {
                                            @Override
                                            public void onEvent( DocumentSnapshot snapshot, FirebaseFirestoreException e )
                                            {
                                                // An empty task identifier is passed because this
                                                // stream is not tied to a single call. On an error
                                                // the snapshot is null and the message is set.
                                                _extContext.dispatchEvent(
                                                        "snapshot:event",
                                                        DocumentReferenceEvent.formatDocumentSnapshotForEvent( identifier, snapshot, "", ( e == null ) ? null : e.getMessage() )
                                                );
                                            }
                                        }
                                );
                        // The document handle itself is the registration key, which is why
                        // document_dispose and document_removeEventListener can find it without a
                        // separate listener identifier.
                        this._listenerRegistrations.put( identifier, registration );
                    }
                }
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    public void document_removeEventListener( final String identifier, final String eventName )
    {
        Logger.d( TAG, "document_removeEventListener( %s, %s )", identifier, eventName );

        try
        {
            if ( eventName.equals( "snapshot:event" ) )
            {
                // Only "snapshot:event" removes anything. The map entry is removed first, so
                // calling this again does nothing.
                ListenerRegistration registration = this._listenerRegistrations.remove( identifier );
                if ( registration != null )
                {
                    registration.remove();
                }
            }
        }
        catch ( Exception e ) { Errors.handleException( e ); }
    }


    //
    //  HELPERS
    //
    private String identifierForCollection( CollectionReference collection )
    {
        // A null collection yields an empty string, the same value callers treat as failure.
        if ( collection != null )
        {
            // Try to find a matching reference in our collection of references
            String identifier = null;
            // Scans every entry and compares full paths, so each lookup costs time proportional to
            // the number of registered collections. Because this is the only place that adds
            // collections, each path has at most one entry.
            for ( Map.Entry<String, CollectionReference> entry : this._collectionReferences.entrySet() )
            {
                if ( entry.getValue().getPath().equals( collection.getPath() ) )
                {
                    identifier = entry.getKey();
                }
            }

            // Create a new reference
            if ( identifier == null )
            {
                // A new path gets a fresh random UUID, so handles never reveal the path they stand
                // for.
                identifier = UUID.randomUUID().toString();
                Logger.d( TAG, "identifierForCollection: new reference: %s", identifier );
                this._collectionReferences.put( identifier, collection );
            }
            else
            {
                Logger.d( TAG, "identifierForCollection: existing reference: %s", identifier );
            }

            return identifier;
        }

        return "";
    }



    public String identifierForDocument( DocumentReference document )
    {
        // Works like identifierForCollection but over the document map. Documents added by
        // collection_add skip this method, so this scan may also meet handles it did not create.
        if ( document != null )
        {
            // Try to find a matching reference in our collection of references
            String identifier = null;
            // There is no break, so if several entries share a path, the key seen last in map
            // iteration order is returned.
            for ( Map.Entry<String, DocumentReference> entry : this._documentReferences.entrySet() )
            {
                if ( entry.getValue().getPath().equals( document.getPath() ) )
                {
                    identifier = entry.getKey();
                }
            }

            // Create a new reference
            if ( identifier == null )
            {
                identifier = UUID.randomUUID().toString();
                Logger.d( TAG, "identifierForDocument: new reference: %s", identifier );
                this._documentReferences.put( identifier, document );
            }
            else
            {
                Logger.d( TAG, "identifierForDocument: existing reference: %s", identifier );
            }

            return identifier;
        }

        return "";
    }


    public static Source sourceFromString( String source )
    {
        // Matching is exact and case-sensitive. "server" selects SERVER and "cache" selects CACHE,
        // while null, "default" or any other string, such as "Server", leaves DEFAULT.
        Source s = Source.DEFAULT;
        if ( source != null )
        {
            if ( source.equals( "server" ) )
                s = Source.SERVER;
            if ( source.equals( "cache" ) )
                s = Source.CACHE;
        }
        return s;
    }


    private Query generateQueryFromCollection( CollectionReference collection, Map<String, Object> options )
    {
        // A CollectionReference is itself a Query, so with no options the query reads the whole
        // collection.
        Query query = collection;
        if ( options != null )
        {
            // Options are expected as {"options": [ {...}, ... ]}. Each entry's "type" selects a
            // builder call, and the calls are chained in list order.
            if ( options.containsKey( "options" ) )
            {
                List<Object> optionArray = ( ( List<Object> ) options.get( "options" ) );
                Logger.d( TAG, "generateQueryFromCollection: has %d options", optionArray.size() );
                // For example, [{type:"whereEqualTo", field:"city", value:"Paris"},
                // {type:"orderBy", field:"age", direction:1}, {type:"limit", limit:10}] becomes
                // collection.whereEqualTo("city","Paris").orderBy("age", DESCENDING).limit(10).
                for ( Object object : optionArray )
                {
                    // Only HashMap instances are applied; any other Map implementation or value is
                    // logged and skipped. An entry with an unknown type is skipped without any
                    // log.
                    if ( object instanceof HashMap )
                    {
                        HashMap<String, Object> option = ( HashMap<String, Object> ) object;
                        final String type = ( String ) option.get( "type" );
                        Logger.d( TAG, "generateQueryFromCollection: option: %s :: %s", type, JSONUtils.toJsonValue( object ).toString() );
                        if ( "limit".equals( type ) )
                        {
                            int value;
                            // The (int) cast unboxes only an Integer. A Long or Double limit
                            // throws ClassCastException, which query_query and
                            // query_addSnapshotListener send as a "query:error" event.
                            Logger.d( TAG, "generateQueryFromCollection: option: %s( %d )", type, ( value = ( int ) option.get( "limit" ) ) );
                            query = query.limit( value );
                        }
                        else if ( "orderBy".equals( type ) )
                        {
                            int direction;
                            // As with limit, the (int) cast accepts only an Integer direction; any
                            // other numeric type throws ClassCastException.
                            Logger.d( TAG, "generateQueryFromCollection: option: %s( %s, %d )", type, option.get( "field" ), ( direction = ( int ) option.get( "direction" ) ) );
                            // A direction of 0 means ascending, and any other integer means
                            // descending.
                            query = query.orderBy( ( String ) option.get( "field" ), ( direction == 0 ) ? Query.Direction.ASCENDING : Query.Direction.DESCENDING );
                        }
                        else if ( "whereEqualTo".equals( type ) )
                        {
                            // The value is passed through unchanged, so its Java type decides
                            // which stored values match; a Long 1 and a Double 1.0 are distinct
                            // objects here.
                            query = query.whereEqualTo(
                                    ( String ) option.get( "field" ),
                                    option.get( "value" )
                            );
                        }
                        else if ( "whereGreaterThan".equals( type ) )
                        {
                            query = query.whereGreaterThan(
                                    ( String ) option.get( "field" ),
                                    option.get( "value" )
                            );
                        }
                        else if ( "whereGreaterThanOrEqualTo".equals( type ) )
                        {
                            query = query.whereGreaterThanOrEqualTo(
                                    ( String ) option.get( "field" ),
                                    option.get( "value" )
                            );
                        }
                        else if ( "whereLessThan".equals( type ) )
                        {
                            query = query.whereLessThan(
                                    ( String ) option.get( "field" ),
                                    option.get( "value" )
                            );
                        }
                        else if ( "whereLessThanOrEqualTo".equals( type ) )
                        {
                            query = query.whereLessThanOrEqualTo(
                                    ( String ) option.get( "field" ),
                                    option.get( "value" )
                            );
                        }
                        else if ( "endAt".equals( type ) )
                        {
                            // Cursor values match the preceding orderBy clauses by position. After
                            // orderBy("age") and orderBy("name"), fieldValues [30, "Ann"] gives
                            // endAt(30, "Ann").
                            List<Object> objects = ( List<Object> ) option.get( "fieldValues" );
                            // The list is copied into an array because the cursor methods take
                            // varargs. A missing fieldValues entry makes objects null and throws
                            // here.
                            Object[] values = objects.toArray( new Object[ objects.size() ] );
                            Logger.d( TAG, "generateQueryFromCollection: option: %s [%d] [%d]", type, objects.size(), values.length );
                            query = query.endAt( values );
                        }
                        else if ( "endBefore".equals( type ) )
                        {
                            List<Object> objects = ( List<Object> ) option.get( "fieldValues" );
                            Object[] values = objects.toArray( new Object[ objects.size() ] );
                            // endBefore excludes the cursor position, while endAt includes it.
                            query = query.endBefore( values );
                        }
                        else if ( "startAt".equals( type ) )
                        {
                            List<Object> objects = ( List<Object> ) option.get( "fieldValues" );
                            Object[] values = objects.toArray( new Object[ objects.size() ] );
                            // startAt includes the cursor position; startAfter, below, excludes
                            // it.
                            query = query.startAt( values );
                        }
                        else if ( "startAfter".equals( type ) )
                        {
                            List<Object> objects = ( List<Object> ) option.get( "fieldValues" );
                            Object[] values = objects.toArray( new Object[ objects.size() ] );
                            query = query.startAfter( values );
                        }
                    }
                    else
                    {
                        // The entry is skipped and query building continues with the remaining
                        // options.
                        Logger.d( TAG, "generateQueryFromCollection: NOT AN OPTION OBJECT?" );
                    }
                }
            }
        }

        return query;
    }


    //
    //  TRANSACTIONS
    //
    public TransactionController transactions()
    {
        // The controller is created on first use and the same instance is returned afterwards, so
        // its state lives as long as this controller.
        if ( this._transactions == null )
        {
            this._transactions = new TransactionController( this._extContext );
        }
        return this._transactions;
    }



    //
    //  BATCHES
    //
    public WriteBatchController batches()
    {
        if ( this._batches == null )
        {
            // Created lazily like the transaction controller, and it receives the same extension
            // context for dispatching its events.
            this._batches = new WriteBatchController( this._extContext );
        }
        return this._batches;
    }



    //
    //  STATE
    //
    public boolean isSupported()
    {
        // Always true; nothing is checked at run time.
        return true;
    }



    /**
     * Returns a constant string; the value is not read from the Firestore library at run time.
     */
    public String version() { return "25.0.0"; }



    /**
     * Each asynchronous result reaches the caller through this context's dispatchEvent.
     */
    private IExtensionContext _extContext;
    /**
     * Maps collection handles to references. Every entry is added by identifierForCollection,
     * which keeps one handle per path.
     */
    private Map<String, CollectionReference> _collectionReferences;
    /**
     * Maps document handles to references. Entries come from identifierForDocument and from
     * successful collection_add calls.
     */
    private Map<String, DocumentReference> _documentReferences;
    /**
     * Shared by two kinds of listener: query listeners keyed by their query identifier, and
     * document listeners keyed by their document handle. Both kinds of key are random UUIDs.
     */
    private Map<String, ListenerRegistration> _listenerRegistrations;

    /**
     * Runs every asynchronous task in the order it was posted, on the thread that constructed this
     * controller.
     */
    private Handler _handler;

    /**
     * Null until transactions() is first called.
     */
    private TransactionController _transactions;
    /**
     * Null until batches() is first called.
     */
    private WriteBatchController _batches;


}
