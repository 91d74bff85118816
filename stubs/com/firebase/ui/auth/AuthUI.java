// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI, the front of a sign-in service that is not
// rebuilt here: the intent it builds opens SignInActivity, a plain e-mail sign-in screen.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {

            public Builder(String providerId) {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    // The stand-in screen signs in by e-mail alone, so Smart Lock and the providers are not used.
    public class SignInIntentBuilder {

        private int theme;
        private String tosUrl;

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            this.tosUrl = tosUrl;
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_TOS_URL, tosUrl);
        }
    }
}
