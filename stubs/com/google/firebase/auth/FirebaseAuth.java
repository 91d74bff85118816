// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth, a sign-in service that is not
// rebuilt here: it holds the user that the FirebaseUI sign-in stand-in (com.firebase.ui.auth) signs
// in, in this process only. No user at first.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {

        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Like the real one, a new listener is told the current state at once.
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<Void> updateCurrentUser(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<AuthStateListener>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
