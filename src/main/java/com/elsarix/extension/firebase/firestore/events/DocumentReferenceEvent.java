/*
 * Builds the JSON strings sent with document events. Each public format method funnels into the
 * four-argument formatDocumentSnapshotForEvent and passes null for the parts it lacks, which are
 * then left out. A plain reference event therefore carries only identifier and taskIdentifier, an
 * error event adds error, and a snapshot event adds the snapshot. formatSnapshot is also used by
 * QueryEvent for each document of a query result.
 */
package com.elsarix.extension.firebase.firestore.events;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DocumentReferenceEvent
{

    /**
     * For events that report only which document and task they concern.
     */
    public static String formatForEvent( String identifier, String taskIdentifier )
    {
        return formatErrorForEvent( identifier, null, taskIdentifier );
    }


    /**
     * A null error is left out.
     */
    public static String formatErrorForEvent( String identifier, String error, String taskIdentifier )
    {
        return formatDocumentSnapshotForEvent( identifier, null, taskIdentifier, error );
    }


    public static String formatDocumentSnapshotForEvent( String identifier, DocumentSnapshot snapshot, String taskIdentifier )
    {
        return formatDocumentSnapshotForEvent( identifier, snapshot, taskIdentifier, null );
    }


    /**
     * A null snapshot, as a listener's error brings, and a null error are left out.
     */
    public static String formatDocumentSnapshotForEvent( String identifier, DocumentSnapshot snapshot, String taskIdentifier, String error )
    {
        Map<String, Object> event = new HashMap<String, Object>();
        // Put without a check; a null value is still dropped by JSONObject, like the checked
        // fields below.
        event.put( "identifier", identifier );
        event.put( "taskIdentifier", taskIdentifier );
        if ( snapshot != null )
            event.put( "snapshot", formatSnapshot( snapshot ) );
        if ( error != null )
            event.put( "error", error );
        return new JSONObject( event ).toString();
    }


    /**
     * The snapshot as {"id", "path", "exists", "data"}.
     */
    public static Map<String, Object> formatSnapshot( DocumentSnapshot snapshot )
    {
        Map<String, Object> object = new HashMap<String, Object>();
        object.put( "id", snapshot.getId() );
        object.put( "path", snapshot.getReference().getPath() );
        object.put( "exists", snapshot.exists() );
        // getData() is null for a document that does not exist, so "data" is then missing and
        // "exists" is false; nested maps and lists are wrapped by JSONObject.
        object.put( "data", snapshot.getData() );
        return object;
    }

}
