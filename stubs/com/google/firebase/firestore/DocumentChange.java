// Stand-in for Cloud Firestore: one change in a query result.
package com.google.firebase.firestore;

/** A document that was added to, modified in or removed from a query result. */
public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    final QueryDocumentSnapshot document;
    final Type type;

    DocumentChange(QueryDocumentSnapshot document, Type type) {
        this.document = document;
        this.type = type;
    }

    public QueryDocumentSnapshot getDocument() { return document; }
    public Type getType() { return type; }
}
