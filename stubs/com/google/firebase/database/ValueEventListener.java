/*
 * Stand-in for the Firebase Realtime Database library's ValueEventListener: told the value at its path on
 * attach and after each change there.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
