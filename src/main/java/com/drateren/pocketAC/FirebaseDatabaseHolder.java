package com.drateren.pocketAC;

import com.google.firebase.database.FirebaseDatabase;

/***
 * Holds a single shared Firebase database instance, created and configured on first request.
 */
public class FirebaseDatabaseHolder {

    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {

        // The setPersistenceEnabled(true) call runs only when the instance is first created. Later calls return that
        // same instance.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);
        }

        return mDatabase;
    }
}
