// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a collection's path, and the
// query of all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class CollectionReference extends Query
{
    CollectionReference(FirebaseFirestore firestore, String path)
    {
        super(firestore, FirebaseFirestore.checkPath(path, true));
    }

    public String getPath()
    {
        return path;
    }

    /** The document that holds this collection, or null at the top level. */
    public DocumentReference getParent()
    {
        int slash = path.lastIndexOf('/');
        return (slash < 0) ? null : new DocumentReference(firestore, path.substring(0, slash));
    }

    /** A document with a new random id. */
    public DocumentReference document()
    {
        return document(FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentPath)
    {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    public Task<DocumentReference> add(Map<String, Object> data)
    {
        final DocumentReference document = document();
        return document.set(data).onSuccessTask(done -> Tasks.forResult(document));
    }
}
