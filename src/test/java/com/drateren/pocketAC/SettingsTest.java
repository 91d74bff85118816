/*
 * Opens the settings screen from a started main activity and inspects its preference fragment. The
 * tests cover titles and summaries that follow other preferences, the restart dialog after a theme
 * change, and the privacy and preset entries. Values are changed through the preference objects,
 * so the screen reacts to stored changes without being reopened.
 */
package com.drateren.pocketAC;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.setting;
import static com.drateren.pocketAC.AppTestSupport.settings;
import static com.drateren.pocketAC.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (drawer row 9): the preferences that Prefs handles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both fields are set by openSettings, which each test calls before using them.
     */
    private Prefs prefs;
    private PreferenceFragment fragment;

    private void openSettings() {
        prefs = settings(start());
        // The preference fragment is found in the settings activity's content container.
        fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private CharSequence title(String key) {
        return fragment.findPreference(key).getTitle();
    }

    @Test
    public void titlesAndSwipeSummaryFollowNamesAndUnits() {
        // The names are stored before the screen opens, so these titles come from its initial
        // setup. Slots left unset keep defaults such as Custom Camera 2.
        preferences().putString("customName1", "Alexa Mini").putString("customLocationName5", "Studio").commit();
        openSettings();
        assertEquals("Alexa Mini", title("customNameTitle1"));
        assertEquals("Custom Camera 2", title("customNameTitle2"));
        assertEquals("Studio", title("customLocationTitle5"));
        assertEquals("Set DoF distance change in feet for swipe gesture",
                fragment.findPreference("swipe_unit").getSummary());

        ((EditTextPreference) fragment.findPreference("customName2")).setText("Venice");
        ((EditTextPreference) fragment.findPreference("customLocationName1")).setText("Beach");
        ((ListPreference) fragment.findPreference("units")).setValue("2");
        // After setText and setValue, the titles and summary update on the open screen.
        assertEquals("Venice", title("customNameTitle2"));
        assertEquals("Beach", title("customLocationTitle1"));
        assertEquals("Set DoF distance change in meters for swipe gesture",
                fragment.findPreference("swipe_unit").getSummary());
    }

    @Test
    public void themeChangeAsksToRestartInTheNewTheme() {
        openSettings();
        ((ListPreference) fragment.findPreference("theme_option")).setValue("1");
        // Setting theme value 1 raises an alert that asks for a restart.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Theme has changed. Pocket AC needs to Restart.", shadowOf(dialog).getMessage().toString());
        // The neutral button starts PocketAC with CLEAR_TOP. Opening that intent shows that theme
        // value 1 maps to the Light style.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent restart = shadowOf(prefs).getNextStartedActivity();
        assertEquals(PocketAC.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        PocketAC light = open(PocketAC.class, restart);
        assertEquals(R.style.Theme_Light_3, (int) shadowOf(light).callGetThemeResId());
    }

    @Test
    public void privacyBoxesAndPresetEntries() {
        openSettings();
        // setting() returns no intent for either privacy box. send_crashes reads false even with a
        // true default, so a false value is stored for it.
        assertNull(setting(prefs, "send_stats"));
        assertNull(setting(prefs, "send_crashes"));
        assertFalse(((CheckBoxPreference) fragment.findPreference("send_stats")).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("send_crashes", true));

        // Each preset entry carries an intent for its list screen, and the lens presets open in
        // edit mode. Each intent is also opened to check that its screen starts.
        Intent lenses = setting(prefs, "lens_configure");
        assertEquals(LensPresetList.class.getName(), lenses.getComponent().getClassName());
        assertTrue(lenses.getBooleanExtra("editMode", false));
        open(LensPresetList.class, lenses);
        Intent filters = setting(prefs, "logPresetFilters");
        assertEquals(LogPresetFilters.class.getName(), filters.getComponent().getClassName());
        open(LogPresetFilters.class, filters);
        Intent notes = setting(prefs, "logPresetNotes");
        assertEquals(LogPresetNotes.class.getName(), notes.getComponent().getClassName());
        open(LogPresetNotes.class, notes);
    }
}
