/*
 * Offers to share an invite for one production by email or SMS. Choosing a channel writes an
 * invite record under firebase_invites, keyed by the MD5 hex of the production id, holding the
 * title, production id, inviter name and server time. It then asks Firebase Dynamic Links for a
 * short link that carries the new invite key and the same hash. When the link is ready it hands a
 * message with the link to an email or SMS app and finishes. The activity also finishes on Cancel,
 * on dialog dismissal and when link creation fails.
 */
package com.drateren.pocketAC;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CreateInvite extends android.support.v7.app.AppCompatActivity {

    private String firebaseProductionId, title;
    private EditText email;
    private Button inviteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unpack passed values
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys give "1" and ""; with no extras at all both fields stay null.
            firebaseProductionId = extras.getString("firebaseProductionId", "1");
            title = extras.getString("title", "");
        }

        // Use the AppCompat alert dialog theme on API 21+
        AlertDialog.Builder builder;
        // From API 21 the AppCompat alert style is passed explicitly; older releases use the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        // Description label
        TextView descriptionText = new TextView(this);
        // setPadding takes pixels, while setTextSize(16) takes scaled pixels, so the text grows
        // with the user's font setting but the padding does not.
        descriptionText.setPadding(60, 30, 60, 10);
        descriptionText.setTypeface(null, Typeface.BOLD);
        descriptionText.setTextSize(16);
        String description = "Share a link for '" + title + "'. Link may be shared between multiple users. Expires in 7 days.";
        descriptionText.setText(description);

        // Action list
        String[] actions = {"Share link via Email", "Share link via SMS", "Cancel"};

        builder.setCustomTitle(descriptionText)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into actions, so 0 is email, 1 is SMS and 2 is
                        // Cancel.
                        switch (which) {
                            case 0:
                                prepareMessageInvite(true);
                                break;
                            case 1:
                                prepareMessageInvite(false);
                                break;
                            case 2:
                                finish();
                                break;
                        }
                    }
                });

        // Back or a tap outside the dialog cancels it; finishing here keeps an empty activity from
        // staying on screen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog d = builder.create();
        d.show();
    }

    // MD5 the firebaseProductionId
    private String md5(String productionId) {

        String digest = "";
        try {
            // Create MD5 Hash
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // The byte count is the string length, which equals the number of bytes because
            // US-ASCII encodes one byte per character.
            digester.update(productionId.getBytes(Charset.forName("US-ASCII")),0,productionId.length());
            byte[] magnitude = digester.digest();
            // Signum 1 makes the number non-negative so the hex output never has a minus sign,
            // even when the first byte's top bit is set.
            BigInteger bi = new BigInteger(1, magnitude);
            // Width is twice the digest length: 16 MD5 bytes give "%032x", and zero padding keeps
            // leading zero bytes, so the key is always 32 hex characters.
            digest = String.format("%0" + (magnitude.length << 1) + "x", bi);
        }
        catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the empty string is returned and used as the database key.
            e.printStackTrace();
        }
        return digest;
    }

    private void prepareMessageInvite(final boolean isEmail) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            // The application context is used for toasts because they are shown right before or
            // after finish().
            final Context activityContext = getApplicationContext();

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Generating link");
            pd.show();

            // Generate new firebase invite
            FirebaseDatabase firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            final DatabaseReference ref = firebaseDatabase.getReference().child("firebase_invites").child(md5(firebaseProductionId));

            // push() makes a new unique, time-ordered key on the device without contacting the
            // server, so the key can go into the link before the write completes.
            final String inviteId = ref.push().getKey();

            // Save invite
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", title);
            map.put("productionId", firebaseProductionId);
            map.put("inviter", user.getDisplayName());
            // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock
            // when the write arrives.
            map.put("date", ServerValue.TIMESTAMP);
            // This write is not awaited; link creation below starts right away and does not depend
            // on it.
            ref.child(inviteId).setValue((Object) map);

            // Generate new dynamic link
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(
                    Uri.parse("http://app.example/invites?invite=" + inviteId + "&log=" + md5(firebaseProductionId)))
                    .setDynamicLinkDomain("YOUR_SUBDOMAIN.app.goo.gl")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getString(R.string.bundle_id)).build())
                    .buildShortDynamicLink(1)
                    .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<ShortDynamicLink>() {
                        // Registered with the activity, so Task drops this callback if the
                        // activity stops before the link comes back.
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                final Uri shortLink = task.getResult().getShortLink();

                                // The progress dialog is closed before another app is launched so
                                // it is not left over the screen.
                                pd.dismiss();

                                if (isEmail) {
                                    // The title is inserted into the HTML unescaped; Html.fromHtml
                                    // below turns it into styled text for the email body.
                                    String htmlEmail = "<p>You have been invited to join the Pocket AC camera log for '" + title + "'.</p>";
                                    htmlEmail += "<p>Click the link below on your Android device to join! (iOS support coming soon)</p>";
                                    htmlEmail += "<p><a href='" + shortLink.toString() + "'>" + shortLink.toString() + "</a></p>";

                                    // Send Email
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Join the Camera Log for '" + title + "'");

                                    // The flags overload of fromHtml exists only from API 24;
                                    // older releases use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlEmail, Html.FROM_HTML_MODE_LEGACY));
                                    }
                                    else {
                                        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlEmail));
                                    }

                                    try {
                                        // The activity finishes after handing off, so returning
                                        // from the mail app goes back to the screen that opened
                                        // the invite.
                                        startActivity(emailIntent);
                                        finish();
                                    }
                                    catch (ActivityNotFoundException ex) {
                                        // Both outcomes end the activity; the toast survives
                                        // because it uses the application context.
                                        Toast.makeText(activityContext, "Your email client has not been configured yet.", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                                else {
                                    // Send SMS
                                    String smsBody = "You have been invited to join the Pocket AC camera log for '" + title + "' " + shortLink.toString();
                                    // An ACTION_VIEW on an "sms:" URI with an "sms_body" extra
                                    // opens a messaging app with the text filled in.
                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                    smsIntent.setData(Uri.parse("sms:"));
                                    smsIntent.putExtra("sms_body", smsBody);
                                    try {
                                        startActivity(smsIntent);
                                        finish();
                                    }
                                    catch (ActivityNotFoundException ex) {
                                        Toast.makeText(activityContext, "No SMS app is available on this device.", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                            } else {
                                // On failure the activity finishes before the toast and dismiss;
                                // the application-context toast still shows.
                                finish();
                                Toast.makeText(activityContext, "Error generating link. Please try again later.", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    });

        } else {
            // Without a signed-in user nothing is written and no link is requested.
            Toast.makeText(this, "No connection to server. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }
}
