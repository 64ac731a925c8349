/*
 * Converts typed value descriptions, given either as JSON objects or as native FREObjects, into
 * Java values: Double, Boolean, String, ArrayList or HashMap. Each description names a type, and
 * containers carry parallel keys and values arrays whose elements are descriptions themselves, so
 * valueFromValueWithProperties and getObjectByType recurse into each other.
 */
package com.elsarix.extension.firebase.firestore.utils;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectTypeUtils
{
    
    public static final String TAG = "ObjectTypeUtils";
    
    
    /**
     * Returns null for a null description; a missing type, keys or values entry makes the JSON
     * getters throw, so even scalars must carry all three.
     */
    public static Object valueFromValueWithProperties( JSONObject object )
            throws Exception
    {
        Object v = null;
        if ( object != null )
        {
            String t        = object.getString( "type" );
            JSONArray keys  = object.getJSONArray( "keys" );
            JSONArray val   = object.getJSONArray( "values" );
            v               = getObjectByType( object, t, keys, val );
        }
        return v;
    }
    
    
    
    
    /**
     * Scalars come from the description's own "value" entry; for example {type:"uint", value:3}
     * yields the Double 3.0, since all three numeric names map to a double.
     */
    public static Object getObjectByType( JSONObject object, String t, JSONArray keys, JSONArray val )
            throws Exception
    {
        Object v;
        if ( object == null )
        {
            v = null;
        }
        else if ( "Number".equals( t ) || "int".equals( t ) || "uint".equals( t ) )
        {
            v = object.getDouble( "value" );
        }
        else if ( "Boolean".equals( t ) )
        {
            v = object.getBoolean( "value" );
        }
        else if ( "String".equals( t ) )
        {
            v = object.getString( "value" );
        }
        else if ( "Array".equals( t ) && val != null )
        {
            v = new ArrayList<Object>();
            // Elements that convert to null are dropped, so the list can be shorter than values; a
            // failing element aborts the whole array, unlike the Object case.
            for ( int i=0; i<val.length(); i++ )
            {
                Object o = valueFromValueWithProperties( val.getJSONObject( i ) );
                if ( o != null )
                    ((List<Object>) v).add( o );
            }
        }
        else if ( "Object".equals( t ) && keys != null && val != null )
        {
            v = new HashMap<String,Object>();
            // Key i is paired with values element i; a failure, for instance values being shorter
            // than keys, leaves out only that entry.
            for ( int i=0; i<keys.length(); i++ )
            {
                try
                {
                    Object o = valueFromValueWithProperties( val.getJSONObject( i ) );
                    if ( o != null )
                        ((Map<String,Object>) v).put( keys.getString( i ), o );
                }
                catch ( Exception e )
                {
                    // entries that fail to convert are skipped
                }
            }
        }
        else
        {
            // Reached for unknown type names, and for Array or Object when the arrays they need
            // are null.
            throw( new Exception( "Invalid Type") );
        }
        return v;
    }
    
    
    //
    //  FREObject
    //
    
    
    public static Object valueFromValueWithProperties( FREObject object )
            throws Exception
    {
        Object v = null;
        if ( object != null )
        {
            String t        = object.getProperty( "type" ).getAsString();
            String[] keys   = FREUtils.GetObjectAsArrayOfStrings( (FREArray) object.getProperty( "keys" ) );
            FREArray val    = (FREArray) object.getProperty( "values" );
            // Unlike the JSON variant, the "value" property is what gets converted, so a null
            // value property yields null for every type, containers included.
            v               = getObjectByType( object.getProperty( "value" ), t, keys, val );
        }
        return v;
    }
    
    
    
    
    /**
     * Only suits scalar types: with no keys or values, Array and Object fall through to the
     * Invalid Type exception.
     */
    public static Object getObjectByType( FREObject object, String t )
            throws Exception
    {
        return getObjectByType( object, t, null, null );
    }
    
    
    
    
    public static Object getObjectByType( FREObject object, String t, String[] keys, FREArray val )
            throws Exception
    {
        Object v;
        if ( object == null )
        {
            v = null;
        }
        else if ( "Number".equals( t ) || "int".equals( t ) || "uint".equals( t ) )
        {
            v = object.getAsDouble();
        }
        else if ( "Boolean".equals( t ) )
        {
            v = object.getAsBool();
        }
        else if ( "String".equals( t ) )
        {
            v = object.getAsString();
        }
        else if ( "Array".equals( t ) && val != null )
        {
            v = new ArrayList<Object>();
            // Null elements are dropped, and a failing element propagates out of the whole
            // conversion.
            for ( int i=0; i<val.getLength(); i++ )
            {
                Object o = valueFromValueWithProperties( val.getObjectAt( i ) );
                if ( o != null )
                    ((List<Object>) v).add( o );
            }
        }
        else if ( "Object".equals( t ) && keys != null && val != null )
        {
            v = new HashMap<String,Object>();
            // Key i is paired with values element i; an entry that fails to convert is left out
            // while the rest continue.
            for ( int i=0; i<keys.length; i++ )
            {
                try
                {
                  Object o = valueFromValueWithProperties( val.getObjectAt( i ) );
                  if ( o != null )
                      ((Map<String,Object>) v).put( keys[i], o );
                }
                catch ( Exception e )
                {
                    // entries that fail to convert are skipped
                }
            }
        }
        else
        {
            throw( new Exception( "Invalid Type") );
        }
        return v;
    }
    
}
