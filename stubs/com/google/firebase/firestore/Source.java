// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): where a read is served from.
package com.google.firebase.firestore;

public enum Source
{
    DEFAULT, SERVER, CACHE
}
