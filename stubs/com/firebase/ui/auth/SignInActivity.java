// Stand-in for FirebaseUI's sign-in screens (not rebuilt here): a plain screen, its views made in
// code, where an e-mail and a name are typed; an empty one of either is refused. The account
// becomes FirebaseAuth's current user, its uid derived from the e-mail and its e-mail taken as
// verified, and the screen returns RESULT_OK; back returns RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SignInActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.TOS_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        layout.addView(name);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (address.isEmpty()) {
                    email.setError("Enter your email");
                    return;
                }
                String displayName = name.getText().toString().trim();
                if (displayName.isEmpty()) {
                    name.setError("Enter your name");
                    return;
                }
                String uid = UUID.nameUUIDFromBytes(address.toLowerCase(Locale.US)
                        .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid,
                        displayName, address, true));
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(signIn);

        String tosUrl = getIntent().getStringExtra(EXTRA_TOS_URL);
        if (tosUrl != null) {
            TextView terms = new TextView(this);
            terms.setText("Terms of Service: " + tosUrl);
            layout.addView(terms);
        }

        setContentView(layout);
    }
}
