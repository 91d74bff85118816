/*
 * Covers start-up: the saved theme choice, the drawer rows and dividers, the title following the
 * drawer and the back stack, the two-press exit, the consent screen, and the steps taken when the
 * stored version is old. settings() reads the private "PocketAC" file, where shownGdpr and version
 * are kept, while the consent choices land in the default shared preferences. The consent and
 * upgrade tests seed that file before launch to choose the start-up path.
 */
package com.drateren.pocketAC;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.launch;
import static com.drateren.pocketAC.AppTestSupport.message;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.title;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: theme, drawer, Tools list, titles and BACK; the consent screen; the steps after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * This is separate from the default shared preferences that Gdpr writes its choices to.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
    }

    @Test
    public void startsInChosenThemeWithDrawerToolsTitlesAndBack() {
        // Theme option "1" is expected to give Theme_Light_3. commit writes synchronously, so the
        // value is stored before start reads it.
        preferences().putString("theme_option", "1").commit();
        PocketAC activity = start();
        assertEquals(R.style.Theme_Light_3, (int) shadowOf(activity).callGetThemeResId());
        assertTrue(shown(activity) instanceof CalculatorListFragment);
        assertEquals("Tools", title(activity));

        ListView rows = PocketAC.mDrawerList;
        // A ListView outside a sized window has no child views; populateItems creates them, so
        // getChildAt below returns real rows.
        shadowOf(rows).populateItems();
        // There are ten rows, two of them dividers.
        assertEquals(10, rows.getCount());
        String[] titles = {"Tools", "Camera Log", null, "Cameras", "Film Stocks", "Filters", "Lenses", null,
                "About Pocket AC", "Settings"};
        for (int row = 0; row < titles.length; row++) {
            View view = rows.getChildAt(row);
            TextView text = (TextView) view.findViewById(R.id.row_text);
            boolean divider = titles[row] == null;
            // A divider row is the same layout with the divider shown and the text gone; a titled
            // row is the reverse.
            assertEquals(divider ? View.VISIBLE : View.GONE, view.findViewById(R.id.divider).getVisibility());
            assertEquals(divider ? View.GONE : View.VISIBLE, text.getVisibility());
            if (!divider) {
                assertEquals(titles[row], text.getText().toString());
            }
        }

        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false skips the slide animation. idle then runs the drawer callbacks that switch
        // the title to the app name while the drawer is open.
        layout.openDrawer(rows, false);
        idle();
        assertEquals("Pocket AC", title(activity));
        layout.closeDrawer(rows, false);
        idle();
        assertEquals("Tools", title(activity));

        // Tool 0 is Depth of Field, as asserted next; BACK pops it and restores the Tools title.
        tool(activity, 0);
        assertTrue(shown(activity) instanceof DepthOfFieldFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof CalculatorListFragment);
        assertEquals("Tools", title(activity));
        assertFalse(activity.isFinishing());
        // On the Tools list, a first BACK only shows a warning toast; the next one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentNeedsAgeAndAgreeStoresChoices() {
        // Storing the current version keeps the upgrade steps out of this start-up, leaving only
        // the consent request.
        settings().edit().putString("version", RuntimeEnvironment.getApplication().getString(R.string.version))
                .commit();
        PocketAC activity = launch();
        // The request PocketAC made for a result; its intent is opened as Gdpr, and the answer is
        // delivered later with receiveResult.
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(Gdpr.class.getName(), request.intent.getComponent().getClassName());
        Gdpr gdpr = open(Gdpr.class, request.intent);

        // With the age box unchecked, Agree is refused with a toast and the screen stays open.
        gdpr.findViewById(R.id.agree_button).performClick();
        assertFalse(gdpr.isFinishing());
        assertEquals("You must be at least 16 years old to use Pocket AC", ShadowToast.getTextOfLatestToast());

        ((CheckBox) gdpr.findViewById(R.id.age_check)).setChecked(true);
        ((CheckBox) gdpr.findViewById(R.id.stats_check)).setChecked(true);
        ((CheckBox) gdpr.findViewById(R.id.crash_check)).setChecked(false);
        // With the age box checked Agree goes through; the stats and crash boxes only decide what
        // is stored.
        gdpr.findViewById(R.id.agree_button).performClick();
        assertTrue(gdpr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());
        SharedPreferences choices = PreferenceManager.getDefaultSharedPreferences(gdpr);
        assertTrue(choices.getBoolean("send_stats", false));
        // PocketAC and Settings read the crash choice under this name.
        assertFalse(choices.getBoolean("send_crashes", true));

        // The result is handed back to PocketAC by hand; on RESULT_OK it records shownGdpr and
        // stays open.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(settings().getBoolean("shownGdpr", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingConsentClosesTheApp() {
        PocketAC activity = launch();
        ShadowActivity.IntentForResult request = started(activity);
        // Cancelling consent finishes PocketAC and leaves shownGdpr unset.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertFalse(settings().getBoolean("shownGdpr", false));
    }

    @Test
    public void upgradeShowsWhatsNewAsksForStorageAndCleansTemp() {
        // Consent already given and an older stored version send this start-up down the upgrade
        // path.
        settings().edit().putBoolean("shownGdpr", true).putString("version", "0.9").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A leftover entry under PocketAC/.temp on mounted external storage shows whether the
        // clean-up ran.
        File temp = new File(Environment.getExternalStorageDirectory(), "PocketAC/.temp/old");
        assertTrue(temp.mkdirs());
        PocketAC activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String[] changelog = activity.getResources().getStringArray(R.array.changelog);
        // The What's New message is the first two changelog entries joined with no separator.
        assertEquals(changelog[0] + changelog[1], message(dialog));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The folder is still present while the write-permission request is pending.
        assertTrue(temp.exists());

        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Answers request code 122 with a denial, which shows a "Write access denied" toast and
        // leaves the temp folder in place.
        activity.onRequestPermissionsResult(122, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write access denied"));
        assertTrue(temp.exists());
        // Granting removes the whole .temp folder, not just the leftover entry, and the current
        // version is stored.
        activity.onRequestPermissionsResult(122, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PocketAC/.temp").exists());
        assertEquals(activity.getString(R.string.version), settings().getString("version", null));
    }
}
