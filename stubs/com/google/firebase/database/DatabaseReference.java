/*
 * Stand-in for the Firebase Realtime Database library's DatabaseReference: a path in the in-process tree
 * that FirebaseDatabase keeps. Writes apply at once; their events follow on the main thread.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    /** 64 characters in ASCII order, so push keys sort in the order they were made. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty())
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /** A child under a new unique key: 8 characters of the time, then 4 of a count within that millisecond. */
    public DatabaseReference push() {
        long now;
        int count;
        synchronized (DatabaseReference.class) {
            now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            count = pushCount;
        }
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6)
            key.append(PUSH_CHARS.charAt((int) (now >>> shift) & 63));
        for (int shift = 18; shift >= 0; shift -= 6)
            key.append(PUSH_CHARS.charAt((count >>> shift) & 63));
        return child(key.toString());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public void setValue(Object value) {
        Map<String, Object> write = new HashMap<>();
        write.put(path, value);
        database.write(write);
    }

    /** Each key is a path below this one, such as "a/b/c"; all are written at once. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> write = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet())
            write.put(child(entry.getKey()).path, entry.getValue());
        database.write(write);
    }

    public void removeValue() {
        setValue(null);
    }
}
