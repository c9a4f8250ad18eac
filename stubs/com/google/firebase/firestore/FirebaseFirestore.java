// Stand-in for Cloud Firestore: in-memory collections of documents shared by the whole process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * The document store: collection path -> (document id -> fields). Writes are seen at once; snapshot
 * listeners get the current state and then each change, on the main looper.
 */
public class FirebaseFirestore {
    static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Documents live only in this process's memory and are never persisted or synced, unlike
     * Firestore, which keeps them on its backend with a local cache.
     */
    final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Watch> watches = new ArrayList<>();
    final Random random = new Random();

    public static FirebaseFirestore getInstance() { return INSTANCE; }
    /** A collection by path, also nested ("Events/<id>/Likes"). */
    public CollectionReference collection(String path) { return new CollectionReference(this, normalize(path)); }

    /** A snapshot listener on a query or on one document, with what it last reported. */
    static final class Watch {
        final Query query;
        final DocumentReference document;
        @SuppressWarnings("rawtypes")
        final EventListener listener;
        List<QueryDocumentSnapshot> lastDocuments;
        DocumentSnapshot lastDocument;
        boolean active = true;

        Watch(Query query, DocumentReference document, EventListener<?> listener) {
            this.query = query;
            this.document = document;
            this.listener = listener;
        }
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static String normalize(String path) {
        StringBuilder b = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    synchronized String autoId() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 20; i++) b.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return b.toString();
    }

    /** Stored form: serverTimestamp() as the write time (a Date), whole numbers as Long. */
    static Object convert(Object v, Date now) {
        // The timestamp sentinel becomes the local write time at once, whereas Firestore fills in
        // the server's time, and a snapshot taken before the write is acknowledged reads that
        // field as null by default.
        if (v == FieldValue.SERVER_TIMESTAMP) return now;
        if (v instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), convert(e.getValue(), now));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(convert(o, now));
            return list;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        return v;
    }

    /** A copy for the caller (maps, lists and dates are fresh). */
    static Object copy(Object v) {
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(copy(o));
            return list;
        }
        return v;
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        TreeMap<String, Map<String, Object>> docs = collections.get(ref.parent);
        return new DocumentSnapshot(ref.id, docs == null ? null : docs.get(ref.id));
    }

    /**
     * Writes a document: fields null deletes it; merge keeps the fields not given. Then tells the
     * listeners of that document and of queries on its collection.
     */
    @SuppressWarnings("unchecked")
    synchronized void write(DocumentReference ref, Map<String, Object> fields, boolean merge) {
        TreeMap<String, Map<String, Object>> docs = collections.get(ref.parent);
        if (docs == null) collections.put(ref.parent, docs = new TreeMap<>());
        if (fields == null) {
            docs.remove(ref.id);
        } else {
            Map<String, Object> data = (Map<String, Object>) convert(fields, new Date());
            Map<String, Object> old = docs.get(ref.id);
            if (merge && old != null) {
                Map<String, Object> merged = new HashMap<>(old);
                // Top-level keys replace old ones whole, so a nested map given in a merge write
                // overwrites the stored map, whereas Firestore's merge also merges nested maps
                // field by field.
                merged.putAll(data);
                data = merged;
            }
            docs.put(ref.id, data);
        }
        for (Watch w : new ArrayList<>(watches)) {
            if (w.document != null && w.document.parent.equals(ref.parent) && w.document.id.equals(ref.id)) fire(w);
            if (w.query != null && w.query.path.equals(ref.parent)) fire(w);
        }
    }

    synchronized ListenerRegistration watch(Query query, DocumentReference document, EventListener<?> listener) {
        final Watch w = new Watch(query, document, listener);
        watches.add(w);
        fire(w);
        return () -> {
            synchronized (this) {
                w.active = false;
                watches.remove(w);
            }
        };
    }

    /** Reports the current state the first time, later only when something changed. */
    @SuppressWarnings("unchecked")
    void fire(final Watch w) {
        final Object snapshot;
        if (w.document != null) {
            DocumentSnapshot now = read(w.document);
            if (w.lastDocument != null && Objects.equals(w.lastDocument.data, now.data)) return;
            w.lastDocument = now;
            snapshot = now;
        } else {
            List<QueryDocumentSnapshot> now = w.query.run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, QueryDocumentSnapshot> before = new HashMap<>();
            Map<String, QueryDocumentSnapshot> after = new HashMap<>();
            if (w.lastDocuments != null) for (QueryDocumentSnapshot d : w.lastDocuments) before.put(d.id, d);
            for (QueryDocumentSnapshot d : now) after.put(d.id, d);
            for (QueryDocumentSnapshot d : before.values()) {
                if (!after.containsKey(d.id)) changes.add(new DocumentChange(d, DocumentChange.Type.REMOVED));
            }
            for (QueryDocumentSnapshot d : now) {
                QueryDocumentSnapshot old = before.get(d.id);
                if (old == null) changes.add(new DocumentChange(d, DocumentChange.Type.ADDED));
                else if (!Objects.equals(old.data, d.data)) changes.add(new DocumentChange(d, DocumentChange.Type.MODIFIED));
            }
            if (w.lastDocuments != null && changes.isEmpty()) return;
            w.lastDocuments = now;
            snapshot = new QuerySnapshot(now, changes);
        }
        post(() -> {
            // The error argument is always null here, whereas Firestore can hand a listener a
            // FirebaseFirestoreException, for example when permission is denied.
            if (w.active) w.listener.onEvent(snapshot, null);
        });
    }
}
