// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the signed-in account that
// the FirebaseUI sign-in stand-in makes.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final boolean emailVerified;

    public FirebaseUser(String uid, String displayName, String email, boolean emailVerified) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    // No mail leaves the device: the request completes at once.
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
