/*
 * Shows an invitation to join a production, checks it against the signed-in user's Firebase data,
 * and lets the user accept or decline. onCreate reads the production id, title, inviter and send
 * time from the launching intent. checkIfAlreadyJoined then reads the user's production list once.
 * If the production is already there, it clears the saved invite and closes. If not,
 * inviteHasExpired enables Accept only within seven days of the send time. Accepting writes
 * membership under both users and groups and removes the invite record. Declining, and accepting
 * while signed in, clear the invite ids kept in the PocketAC preferences.
 */
package com.drateren.pocketAC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class AcceptInvite extends AppCompatActivity implements View.OnClickListener {

    /**
     * Send time of the invite in milliseconds, compared against System.currentTimeMillis in
     * inviteHasExpired.
     */
    private long date;
    /**
     * Kept as a field so inviteHasExpired can enable or disable it after the asynchronous
     * membership check returns.
     */
    private Button acceptButton;
    private String firebaseProductionId, inviter, title;
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase firebaseDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the inflated views use
        // it; isLight defaults to false, which gives the dark dialog style.
        SharedPreferences preferences = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean theme = preferences.getBoolean("isLight", false);
        if (theme)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.accept_invite);

        acceptButton = findViewById(R.id.accept_button);
        Button declineButton = findViewById(R.id.decline_button);
        TextView inviteText = findViewById(R.id.invite_text);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        // Without extras the strings stay null and date stays 0, which inviteHasExpired treats as
        // expired; with extras, any missing key takes the default given here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            firebaseProductionId = bundle.getString("productionId", "1");
            title = bundle.getString("title", "");
            inviter = bundle.getString("inviter", "");
            date = bundle.getLong("date", 1);
        }

        inviteText.setText(inviter + " has invited you to join '" + title + "'");

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabaseHolder.getDatabase();

        // Must run after the fields above are set, since the lookup path uses firebaseProductionId
        // and the callback may call inviteHasExpired.
        checkIfAlreadyJoined();
    }

    /**
     * Reads users/<uid>/productions/<productionId> once. With no signed-in user nothing is
     * queried, and the Accept button keeps whatever state the layout gives it.
     */
    private void checkIfAlreadyJoined() {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        if (firebaseUser != null) {

            // The progress dialog covers the lookup and is dismissed in each callback branch.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Checking production");
            dialog.show();

            firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            firebaseDatabase.getReference().child("users").child(firebaseUser.getUid())
                    .child("productions").child(firebaseProductionId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        //They have already joined this production;
                        SharedPreferences preferences = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
                        preferences.edit().putString("inviteId", "").apply();
                        preferences.edit().putString("inviteProductionId", "").apply();
                        Toast.makeText(getApplicationContext(), "Already in this production!",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        finish();
                    } else {
                        //Not in the production yet
                        dialog.dismiss();
                        inviteHasExpired();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Check your internet connection!",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Accept is enabled only while now is earlier than the send time plus seven days.
     * 1000*60*60*24*7 = 604,800,000 ms, which fits in an int before it is added to the long date.
     * For example, sent at T and checked at T + 6 days, it is enabled; at T + 8 days it shows the
     * toast and disables.
     */
    private void inviteHasExpired() {
        if ((date + (1000 * 60 * 60 * 24 * 7)) > System.currentTimeMillis()) {
            acceptButton.setEnabled(true);
        } else {
            Toast.makeText(getApplicationContext(), "Sorry this invite has expired. Have " + inviter +
                    " send another invite.", Toast.LENGTH_LONG).show();
            acceptButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The Firebase writes and the removal run asynchronously; the toast and finish happen
            // at once without waiting for the server.
            case R.id.accept_button:
                addToFirebase();
                deleteInvite();
                Toast.makeText(this, "Joined production!", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.decline_button:
                // The saved invite is cleared, so PocketAC's next resume doesn't show it again
                getSharedPreferences("PocketAC", Context.MODE_PRIVATE).edit().putString("inviteId", "")
                        .putString("inviteProductionId", "").apply();
                finish();
                break;
        }

    }

    /**
     * Writes membership in two places: true under the user's productions, and a record under
     * groups/<productionId>/<uid>. ServerValue.TIMESTAMP is a placeholder that the server replaces
     * with its own time when the write lands.
     */
    private void addToFirebase() {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            firebaseDatabase.getReference().child("users").child(firebaseUser.getUid())
                    .child("productions").child(firebaseProductionId).setValue(true);
            String uid = firebaseUser.getUid();
            String name = firebaseUser.getDisplayName();
            // A null or empty getDisplayName() falls back to getEmail(), so the stored name can come from either.
            if (name == null || name.equals(""))
                name = firebaseUser.getEmail();

            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("uid", uid);
            map.put("joined", com.google.firebase.database.ServerValue.TIMESTAMP);

            firebaseDatabase.getReference().child("groups").child(firebaseProductionId).child(uid).setValue((Object) map);
        }
    }

    /**
     * Removes firebase_invites/<inviteProductionId>/<inviteId> using the ids saved in preferences
     * rather than the intent's productionId, then clears both saved ids.
     */
    private void deleteInvite() {
        if (firebaseAuth.getCurrentUser() != null) {
            SharedPreferences preferences = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
            String invite = preferences.getString("inviteId", "");
            String id = preferences.getString("inviteProductionId", "");

            firebaseDatabase.getReference().child("firebase_invites")
                    .child(id).child(invite).removeValue();

            preferences.edit().putString("inviteId", "").apply();
            preferences.edit().putString("inviteProductionId", "").apply();
        }
    }
}
