// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a document's path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class DocumentReference
{
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path)
    {
        this.firestore = firestore;
        this.path = FirebaseFirestore.checkPath(path, false);
    }

    public String getId()
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath()
    {
        return path;
    }

    public CollectionReference getParent()
    {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath)
    {
        return new CollectionReference(firestore, path + "/" + Objects.requireNonNull(collectionPath, "Provided collection path must not be null."));
    }

    public Task<DocumentSnapshot> get(Source source)
    {
        return firestore.read(source, () -> firestore.snapshot(path));
    }

    public Task<Void> set(Map<String, Object> data)
    {
        return write(new FirebaseFirestore.Write(path, data, null, false));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options)
    {
        return write(new FirebaseFirestore.Write(path, data, options, false));
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data)
    {
        return write(new FirebaseFirestore.Write(path, data, null, true));
    }

    public Task<Void> delete()
    {
        return write(new FirebaseFirestore.Write(path, null, null, false));
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener)
    {
        return firestore.listen(() -> firestore.snapshot(path), listener);
    }

    private Task<Void> write(FirebaseFirestore.Write write)
    {
        try
        {
            // The write is applied at once and the Task returned is already complete, even while
            // the network is disabled, unlike the Firestore SDK, which applies it to its local
            // cache and completes the Task only once the server acknowledges it.
            firestore.commit(Collections.singletonList(write));
            return Tasks.forResult(null);
        }
        catch (FirebaseFirestoreException e)
        {
            return Tasks.forException(e);
        }
    }
}
