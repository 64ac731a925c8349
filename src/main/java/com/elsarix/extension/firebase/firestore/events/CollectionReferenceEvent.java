/*
 * Builds the JSON payloads for collection events: one naming the collection, the new document and
 * the task, and an error payload in the document reference format.
 */
package com.elsarix.extension.firebase.firestore.events;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectionReferenceEvent
{

    public static String formatDocumentReferenceForEvent( String identifier, String documentIdentifier, String taskIdentifier )
    {
        Map<String, Object> event = new HashMap<String, Object>();
        // org.json leaves a key out when its value is null, so a null documentIdentifier is simply
        // absent.
        event.put( "identifier", identifier );
        event.put( "documentIdentifier", documentIdentifier );
        event.put( "taskIdentifier", taskIdentifier );
        return new JSONObject( event ).toString();
    }


    public static String formatErrorForEvent( String identifier, String error, String taskIdentifier )
    {
        // Delegates, so collection and document errors share one shape: identifier, taskIdentifier
        // and error.
        return DocumentReferenceEvent.formatErrorForEvent( identifier, error, taskIdentifier );
    }

}
