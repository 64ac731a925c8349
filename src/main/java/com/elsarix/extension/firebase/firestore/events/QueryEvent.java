/*
 * Builds the JSON strings for query results and query errors, both through the four-argument
 * formatQuerySnapshotForEvent. A result carries the identifier, the query identifier and the
 * documents, each formatted by DocumentReferenceEvent.formatSnapshot. An error carries the message
 * in place of the documents.
 */
package com.elsarix.extension.firebase.firestore.events;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryEvent
{

    public static String formatQuerySnapshotForEvent( String identifier, String queryIdentifier, QuerySnapshot snapshot )
    {
        return formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot, null );
    }


    /**
     * The snapshot's documents in the query's order. A null snapshot, as a listener's error brings,
     * and a null error are left out.
     */
    public static String formatQuerySnapshotForEvent( String identifier, String queryIdentifier, QuerySnapshot snapshot, String error )
    {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put( "identifier", identifier );
        // The test matches this against the identifier query_query returned.
        event.put( "queryIdentifier", queryIdentifier );
        if ( snapshot != null )
        {
            List<Object> documents = new ArrayList<Object>();
            // An empty result still gives an empty "documents" array, so the key is present
            // whenever a snapshot is.
            for ( DocumentSnapshot document : snapshot.getDocuments() )
                documents.add( DocumentReferenceEvent.formatSnapshot( document ) );
            event.put( "documents", documents );
        }
        if ( error != null )
            event.put( "error", error );
        return new JSONObject( event ).toString();
    }


    public static String formatErrorForEvent( String identifier, String queryIdentifier, String error )
    {
        return formatQuerySnapshotForEvent( identifier, queryIdentifier, null, error );
    }

}
