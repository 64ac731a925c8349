// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a document as it was when read.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot
{
    private final FirebaseFirestore firestore;
    private final String path;
    /** Null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data)
    {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public String getId()
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference()
    {
        return new DocumentReference(firestore, path);
    }

    public boolean exists()
    {
        return data != null;
    }

    public Map<String, Object> getData()
    {
        return data;
    }

    /**
     * Compares path and data only, whereas the SDK's equals also requires the same Firestore
     * instance and equal snapshot metadata.
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof DocumentSnapshot
                && path.equals(((DocumentSnapshot) other).path)
                && Objects.equals(data, ((DocumentSnapshot) other).data);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(path, data);
    }
}
