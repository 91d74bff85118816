/*
 * Stand-in for FirebaseUI's FirebaseRecyclerOptions: the query whose children a FirebaseRecyclerAdapter
 * shows, and the class each child is read as.
 */
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {

    final Query mQuery;
    final Class<T> mModelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        mQuery = query;
        mModelClass = modelClass;
    }

    public static final class Builder<T> {

        private Query mQuery;
        private Class<T> mModelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            mQuery = query;
            mModelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(mQuery, mModelClass);
        }
    }
}
