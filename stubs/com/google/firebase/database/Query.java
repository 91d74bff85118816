/*
 * Stand-in for the Firebase Realtime Database library's Query: the listener methods, over the in-process
 * tree that FirebaseDatabase keeps. Events come later on the main thread, never inside these calls.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    /** Segments joined by "/", "" at the root. */
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }
}
