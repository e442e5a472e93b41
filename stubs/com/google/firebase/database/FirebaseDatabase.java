// Stand-in for Firebase's Realtime Database client (com.google.firebase:firebase-database), which
// is not served here, and for its server: one tree of values for the whole process. Only what the
// app calls is here. Beans are turned into values and back by Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    /** The whole tree: a node is a map of child keys to nodes, or a string, number or boolean. */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Refuses a path holding '.', '#', '$', '[' or ']', as the real client does. */
    static String validPath(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) throw new IllegalArgumentException("Invalid Firebase Database path: " + path);
        return path;
    }

    /** A copy of what stands at the path, or null where nothing does. */
    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return toValue(GSON.toJsonTree(node));
    }

    /** Replaces what stands at the path; null, or a map without children, deletes it. */
    synchronized void write(String[] path, Object value) {
        root = put(root, path, 0, toValue(GSON.toJsonTree(value)));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) return value;
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(children.get(path[depth]), path, depth + 1, value);
        if (child == null) children.remove(path[depth]);
        else children.put(path[depth], child);
        return children.isEmpty() ? null : children;
    }

    /** Turns Gson's tree into plain values; empty objects, like nulls, are no value at all. */
    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> children = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = toValue(entry.getValue());
                if (child != null) children.put(entry.getKey(), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (element.isJsonPrimitive()) {
            if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
            if (element.getAsJsonPrimitive().isNumber()) return element.getAsNumber();
            return element.getAsString();
        }
        return null;
    }
}
