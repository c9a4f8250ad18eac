// Stand-in for Firebase Realtime Database: one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * The database: a tree of maps (children in key order) shared by every reference in the process.
 * Writes are seen at once by later reads; listeners are called on the main looper.
 */
public class FirebaseDatabase {
    static final String URL = "https://gondwana-stand-in.firebaseio.com";
    static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    /** Root node: a TreeMap, or null while the database is empty. */
    Object root;
    final List<Listen> listens = new ArrayList<>();
    final Random random = new Random();
    long lastPushTime;
    final int[] lastPushRandom = new int[12];

    public static FirebaseDatabase getInstance() { return INSTANCE; }
    public DatabaseReference getReference() { return new DatabaseReference(this, ""); }
    public DatabaseReference getReference(String path) { return getReference().child(path); }

    /** Accepted; the data is kept in memory for the life of the process either way. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** A registered value or child listener with the value it last reported. */
    static final class Listen {
        final Query query;
        final ChildEventListener listener;
        Object last;
        boolean active = true;

        Listen(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static Integer asInt(String s) {
        try {
            int i = Integer.parseInt(s);
            return String.valueOf(i).equals(s) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String join(String base, String path) {
        StringBuilder b = new StringBuilder(base);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Turns a written value into stored form: maps sorted by key, ServerValue.TIMESTAMP as now. */
    static Object convert(Object v, long now) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object c = convert(e.getValue(), now);
                // Keys are not checked in this stub, while Firebase throws DatabaseException for
                // keys that contain . # $ [ or ].
                if (c != null) node.put(String.valueOf(e.getKey()), c);
            }
            return node.isEmpty() ? null : node;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        // Other objects, such as instances of custom classes, are stored as they are, while
        // Firebase turns them into maps of their bean properties.
        return v;
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) node.put((String) e.getKey(), copy(e.getValue()));
        return node;
    }

    /** Returns the node with value placed at segs[i..]; null when it ends up empty. */
    static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    static String[] segments(String path) { return path.isEmpty() ? new String[0] : path.split("/"); }

    /** The live node at path, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String s : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** Writes each value (null removes) at path/key, then tells the listeners of path. */
    synchronized void write(String path, Map<String, ?> values) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            root = put(root, segments(join(path, e.getKey())), 0, convert(e.getValue(), now));
        }
        for (Listen l : new ArrayList<>(listens)) {
            if (related(l.query.path, path)) fire(l);
        }
    }

    synchronized void listen(Query query, ChildEventListener listener) {
        Listen l = new Listen(query, listener);
        listens.add(l);
        fire(l);
    }

    synchronized void unlisten(String path, Object listener) {
        for (Listen l : new ArrayList<>(listens)) {
            if (l.query.path.equals(path) && l.listener.equals(listener)) {
                l.active = false;
                listens.remove(l);
            }
        }
    }

    /** Reports what changed since the listener's last report (everything the first time). */
    void fire(final Listen l) {
        final Object now = l.query.evaluate();
        Map<?, ?> before = l.last instanceof Map ? (Map<?, ?>) l.last : Collections.emptyMap();
        Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        l.last = now;
        final ChildEventListener c = l.listener;
        for (Map.Entry<?, ?> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            final DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
            post(() -> {
                if (l.active) c.onChildRemoved(s);
            });
        }
        String previous = null;
        for (Map.Entry<?, ?> e : after.entrySet()) {
            final DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
            final String prev = previous;
            if (!before.containsKey(e.getKey())) {
                post(() -> {
                    if (l.active) c.onChildAdded(s, prev);
                });
            } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                post(() -> {
                    if (l.active) c.onChildChanged(s, prev);
                });
            }
            previous = (String) e.getKey();
        }
    }

    /** A 20-character key: 8 for the time, 12 random; later keys sort after earlier ones. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }
}
