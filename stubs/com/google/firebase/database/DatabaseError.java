/*
 * Stand-in for the Firebase Realtime Database library's DatabaseError, which listeners' onCancelled takes.
 * The in-process tree refuses no read, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
