// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a query's documents, in order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot
{
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents)
    {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments()
    {
        return documents;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof QuerySnapshot && documents.equals(((QuerySnapshot) other).documents);
    }

    @Override
    public int hashCode()
    {
        return documents.hashCode();
    }
}
