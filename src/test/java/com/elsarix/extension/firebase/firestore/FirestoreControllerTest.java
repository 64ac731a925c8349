/*
 * Exercises the Firestore controller end to end under Robolectric: collections, documents, queries
 * and their listeners, transactions, settings, network switching and logging. The field
 * initialisers give each test a fresh extension, context and controller, and @After disposes the
 * extension so Firestore.context is cleared. AIR functions are called through getFunctions() with
 * string arguments, and controller methods are called directly. Outcomes are read back from
 * StatusEvent log lines under the FREContext tag, whose level text is the JSON payload. Tests that
 * need real answers from the functions set context.v to true first.
 */
package com.elsarix.extension.firebase.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.controller.FirestoreController;
import com.elsarix.extension.firebase.firestore.controller.transactions.TransactionController;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirestoreControllerTest
{
    private final FirestoreExtension extension = new FirestoreExtension();
    private final FirestoreContext context = (FirestoreContext) extension.createContext("");
    /**
     * Built in this order: the context must exist before controller() creates the controller on
     * the test thread's Looper.
     */
    private final FirestoreController controller = context.controller();
    /**
     * One entry per event await() has returned; how often a code appears here is the index of that
     * code's next event.
     */
    private final List<String> consumed = new ArrayList<String>();

    @After
    public void disposeContext()
    {
        // Clears Firestore.context only; the context's own dispose() is not called.
        extension.dispose();
    }

    /**
     * Wraps each string as an FREObject and calls the function as the runtime would.
     */
    private String call(String function, String... args)
    {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
            objects[i] = FREObject.newObject(args[i]);
        return context.getFunctions().get(function).call(context, objects).getAsString();
    }

    private List<String> events(String code)
    {
        List<String> levels = new ArrayList<String>();
        // The payload follows " level=", which is 7 characters long. For example, "StatusEvent
        // code=get:success level={…}" gives "{…}". Matching on " level=" also keeps one code from
        // matching a longer one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FREContext"))
            if (item.msg.startsWith("StatusEvent code=" + code + " level="))
                levels.add(item.msg.substring(item.msg.indexOf(" level=") + 7));
        return levels;
    }

    /** The next event with this code that no earlier call took, waiting for the threads that send it. */
    private JSONObject await(String code) throws Exception
    {
        // Both steps are needed because events come from main-Looper callbacks and from AsyncTask
        // threads; the wait is at most 500 rounds of 10 ms.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> levels = events(code);
            int taken = 0;
            for (String c : consumed)
                if (c.equals(code))
                    taken++;
            if (levels.size() > taken)
            {
                consumed.add(code);
                String level = levels.get(taken);
                // An empty level parses as an empty object, so events sent without a message can
                // still be awaited.
                return new JSONObject(level.isEmpty() ? "{}" : level);
            }
            Thread.sleep(10);
        }
        // fail throws, so the return after it exists only for Java's definite-return rule.
        fail("no " + code + " event");
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Waits for set:success, so later steps see the write.
     */
    private JSONObject set(String path, Map<String, Object> data, Map<String, Object> options) throws Exception
    {
        controller.document_set(controller.document(path), data, options);
        return await("set:success");
    }

    private JSONObject get(String identifier) throws Exception
    {
        controller.document_get(identifier, null);
        return await("get:success").getJSONObject("snapshot");
    }

    /** The snapshot's data, by key. */
    private static String data(JSONObject snapshot) throws Exception
    {
        JSONObject data = snapshot.getJSONObject("data");
        // Sorting by key makes the text stable. Numbers come back from JSON, so 9.0 written by a
        // test shows as 9, as in {a=9, b=3, c=4, d=5}.
        Map<String, Object> sorted = new TreeMap<String, Object>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            sorted.put(key, data.get(key));
        }
        return sorted.toString();
    }

    /**
     * Ids in the order of the "documents" array, which follows the query's order.
     */
    private static List<String> ids(JSONObject event) throws Exception
    {
        List<String> ids = new ArrayList<String>();
        JSONArray documents = event.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++)
            ids.add(documents.getJSONObject(i).getString("id"));
        return ids;
    }

    /**
     * Without context.v set, each of the five functions answers "", even for valid identifiers.
     */
    @Test
    public void createContextGivesTheFiveFunctionsWhichAnswerEmptyBehindTheLicenceCheck()
    {
        assertEquals(context, Firestore.context);
        assertEquals(new java.util.HashSet<String>(Arrays.asList("collection_getPath", "document_getId", "document_getPath", "document_collection", "transaction_getDocument")),
                context.getFunctions().keySet());
        String collection = controller.collection("licence");
        String document = controller.document("licence/a");
        assertFalse(context.v);
        assertEquals("", call("collection_getPath", collection));
        assertEquals("", call("document_getId", document));
        assertEquals("", call("document_getPath", document));
        assertEquals("", call("document_collection", document, "sub"));
        assertEquals("", call("transaction_getDocument", document));
    }

    @Test
    public void collections() throws Exception
    {
        context.v = true;
        String cities = controller.collection("cities");
        // The same path gives back the same identifier while the reference is held.
        assertEquals(cities, controller.collection("cities"));
        assertEquals("cities", call("collection_getPath", cities));
        // A top-level collection has no parent, which is answered as "".
        assertEquals("", controller.collection_getParent(cities));
        // A path with an even number of segments is not a collection: the answer is "" and the
        // library's message goes out as extension:error.
        assertEquals("", controller.collection("cities/SF"));
        assertEquals(Arrays.asList("Invalid collection reference: cities/SF"), events("extension:error"));

        String sf = controller.collection_document(cities, "SF");
        assertEquals("cities/SF", controller.documentByIdentifier(sf).getPath());
        // A null id gets an automatic 20-character document id.
        assertEquals(20, controller.documentByIdentifier(controller.collection_document(cities, null)).getId().length());
        String landmarks = controller.document_collection(sf, "landmarks");
        // A subcollection's parent is the identifier of the document it came from.
        assertEquals(sf, controller.collection_getParent(landmarks));

        String task = controller.collection_add(cities, map("name", "Oslo"));
        JSONObject added = await("add:success");
        assertEquals(task, added.getString("taskIdentifier"));
        assertEquals(cities, added.getString("identifier"));
        // documentIdentifier names the document the add created.
        String oslo = added.getString("documentIdentifier");
        assertEquals("Oslo", get(oslo).getJSONObject("data").getString("name"));

        // After dispose, the old identifier no longer resolves, so add reports add:error and
        // asking for the path again hands out a new identifier.
        controller.collection_dispose(cities);
        controller.collection_add(cities, map("name", "Rome"));
        assertEquals("Error getting reference", await("add:error").getString("error"));
        assertNotEquals(cities, controller.collection("cities"));
    }

    @Test
    public void queries() throws Exception
    {
        // eve's age is a string, so the numeric range filters below never match her.
        for (Object[] person : new Object[][] { { "ann", 30.0 }, { "bob", 20.0 }, { "cid", 40.0 }, { "dan", 20.0 }, { "eve", "x" } })
            set("people/" + person[0], map("age", person[1]), null);
        String people = controller.collection("people");

        Map<String, Object> options = map("options", Arrays.asList(
                map("type", "whereGreaterThanOrEqualTo", "field", "age", "value", 20.0),
                map("type", "whereLessThan", "field", "age", "value", 40.0),
                map("type", "orderBy", "field", "age", "direction", 1),
                map("type", "limit", "limit", 2)));
        // The filters keep ann 30, bob 20 and dan 20. Direction 1 orders by age descending, and
        // ties follow document id in the same direction, so the order is ann, dan, bob; limit 2
        // keeps ann and dan.
        String query = controller.query_query(people, "server", options);
        JSONObject result = await("query:success");
        assertEquals(query, result.getString("queryIdentifier"));
        assertEquals(Arrays.asList("ann", "dan"), ids(result));

        controller.query_query(people, null, map("options", Arrays.asList(
                map("type", "orderBy", "field", "age", "direction", 0),
                map("type", "startAfter", "fieldValues", Arrays.asList(20.0)),
                map("type", "endAt", "fieldValues", Arrays.asList(40.0)))));
        // Direction 0 ascends. startAfter 20 skips bob and dan, and endAt 40 keeps cid, which
        // leaves ann and cid.
        assertEquals(Arrays.asList("ann", "cid"), ids(await("query:success")));
        controller.query_query(people, null, map("options", Arrays.asList(
                map("type", "orderBy", "field", "age", "direction", 0),
                map("type", "whereEqualTo", "field", "age", "value", 20.0),
                map("type", "startAt", "fieldValues", Arrays.asList(20.0)),
                map("type", "endBefore", "fieldValues", Arrays.asList(30.0)))));
        // Equality on 20 with cursors from 20 up to but not including 30 leaves bob and dan.
        assertEquals(Arrays.asList("bob", "dan"), ids(await("query:success")));
        // Read from the cache, which the writes above filled.
        controller.query_query(people, "cache", map("options", Arrays.asList(map("type", "whereGreaterThan", "field", "age", "value", 30.0))));
        assertEquals(Arrays.asList("cid"), ids(await("query:success")));
        controller.query_query(people, null, map("options", Arrays.asList(map("type", "whereLessThanOrEqualTo", "field", "age", "value", 20.0))));
        assertEquals(Arrays.asList("bob", "dan"), ids(await("query:success")));

        // An unknown identifier with null options gets the controller's own error text.
        controller.query_query("unknown", null, null);
        assertEquals("Error getting reference", await("query:error").getString("error"));
        // Without an orderBy, one cursor value is more than the query's order fields take, and the
        // library's message is passed through.
        controller.query_query(people, null, map("options", Arrays.asList(map("type", "startAt", "fieldValues", Arrays.asList(1.0)))));
        assertTrue(await("query:error").getString("error").startsWith("Too many arguments provided to startAt()"));
        controller.query_query(people, null, map("options", Arrays.asList(map("type", "limit", "limit", 0))));
        assertTrue(await("query:error").getString("error").contains("Limit must be positive"));

        // The listener sends its first snapshot at once, then one more each time its result
        // changes.
        String listener = controller.query_addEventListener(people, "query:snapshot:event", map("options", Arrays.asList(map("type", "whereEqualTo", "field", "age", "value", 20.0))), 0);
        assertEquals(Arrays.asList("bob", "dan"), ids(await("query:snapshot:event")));
        set("people/fay", map("age", 20.0), null);
        assertEquals(Arrays.asList("bob", "dan", "fay"), ids(await("query:snapshot:event")));
        set("people/gus", map("age", 50.0), null);
        // gus, at 50, was outside the filter and sent no event; hal is written after removal.
        controller.query_removeEventListener(people, "query:snapshot:event", listener);
        set("people/hal", map("age", 20.0), null);
        // The initial snapshot plus fay's addition.
        assertEquals(2, events("query:snapshot:event").size());
    }

    @Test
    public void documents() throws Exception
    {
        context.v = true;
        String doc = controller.document("rooms/blue");
        assertEquals("blue", call("document_getId", doc));
        assertEquals("rooms/blue", call("document_getPath", doc));
        String guests = call("document_collection", doc, "guests");
        assertEquals("rooms/blue/guests", controller.collectionByIdentifier(guests).getPath());
        assertEquals("rooms", controller.collectionByIdentifier(controller.document_getParent(doc)).getPath());

        controller.document_get("unknown", null);
        assertEquals("Document reference not found", await("get:error").getString("error"));
        // Update needs an existing document, and rooms/blue has not been written yet.
        controller.document_update(doc, map("a", 1.0));
        assertTrue(await("update:error").getString("error").startsWith("No document to update"));

        controller.document_addEventListener(doc, "snapshot:event", 0);
        // The second add does not double the events: the counts below rise by one per write, 1
        // initial + 3 sets + 1 update = 5.
        controller.document_addEventListener(doc, "snapshot:event", 1);
        assertFalse(await("snapshot:event").getJSONObject("snapshot").getBoolean("exists"));

        set("rooms/blue", map("a", 1.0, "b", 2.0), null);
        set("rooms/blue", map("b", 3.0, "c", 4.0), map("type", "merge"));
        set("rooms/blue", map("a", 9.0, "c", 9.0), map("type", "mergeFields", "fields", Arrays.asList("a")));
        controller.document_update(doc, map("d", 5.0));
        await("update:success");
        JSONObject snapshot = get(doc);
        assertTrue(snapshot.getBoolean("exists"));
        // The writes go {a:1, b:2}, then a merge to {a:1, b:3, c:4}, then mergeFields [a] to {a:9,
        // b:3, c:4}, and the update adds d:5.
        assertEquals("{a=9, b=3, c=4, d=5}", data(snapshot));
        assertEquals(5, events("snapshot:event").size());

        set("rooms/blue", map("e", 6.0), null);
        // A set with no options replaces everything, so only e is left.
        assertEquals("{e=6}", data(get(doc)));
        controller.document_removeEventListener(doc, "snapshot:event");
        controller.document_delete(doc);
        assertFalse(get(doc).getBoolean("exists"));
        // 5 plus the e write; the delete came after removal and sent nothing.
        assertEquals(6, events("snapshot:event").size());

        controller.document_addEventListener(doc, "snapshot:event", 0);
        await("snapshot:event");
        // Dispose also stops the new listener: 7 counts its first snapshot, and the f write adds
        // none.
        controller.document_dispose(doc);
        set("rooms/blue", map("f", 7.0), null);
        assertEquals(7, events("snapshot:event").size());
    }

    @Test
    public void transactionsCommitOnFinishAndWriteNothingOnAbort() throws Exception
    {
        context.v = true;
        set("accounts/a", map("balance", 10.0), null);
        set("accounts/b", map("balance", 5.0, "owner", "bo"), null);
        set("accounts/c", map("balance", 1.0), null);
        String a = controller.document("accounts/a");
        TransactionController transactions = controller.transactions();

        transactions.runTransaction();
        // The second call starts nothing new; only one transaction:apply is sent, as checked after
        // finish.
        transactions.runTransaction();
        await("transaction:apply");
        // The function answers "" at once and reports the read as a separate event.
        assertEquals("", call("transaction_getDocument", a));
        JSONObject read = await("transaction:get:success");
        assertEquals("accounts/a", read.getString("identifier"));
        assertEquals(10, read.getJSONObject("snapshot").getJSONObject("data").getInt("balance"));
        transactions.setDocument(controller.documentByIdentifier(a), map("balance", 0.0), null);
        transactions.update(controller.documentByIdentifier(controller.document("accounts/b")), map("balance", 15.0));
        transactions.deleteDocument(controller.documentByIdentifier(controller.document("accounts/c")));
        // Merging into the missing accounts/d creates it.
        transactions.setDocument(controller.documentByIdentifier(controller.document("accounts/d")), map("balance", 2.0), map("type", "merge"));
        transactions.getDocument(controller.documentByIdentifier(a));
        // The read still sees 10, not the 0 set earlier in this transaction.
        assertEquals(10, await("transaction:get:success").getJSONObject("snapshot").getJSONObject("data").getInt("balance"));
        // finish() commits all four writes, and transaction:success follows.
        transactions.finish();
        await("transaction:success");
        assertEquals(1, events("transaction:apply").size());

        assertEquals(0, get(a).getJSONObject("data").getInt("balance"));
        assertEquals("{balance=15, owner=bo}", data(get(controller.document("accounts/b"))));
        assertFalse(get(controller.document("accounts/c")).getBoolean("exists"));
        assertEquals(2, get(controller.document("accounts/d")).getJSONObject("data").getInt("balance"));

        transactions.runTransaction();
        await("transaction:apply");
        transactions.setDocument(controller.documentByIdentifier(a), map("balance", 99.0), null);
        transactions.getDocument(controller.documentByIdentifier(a));
        await("transaction:get:success");
        // The abort throws away the write of 99, and transaction:failed carries code -1.
        transactions.abort();
        JSONObject failed = await("transaction:failed");
        assertEquals(-1, failed.getInt("code"));
        assertEquals("Transaction was aborted", failed.getString("error"));
        assertEquals(0, get(a).getJSONObject("data").getInt("balance"));
    }

    @Test
    public void settingsNetworkAndLogging() throws Exception
    {
        // The four settings come back from getFirestoreSettings() as a JSON object with these
        // keys.
        controller.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setHost("localhost:8080").setSslEnabled(false).setPersistenceEnabled(false).setCacheSizeBytes(2048).build());
        assertEquals("{\"isSslEnabled\":false,\"host\":\"localhost:8080\",\"isPersistenceEnabled\":false,\"cacheSizeBytes\":2048}", controller.getFirestoreSettings().toString());

        String doc = controller.document("net/a");
        controller.disableNetwork();
        // With the network off, a server read fails with an offline message, while a cache read
        // still succeeds for a document never written.
        controller.document_get(doc, "server");
        assertTrue(await("get:error").getString("error").contains("offline"));
        controller.document_get(doc, "cache");
        await("get:success");
        controller.enableNetwork();
        controller.document_get(doc, "server");
        await("get:success");

        controller.setLoggingEnabled(true);
        set("net/a", map("x", 1.0), null);
        controller.setLoggingEnabled(false);
        set("net/a", map("x", 2.0), null);
        // Only the write made while logging was on produced a line under the Firestore tag.
        assertEquals(1, ShadowLog.getLogsForTag("Firestore").size());
    }
}
