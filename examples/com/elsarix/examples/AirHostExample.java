/*
 * Plays the AIR runtime against two extensions under Robolectric. Each extension class is built by
 * name, initialised and asked for a context, and that context's functions are looked up by name
 * and called with the same two arguments. The activity wrapper gets an activity before any
 * extension loads. The on-device conversion context is called first and then handed an activity
 * result and a pause; the Firestore context follows. Both contexts are disposed at the end.
 */
package com.elsarix.examples;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The AIR runtime's part: it loads each extension from its class, creates its context, calls its
 * functions by name and hands the activity's callbacks to the wrapper.
 * Run: mvn -q test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
    /**
     * The same two string arguments go to every function call below, whatever each function reads.
     */
    private static final FREObject[] ARGS = { FREObject.newObject("id"), FREObject.newObject("path") };

    /**
     * Builds the extension with its no-argument constructor and calls initialize() before
     * createContext(""); Firestore's createContext ignores the type it is given.
     */
    private static FREContext load(String extensionClass) throws Exception
    {
        FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        extension.initialize();
        return extension.createContext("");
    }

    @Test
    public void run() throws Exception
    {
        // Sends android.util.Log output to standard out, including the status event lines the
        // contexts log.
        ShadowLog.stream = System.out;
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // setup() takes the activity through create, start and resume before it is handed to the
        // wrapper.
        wrapper.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        FREContext conversion = load("com.elsarix.extension.firebase.ondeviceconversion.OndeviceconversionExtension");
        // A name missing from getFunctions() makes get() return null, and the call then fails with
        // a NullPointerException.
        System.out.println("isSupported: " + conversion.getFunctions().get("isSupported").call(conversion, ARGS).getAsBool());
        System.out.println("version: " + conversion.getFunctions().get("version").call(conversion, ARGS).getAsString());
        System.out.println("implementation: " + conversion.getFunctions().get("implementation").call(conversion, ARGS).getAsString());
        // Request code 1, RESULT_OK and no data.
        wrapper.dispatchActivityResult(1, Activity.RESULT_OK, null);
        wrapper.dispatchActivityStateChanged(AndroidActivityWrapper.ActivityState.PAUSED);
        System.out.println("delivered an activity result and a state change");

        // Behind the licence check, which this build does not pass, each function answers "".
        FREContext firestore = load("com.elsarix.extension.firebase.firestore.FirestoreExtension");
        // These five names are exactly the keys FirestoreContext.getFunctions() returns.
        for (String name : new String[] { "collection_getPath", "document_getId", "document_getPath", "document_collection", "transaction_getDocument" })
        {
            System.out.println(name + ": \"" + firestore.getFunctions().get(name).call(firestore, ARGS).getAsString() + "\"");
        }
        // FirestoreContext.dispose() only drops its controller; Firestore.context stays set
        // because the extension itself is never disposed here.
        conversion.dispose();
        firestore.dispose();
    }
}
