/*
 * Drives the Firestore controller straight from Java, without the AIR functions: a collection add
 * and a limited query, a document set and get, then a transaction that updates and reads a
 * document before it finishes. Each controller call reports its outcome later as a status event,
 * so every call is followed by await() on the event code it should produce. The controller is
 * built on the test thread, which Robolectric gives a main Looper.
 */
package com.elsarix.examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.FirestoreExtension;
import com.elsarix.extension.firebase.firestore.controller.FirestoreController;
import com.elsarix.extension.firebase.firestore.controller.transactions.TransactionController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A Java caller of the Firestore controller; each event it sends is printed as the stand-in
 * runtime's "StatusEvent" line.
 * Run: mvn -q test -Dtest=FirestoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class FirestoreExample
{
    /**
     * For each event code, how many events await() has already taken, so a second await on a code
     * waits for a new event instead of matching the old one.
     */
    private final Map<String, Integer> awaited = new HashMap<String, Integer>();

    /** Runs the main thread until one more event with this code has come. */
    private void await(String code) throws InterruptedException
    {
        int seen = awaited.getOrDefault(code, 0);
        // Polls at most 500 times, 10 ms apart, so the wait is about five seconds plus idling
        // time.
        for (int i = 0; count(code) == seen; i++)
        {
            if (i == 500)
                throw new AssertionError("no " + code + " event");
            // Runs the work queued on the main Looper, so callbacks posted there can dispatch
            // their events.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Claims one event only; if two arrived meanwhile, the next await on this code returns
        // without waiting.
        awaited.put(code, seen + 1);
    }

    private static int count(String code)
    {
        int count = 0;
        // The space after the code stops a code from matching a longer code that starts with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FREContext"))
            if (item.msg.startsWith("StatusEvent code=" + code + " "))
                count++;
        return count;
    }

    private static Map<String, Object> map(String key, Object value)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        FirestoreController controller = ((FirestoreContext) new FirestoreExtension().createContext("")).controller();

        String cities = controller.collection("cities");
        controller.collection_add(cities, map("population", 700000.0));
        await("add:success");
        // The limit is passed as a one-element list under "options", so the query returns at most
        // one document.
        Map<String, Object> limit = map("type", "limit");
        limit.put("limit", 1);
        controller.query_query(cities, "server", map("options", Arrays.asList(limit)));
        await("query:success");

        String oslo = controller.document("cities/oslo");
        // Null options overwrite the whole document.
        controller.document_set(oslo, map("population", 710000.0), null);
        await("set:success");
        controller.document_get(oslo, "server");
        await("get:success");

        TransactionController transactions = controller.transactions();
        // The transaction tasks use the static current transaction, so reads and writes are issued
        // only after transaction:apply arrives.
        transactions.runTransaction();
        await("transaction:apply");
        transactions.update(controller.documentByIdentifier(oslo), map("population", 720000.0));
        transactions.getDocument(controller.documentByIdentifier(oslo));
        await("transaction:get:success");
        // finish() commits the update and leads to transaction:success.
        transactions.finish();
        await("transaction:success");
        // This read comes after the commit, with a null source.
        controller.document_get(oslo, null);
        await("get:success");
    }
}
