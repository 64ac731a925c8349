// Stand-in for the Firebase Firestore SDK together with its server: one small in-memory database,
// thread-safe. Writes are seen by later reads, snapshot listeners hear of each change they can see
// (on the main thread, as the SDK delivers them), and results come as play-services-tasks Tasks.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class FirebaseFirestore
{
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService transactionThreads = Executors.newCachedThreadPool();
    private static FirebaseFirestore instance;
    private static volatile boolean loggingEnabled;

    private final Map<String, Map<String, Object>> documents = new TreeMap<String, Map<String, Object>>();
    private final List<Registration<?>> registrations = new ArrayList<Registration<?>>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile FirebaseFirestoreSettings settings;
    private volatile boolean networkEnabled = true;

    public static synchronized FirebaseFirestore getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled)
    {
        loggingEnabled = enabled;
    }

    public FirebaseFirestoreSettings getFirestoreSettings()
    {
        return (settings == null) ? new FirebaseFirestoreSettings.Builder().build() : settings;
    }

    /**
     * Settings are stored at any time and have no effect here, whereas the SDK throws
     * IllegalStateException once the instance has started and applies host, SSL, persistence and
     * cache size.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings)
    {
        this.settings = settings;
    }

    public Task<Void> disableNetwork()
    {
        // Only Source.SERVER reads notice this flag, whereas in the SDK writes and listeners are
        // also cut off from the server and carry on against the local cache.
        networkEnabled = false;
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork()
    {
        networkEnabled = true;
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String path)
    {
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path)
    {
        return new DocumentReference(this, path);
    }

    /** Runs the function off the main thread and commits its writes when it returns, none when it throws. */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> function)
    {
        // The function runs once, and its writes are committed without checking whether the
        // documents it read have changed since, whereas the SDK retries the function when they
        // have, up to a set number of attempts.
        return Tasks.call(transactionThreads, () -> {
            Transaction transaction = new Transaction(this);
            TResult result = function.apply(transaction);
            commit(new ArrayList<Write>(transaction.writes));
            return result;
        });
    }

    //
    //  THE DATABASE
    //

    /** A set (options null: overwrite), an update, or, with data null, a delete. */
    static final class Write
    {
        final String path;
        final Map<String, Object> data;
        final SetOptions options;
        final boolean update;

        Write(String path, Map<String, Object> data, SetOptions options, boolean update)
        {
            this.path = path;
            this.data = data;
            this.options = options;
            this.update = update;
        }
    }

    /** Applies all the writes, or none of them when one fails. */
    @SuppressWarnings("unchecked")
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException
    {
        Map<String, Map<String, Object>> staged = new HashMap<String, Map<String, Object>>();
        for (Write write : writes)
        {
            Map<String, Object> document = staged.containsKey(write.path)
                    ? staged.get(write.path)
                    : (Map<String, Object>) copy(documents.get(write.path));
            if (write.data == null)
            {
                document = null;
            }
            else if (write.update)
            {
                if (document == null)
                {
                    throw new FirebaseFirestoreException("No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
                for (Map.Entry<String, Object> field : write.data.entrySet())
                {
                    putField(document, field.getKey(), field.getValue());
                }
            }
            else if (write.options == null || document == null && write.options.fields == null)
            {
                document = (Map<String, Object>) copy(write.data);
            }
            else if (write.options.fields == null)
            {
                merge(document, write.data);
            }
            else
            {
                if (document == null)
                {
                    document = new HashMap<String, Object>();
                }
                for (String field : write.options.fields)
                {
                    // A mask field missing from the data is written as null here, whereas the
                    // SDK's mergeFields throws IllegalArgumentException for it.
                    putField(document, field, fieldValue(write.data, field));
                }
            }
            staged.put(write.path, document);
        }
        for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet())
        {
            log("write " + entry.getKey() + " = " + entry.getValue());
            if (entry.getValue() == null)
                documents.remove(entry.getKey());
            else
                documents.put(entry.getKey(), entry.getValue());
        }
        for (Registration<?> registration : registrations)
        {
            registration.refresh();
        }
    }

    synchronized DocumentSnapshot snapshot(String path)
    {
        return new DocumentSnapshot(this, path, (Map<String, Object>) copy(documents.get(path)));
    }

    /** The documents directly in the collection, by id. */
    synchronized List<DocumentSnapshot> children(String collectionPath)
    {
        List<DocumentSnapshot> children = new ArrayList<DocumentSnapshot>();
        String prefix = collectionPath + "/";
        for (String path : documents.keySet())
        {
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0)
            {
                children.add(snapshot(path));
            }
        }
        return children;
    }

    /** A read; from the server it fails while the network is disabled. */
    <T> Task<T> read(Source source, Supplier<T> result)
    {
        if (source == Source.SERVER && !networkEnabled)
        {
            return Tasks.forException(new FirebaseFirestoreException("Failed to get from server: the client is offline.", FirebaseFirestoreException.Code.UNAVAILABLE));
        }
        T value = result.get();
        log("read " + value);
        return Tasks.forResult(value);
    }

    /** Delivers the snapshot now, then again after each change to it, until removed. */
    synchronized <T> ListenerRegistration listen(Supplier<T> snapshot, EventListener<T> listener)
    {
        Registration<T> registration = new Registration<T>(snapshot, listener);
        registrations.add(registration);
        registration.refresh();
        return registration;
    }

    private final class Registration<T> implements ListenerRegistration
    {
        private final Supplier<T> snapshot;
        private final EventListener<T> listener;
        private T last;
        private volatile boolean removed;

        Registration(Supplier<T> snapshot, EventListener<T> listener)
        {
            this.snapshot = snapshot;
            this.listener = listener;
        }

        void refresh()
        {
            final T now = snapshot.get();
            if (!now.equals(last))
            {
                last = now;
                mainThread.post(() -> {
                    if (!removed)
                        listener.onEvent(now, null);
                });
            }
        }

        @Override
        public void remove()
        {
            removed = true;
            synchronized (FirebaseFirestore.this)
            {
                registrations.remove(this);
            }
        }
    }

    private void log(String message)
    {
        if (loggingEnabled)
        {
            Log.d("Firestore", message);
        }
    }

    //
    //  VALUES
    //

    static String newId()
    {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++)
        {
            id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        }
        return id.toString();
    }

    /** Collections have an odd number of segments, documents an even one, and none is empty. */
    static String checkPath(String path, boolean collection)
    {
        String[] segments = path.split("/", -1);
        for (String segment : segments)
        {
            if (segment.isEmpty() || (segments.length % 2 == 1) != collection)
            {
                throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " reference: " + path);
            }
        }
        return path;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value)
    {
        if (value instanceof Map)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
                map.put(entry.getKey(), copy(entry.getValue()));
            return map;
        }
        if (value instanceof List)
        {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value)
                list.add(copy(item));
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> document, Map<String, Object> data)
    {
        for (Map.Entry<String, Object> entry : data.entrySet())
        {
            Object old = document.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map)
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            else
                document.put(entry.getKey(), copy(entry.getValue()));
        }
    }

    /** The value at a dotted field path, or null. */
    static Object fieldValue(Map<String, Object> document, String fieldPath)
    {
        Object value = document;
        for (String name : fieldPath.split("\\."))
        {
            value = (value instanceof Map) ? ((Map<?, ?>) value).get(name) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void putField(Map<String, Object> document, String fieldPath, Object value)
    {
        String[] names = fieldPath.split("\\.");
        for (int i = 0; i < names.length - 1; i++)
        {
            if (!(document.get(names[i]) instanceof Map))
                document.put(names[i], new HashMap<String, Object>());
            document = (Map<String, Object>) document.get(names[i]);
        }
        document.put(names[names.length - 1], copy(value));
    }

    /** Firestore's order of values: null, booleans, numbers, strings, arrays, maps. */
    static int compare(Object a, Object b)
    {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null)
            return rank;
        if (a instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String)
            return ((String) a).compareTo((String) b);
        if (a instanceof List)
        {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++)
            {
                int c = compare(x.get(i), y.get(i));
                if (c != 0)
                    return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        // Maps are ordered by their toString text, whereas Firestore compares maps by their sorted
        // keys and then their values.
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    static int rank(Object value)
    {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }
}
