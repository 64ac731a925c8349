// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a snapshot listener's handle.
package com.google.firebase.firestore;

public interface ListenerRegistration
{
    void remove();
}
