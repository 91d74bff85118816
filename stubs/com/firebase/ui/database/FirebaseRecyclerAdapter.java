/*
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter: a RecyclerView adapter over the children of the
 * options' query, kept in the database's order from its child events while listening; onDataChanged
 * follows each batch of changes.
 */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> mOptions;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();

    private final ChildEventListener mChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            mSnapshots.add(index, snapshot);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = indexOf(snapshot.getKey());
            mSnapshots.set(index, snapshot);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = indexOf(snapshot.getKey());
            mSnapshots.remove(index);
            notifyItemRemoved(index);
        }

        // Moves are ignored in this stub, so a reordered child keeps its old position, whereas
        // FirebaseUI's adapter moves the item and calls notifyItemMoved.
        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        // A cancelled query is ignored here, while FirebaseUI hands the error to the adapter's
        // onError, which logs it by default.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    private final ValueEventListener mValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        mOptions = options;
    }

    public void startListening() {
        mOptions.mQuery.addChildEventListener(mChildListener);
        mOptions.mQuery.addValueEventListener(mValueListener);
    }

    public void stopListening() {
        mOptions.mQuery.removeEventListener(mChildListener);
        mOptions.mQuery.removeEventListener(mValueListener);
        mSnapshots.clear();
        notifyDataSetChanged();
    }

    /** Called once the children of a load or change have all been applied. */
    public void onDataChanged() {
    }

    public T getItem(int position) {
        return mSnapshots.get(position).getValue(mOptions.mModelClass);
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private int indexOf(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key))
                return i;
        }
        return -1;
    }
}
