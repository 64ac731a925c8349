/*
 * Formats a transaction failure as {code, error}; after an abort, the tests see code -1 with
 * "Transaction was aborted".
 */
package com.elsarix.extension.firebase.firestore.events;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransactionEvent
{

    public static String formatForErrorEvent( int code, String message )
    {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put( "code", code );
        event.put( "error", message );
        return new JSONObject( event ).toString();
    }

}
