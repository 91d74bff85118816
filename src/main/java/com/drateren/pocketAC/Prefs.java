/*
 * Hosts the settings screen. The activity picks a light or dark theme from the private "PocketAC"
 * preferences, then places SettingsFragment in its content area. The fragment loads the settings
 * XML, titles five custom camera and five custom location entries from stored names, and words the
 * swipe-unit summary from the "units" setting. While resumed, the fragment listens to the default
 * shared preferences: a theme, analytics or crash-reporting change triggers its side effect, and
 * any change re-runs the title and summary refresh.
 */
package com.drateren.pocketAC;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

/**
 * Two preference stores are used here: the theme flag is read from the "PocketAC" file, while
 * everything the fragment shows and edits lives in the default shared preferences.
 */
@SuppressWarnings("deprecation")
public class Prefs extends PreferenceActivity {

    /**
     * One fragment instance serves as the change listener and as the click listener for all three
     * clickable entries, so onPreferenceClick has to tell them apart by key.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {			

            super.onCreate(savedInstanceState);			

            // Must run before the findPreference calls below, since they can only find preferences
            // that have already been inflated from the XML.
            addPreferencesFromResource(R.xml.settings);

            SharedPreferences sharedPreference =
                    PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity());

            // i runs from 1 to 5 and pairs entry keys with stored keys by suffix; with nothing
            // stored for i=3, the titles become "Custom Camera 3" and "Custom Location 3".
            for (int i = 1; i < 6; i++) {
                PreferenceScreen name = (PreferenceScreen) findPreference("customNameTitle"+i);
                name.setTitle(sharedPreference.getString("customName"+i, "Custom Camera "+i));
                PreferenceScreen loc = (PreferenceScreen) findPreference("customLocationTitle"+i);
                loc.setTitle(sharedPreference.getString("customLocationName"+i, "Custom Location "+i));
            }

            EditTextPreference swipeUnit = (EditTextPreference) findPreference("swipe_unit");
            // "units" is stored as a string: "1", or no value at all, means feet, and any other
            // value means meters.
            if (sharedPreference.getString("units", "1").equals("1"))
                swipeUnit.setSummary("Set DoF distance change in feet for swipe gesture");
            else 
                swipeUnit.setSummary("Set DoF distance change in meters for swipe gesture");

            Preference lensConfigure = findPreference("lens_configure");
            lensConfigure.setOnPreferenceClickListener(this);
            Preference logPresetFilters = findPreference("logPresetFilters");
            logPresetFilters.setOnPreferenceClickListener(this);
            Preference logPresetNotes = findPreference("logPresetNotes");
            logPresetNotes.setOnPreferenceClickListener(this);


        }
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning true marks the click as handled; the final false leaves any other
            // preference to its default behaviour.
            if (preference.getKey().equals("lens_configure")) {
                Intent myIntent = new Intent (SettingsFragment.this.getActivity(), LensPresetList.class);
                myIntent.putExtra("editMode", true);
                startActivity(myIntent);
                return true;
            }
            else if (preference.getKey().equals("logPresetFilters")) {
                Intent myIntent = new Intent (SettingsFragment.this.getActivity(), LogPresetFilters.class);
                startActivity(myIntent);
                return true;
            }
            else if (preference.getKey().equals("logPresetNotes")) {
                Intent myIntent = new Intent (SettingsFragment.this.getActivity(), LogPresetNotes.class);
                startActivity(myIntent);
                return true;
            }
            return false;
        }

        @Override
        public View onCreateView (LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Paired with the unregister in onPause, so change callbacks arrive only while the
            // fragment is in the foreground.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
            .registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onPause() 
        {
            super.onPause();
            PreferenceManager.getDefaultSharedPreferences(getActivity())
            .unregisterOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key)

        {
            //PREFERENCE WATCHER w/ NOTIFY
            switch (key) {
            case "theme_option":
                // The dialog cannot be cancelled, so Restart is its only exit.
                final AlertDialog alertDialog = new AlertDialog.Builder(SettingsFragment.this.getActivity()).create();
                alertDialog.setTitle("Theme Change");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Theme has changed. Pocket AC needs to Restart.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Restart", new DialogInterface.OnClickListener(){
                    @Override 
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SettingsFragment.this.getActivity(), PocketAC.class);
                        // CLEAR_TOP closes the activities stacked above an existing PocketAC in
                        // the task, this settings screen included, so the user lands on a fresh
                        // main screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } });
                alertDialog.show();
                break;
            case "send_stats":
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                // The default of true keeps collection on until the user explicitly turns it off.
                if (sharedPreferences.getBoolean("send_stats", true))
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                else
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                break;
            case "send_crashes":
                // Crashlytics is started only when the setting is switched on; switching it off
                // takes no action in this handler.
                if (sharedPreferences.getBoolean("send_crashes", true))
                    Fabric.with(getActivity(), new Crashlytics());
                break;
            }
            // Runs after every key change, not just the three above, so a renamed camera shows at
            // once: setting customName2 to "A Cam" retitles customNameTitle2.
            SharedPreferences sharedPreference =
                    PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity());
            for (int i = 1; i < 6; i++) {
                PreferenceScreen name = (PreferenceScreen) findPreference("customNameTitle"+i);
                name.setTitle(sharedPreference.getString("customName"+i, "Custom Camera "+i));
                PreferenceScreen loc = (PreferenceScreen) findPreference("customLocationTitle"+i);
                loc.setTitle(sharedPreference.getString("customLocationName"+i, "Custom Location "+i));
            }
            EditTextPreference swipeUnit = (EditTextPreference) findPreference("swipe_unit");
            if (sharedPreference.getString("units", "1").equals("1"))
                swipeUnit.setSummary("Set DoF distance change in feet for swipe gesture");
            else 
                swipeUnit.setSummary("Set DoF distance change in meters for swipe gesture");
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transaction is queued here and runs later, so the fragment is attached only after
        // this onCreate returns.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        SharedPreferences sharedPref = getSharedPreferences(
                "PocketAC", Context.MODE_PRIVATE);			
        // A missing "isLight" flag counts as false and selects the dark theme; setTheme is called
        // before super.onCreate so the chosen theme takes effect.
        if (sharedPref.getBoolean("isLight", false))
            setTheme(R.style.Theme_Light_3);
        else
            setTheme(R.style.Theme_Dark_3);
        super.onCreate(savedInstanceState);

    }
}
