// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): reads, and writes held until the
// transaction's function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Transaction
{
    public interface Function<TResult>
    {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<FirebaseFirestore.Write> writes = Collections.synchronizedList(new ArrayList<FirebaseFirestore.Write>());

    Transaction(FirebaseFirestore firestore)
    {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException
    {
        // Reads are allowed after writes and do not see this transaction's writes, whereas the SDK
        // fails a transaction read made after a write.
        return firestore.snapshot(document.getPath());
    }

    public Transaction set(DocumentReference document, Map<String, Object> data)
    {
        writes.add(new FirebaseFirestore.Write(document.getPath(), data, null, false));
        return this;
    }

    public Transaction set(DocumentReference document, Map<String, Object> data, SetOptions options)
    {
        writes.add(new FirebaseFirestore.Write(document.getPath(), data, options, false));
        return this;
    }

    public Transaction update(DocumentReference document, Map<String, Object> data)
    {
        writes.add(new FirebaseFirestore.Write(document.getPath(), data, null, true));
        return this;
    }

    public Transaction delete(DocumentReference document)
    {
        writes.add(new FirebaseFirestore.Write(document.getPath(), null, null, false));
        return this;
    }
}
