// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): receives snapshots, or an error.
package com.google.firebase.firestore;

public interface EventListener<T>
{
    void onEvent(T value, FirebaseFirestoreException error);
}
