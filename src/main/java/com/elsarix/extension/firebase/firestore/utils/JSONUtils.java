package com.elsarix.extension.firebase.firestore.utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtils
{

    /**
     * Maps become JSONObjects and Lists JSONArrays, nested; other values stay as they are.
     */
    public static Object toJsonValue( Object value )
    {
        if ( value instanceof Map || value instanceof List )
        {
            return JSONObject.wrap( value );
        }
        return value;
    }

}
