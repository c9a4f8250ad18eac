// Stand-in for Cloud Firestore: a document as it was read.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

/** A document's id and fields at the time of reading (fields null when it does not exist). */
public class DocumentSnapshot {
    final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() { return id; }
    public boolean exists() { return data != null; }
    public boolean contains(String field) { return data != null && data.containsKey(field); }
    /**
     * A dotted name such as "a.b" is looked up here as one literal key, unlike Firestore, which
     * reads it as a path into nested map fields.
     */
    public Object get(String field) { return data == null ? null : FirebaseFirestore.copy(data.get(field)); }
    public String getString(String field) { return (String) get(field); }
    /** A server timestamp field as a Date. */
    public Date getDate(String field) { return (Date) get(field); }

    /** A copy of all fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() { return (Map<String, Object>) FirebaseFirestore.copy(data); }
    @Override
    public String toString() { return "DocumentSnapshot{id=" + id + ", data=" + data + "}"; }
}
