// Stand-in for Cloud Firestore: a failed operation.
package com.google.firebase.firestore;

/** Why a Firestore operation failed. */
public class FirebaseFirestoreException extends Exception {
    /**
     * Only a message is kept; Firestore's exception also carries a Code read with getCode.
     */
    public FirebaseFirestoreException(String message) { super(message); }
}
