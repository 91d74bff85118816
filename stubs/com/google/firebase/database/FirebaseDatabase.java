/*
 * Stand-in for the Firebase Realtime Database library (the server can't be had here): a small working
 * replacement that keeps one process-wide JSON tree in memory and delivers value and child events to the
 * listeners under the changed paths, posted to the main thread as the library does. Only the members the
 * app calls are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** ".info/connected" reads true: the tree is always at hand. */
    private static final Map<String, Object> INFO = Collections.<String, Object>singletonMap(".info",
            Collections.<String, Object>singletonMap("connected", Boolean.TRUE));

    /**
     * The JSON tree: sorted maps whose leaves are String, Long, Double or Boolean, null when empty. A write
     * builds new maps along its paths and never changes a map in place, so snapshots can share them.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    /** A lasting listener (ValueEventListener or ChildEventListener) at a path. */
    private static class Registration {
        final String path;
        final Object listener;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    /** The tree lives in memory for the whole process, so there is nothing more to keep. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ********************************************************************************************************** Tree

    /** Writes each value (null removes) at its path, all at once, then raises the events of the change. */
    synchronized void write(Map<String, Object> valuesByPath) {
        long now = System.currentTimeMillis();
        Object oldRoot = root;
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet())
            root = put(root, segments(entry.getKey()), 0, normalize(entry.getValue(), now));
        for (Registration registration : registrations)
            raise(registration, valueAt(oldRoot, registration.path), valueAt(root, registration.path), false);
    }

    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length)
            return value;
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map)
            copy.putAll(children(node));
        Object child = put(copy.get(path[index]), path, index + 1, value);
        if (child == null)
            copy.remove(path[index]);
        else
            copy.put(path[index], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Maps become sorted maps without empty children, whole numbers Long, ServerValue.TIMESTAMP the clock. */
    private static Object normalize(Object value, long now) {
        if (value instanceof Map) {
            if (value.equals(ServerValue.TIMESTAMP))
                return now;
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null)
                    node.put(String.valueOf(entry.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        throw new IllegalArgumentException("The stand-in database stores maps, strings, numbers and booleans, not "
                + value.getClass().getName());
    }

    private static Object valueAt(Object node, String path) {
        String[] segments = segments(path);
        if (segments.length > 0 && segments[0].equals(".info"))
            node = INFO;
        for (String segment : segments)
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // ********************************************************************************************************** Listeners

    synchronized void listen(String path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        raise(registration, null, valueAt(root, path), true);
    }

    synchronized void unlisten(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path))
                registrations.remove(i);
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /**
     * The value is read when the event is delivered: like the library's first answer from the server, it holds
     * the writes this client made after asking.
     */
    void readOnce(final String path, final ValueEventListener listener) {
        post(null, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot(path));
            }
        });
    }

    private synchronized DataSnapshot snapshot(String path) {
        return new DataSnapshot(key(path), valueAt(root, path));
    }

    /**
     * Posts the events that take a listener's path from before to after: value when it differs (or on
     * attach), else per child removed, added and changed, with the key of the child before it.
     */
    private void raise(Registration registration, Object before, Object after, boolean attach) {
        if (registration.listener instanceof ValueEventListener) {
            if (attach || !equal(before, after)) {
                final ValueEventListener listener = (ValueEventListener) registration.listener;
                final DataSnapshot snapshot = new DataSnapshot(key(registration.path), after);
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChange(snapshot);
                    }
                });
            }
            return;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> oldChildren = children(before), newChildren = children(after);
        for (Map.Entry<String, Object> child : oldChildren.entrySet()) {
            if (!newChildren.containsKey(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        for (final boolean added : new boolean[]{true, false}) {
            String previous = null;
            for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                Object old = oldChildren.get(child.getKey());
                if (added ? old == null : old != null && !old.equals(child.getValue())) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    final String previousChildName = previous;
                    post(registration, new Runnable() {
                        @Override
                        public void run() {
                            if (added)
                                listener.onChildAdded(snapshot, previousChildName);
                            else
                                listener.onChildChanged(snapshot, previousChildName);
                        }
                    });
                }
                previous = child.getKey();
            }
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Runs the event on the main thread later, unless its lasting listener has been removed by then. */
    private void post(final Registration registration, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration == null || isRegistered(registration))
                    event.run();
            }
        });
    }
}
