// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore). The stand-in has no pending writes,
// so there are no metadata-only changes and both values behave alike.
package com.google.firebase.firestore;

public enum MetadataChanges
{
    EXCLUDE, INCLUDE
}
