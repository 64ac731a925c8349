/*
 * Checks that ObjectTypeUtils.valueFromValueWithProperties turns tagged values into plain Java
 * maps, lists, doubles and booleans, for both JSONObject and FREObject input. Each tagged value
 * carries a type, a value, and parallel keys and values lists. A member typed Date inside an
 * Object is expected to be dropped. A Date at the top level, or an object read as the wrong type,
 * is expected to throw "Invalid Type". The FREObject case builds its input with the tagged and
 * array helpers.
 */
package com.elsarix.extension.firebase.firestore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectTypeUtilsTest
{
    @Test
    public void taggedJsonBecomesJavaValues() throws Exception
    {
        // org.json's parser accepts the unquoted names and single quotes. Keys pair with values by
        // position: n gets int 3, ok gets true, tags gets an Array holding one String, and bad
        // gets a Date.
        JSONObject tagged = new JSONObject("{type:'Object', keys:['n','ok','tags','bad'], values:["
                + "{type:'int', value:3, keys:[], values:[]},"
                + "{type:'Boolean', value:true, keys:[], values:[]},"
                + "{type:'Array', keys:[], values:[{type:'String', value:'a', keys:[], values:[]}]},"
                + "{type:'Date', keys:[], values:[]}]}");
        // The int 3 is expected back as the Double 3.0, and "bad" is expected to be missing rather
        // than failing the whole call. Map.of equality ignores entry order.
        assertEquals(Map.of("ok", true, "n", 3.0, "tags", List.of("a")), ObjectTypeUtils.valueFromValueWithProperties(tagged));
        // The cast selects the JSONObject overload, and a null input is expected to give null
        // rather than throw.
        assertNull(ObjectTypeUtils.valueFromValueWithProperties((JSONObject) null));
        try
        {
            ObjectTypeUtils.valueFromValueWithProperties(new JSONObject("{type:'Date', keys:[], values:[]}"));
            // fail() throws an AssertionError, which is not an Exception, so the catch below
            // cannot hide a call that returned normally.
            fail();
        }
        catch (Exception e)
        {
            assertEquals("Invalid Type", e.getMessage());
        }
    }

    /**
     * Sets the four properties the converter reads from an FREObject; value may be null, as in the
     * String element below.
     */
    private static FREObject tagged(String type, FREObject value, FREArray keys, FREArray values)
    {
        FREObject object = FREObject.newObject("Object", null);
        object.setProperty("type", FREObject.newObject(type));
        object.setProperty("value", value);
        object.setProperty("keys", keys);
        object.setProperty("values", values);
        return object;
    }

    /**
     * Starts at length 0 and relies on setObjectAt growing the array, as FREArray.setObjectAt does
     * here by padding with nulls.
     */
    private static FREArray array(FREObject... items)
    {
        FREArray array = FREArray.newArray(0);
        for (int i = 0; i < items.length; i++)
            array.setObjectAt(i, items[i]);
        return array;
    }

    @Test
    public void taggedFreObjectsBecomeJavaValues() throws Exception
    {
        // The Array's own value is ignored. Its String element has a null value and is expected to
        // be dropped, leaving only 1.5 in the list.
        FREObject list = tagged("Array", FREObject.newObject(""), array(), array(
                tagged("Number", FREObject.newObject(1.5), array(), array()),
                tagged("String", null, array(), array())));
        // Keys line up by index with values: list to the Array above, bad to a Date, ok to Boolean
        // false.
        FREObject object = tagged("Object", FREObject.newObject(""), array(FREObject.newObject("list"), FREObject.newObject("bad"), FREObject.newObject("ok")), array(
                list,
                tagged("Date", FREObject.newObject(""), array(), array()),
                tagged("Boolean", FREObject.newObject(false), array(), array())));
        assertEquals(Map.of("ok", false, "list", List.of(1.5)), ObjectTypeUtils.valueFromValueWithProperties(object));
        try
        {
            // A plain string object asked for as an Array is expected to be rejected with the same
            // "Invalid Type" message.
            ObjectTypeUtils.getObjectByType(FREObject.newObject(""), "Array");
            fail();
        }
        catch (Exception e)
        {
            assertEquals("Invalid Type", e.getMessage());
        }
    }
}
