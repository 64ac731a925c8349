// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a failed operation and its code.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception
{
    public enum Code
    {
        ABORTED, NOT_FOUND, UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code)
    {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode()
    {
        return code;
    }
}
