// Stand-in for Firebase Realtime Database: an immutable copy of a location's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data at a location when it was read. Children iterate in query order; getValue gives a fresh
 * copy (objects as HashMap, leaves as String/Long/Double/Boolean).
 */
public class DataSnapshot {
    final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() { return value != null; }
    public boolean hasChildren() { return value instanceof Map && !((Map<?, ?>) value).isEmpty(); }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() { return key; }
    public Object getValue() { return copyOut(value); }

    static Object copyOut(Object v) {
        if (!(v instanceof Map)) return v;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copyOut(e.getValue()));
        return map;
    }

    @Override
    public String toString() { return "DataSnapshot { key = " + key + ", value = " + value + " }"; }
}
