// Stand-in for Cloud Firestore: options of DocumentReference.set.
package com.google.firebase.firestore;

/** merge(): keep the fields of the document that are not written. */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) { this.merge = merge; }
    public static SetOptions merge() { return new SetOptions(true); }
}
