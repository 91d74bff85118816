/*
 * Shows a consent screen where the user confirms their age and chooses whether usage statistics
 * and crash reports are sent. Pressing agree with the age box ticked stores both choices, applies
 * them to Firebase Analytics and Crashlytics at once, and closes with RESULT_OK. Without the age
 * box, a toast explains the age rule and the screen stays open. The three text links open external
 * pages in a browser, and onResume reports the screen name to analytics.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class Gdpr extends AppCompatActivity implements View.OnClickListener {

    /**
     * These boxes are read only when agree is pressed, so their state at that moment decides what
     * is stored and enabled.
     */
    CheckBox ageCheckBox;
    CheckBox statsCheckBox;
    CheckBox crashCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr);
        ageCheckBox = (CheckBox) findViewById(R.id.age_check);
        statsCheckBox = (CheckBox) findViewById(R.id.stats_check);
        crashCheckBox = (CheckBox) findViewById(R.id.crash_check);
        Button agree = (Button) findViewById(R.id.agree_button);
        TextView tosLink = (TextView) findViewById(R.id.tos);
        TextView privacyLink = (TextView) findViewById(R.id.privacy_policy);
        TextView gdprLink = (TextView) findViewById(R.id.gdpr_link);
        agree.setOnClickListener(this);
        tosLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        gdprLink.setOnClickListener(this);
        agree.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent;
        switch (v.getId()) {
            case R.id.agree_button:
                // The age box gates everything: until it is ticked, no preference is written and
                // no result is set.
                if (ageCheckBox.isChecked()) {
                    // The choices go to the default shared preferences under "send_stats" and
                    // "send_crashes", the keys PocketAC and Prefs read.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("send_stats", statsCheckBox.isChecked());
                    editor.putBoolean("send_crashes", crashCheckBox.isChecked());
                    // apply queues the write without blocking the click, so the activity can
                    // finish right after it.
                    editor.apply();
                    // Collection is set to match the box each time, so an unticked box turns
                    // collection off rather than leaving an earlier setting in place.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    if (statsCheckBox.isChecked()) {
                        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    } else {
                        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    }
                    // Crash reporting is only ever started here, never stopped; an unticked box
                    // just skips the Fabric initialisation.
                    if (crashCheckBox.isChecked())
                        Fabric.with(this, new Crashlytics());
                    // RESULT_OK is set only on this path, which lets the caller tell acceptance
                    // apart from the user backing out of the screen.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, "You must be at least 16 years old to use Pocket AC", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each link builds a VIEW intent for its page and hands it to whichever app handles
            // web addresses, leaving this screen underneath.
            case R.id.tos:
                browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.vendor.example/terms"));
                startActivity(browserIntent);
                break;
            case R.id.privacy_policy:
                browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.vendor.example/privacy-policy/"));
                startActivity(browserIntent);
                break;
            case R.id.gdpr_link:
                browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://gdpr-info.eu"));
                startActivity(browserIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported on every resume, so coming back from a browser link logs it
        // again.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Gdpr", "Gdpr");
    }
}
