// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): how a set merges into a document.
package com.google.firebase.firestore;

import java.util.List;

public final class SetOptions
{
    /** The field paths to take from the data, or null to merge all of it. */
    final List<String> fields;

    private SetOptions(List<String> fields)
    {
        this.fields = fields;
    }

    public static SetOptions merge()
    {
        return new SetOptions(null);
    }

    public static SetOptions mergeFields(List<String> fields)
    {
        return new SetOptions(fields);
    }
}
