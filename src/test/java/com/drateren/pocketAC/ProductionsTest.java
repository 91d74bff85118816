/*
 * Walks the signed-out production list through add, edit, details and delete. It then checks the
 * owner-only edit rule, the day and lens figures on the details screen, and a delete with the
 * tablet preference set. Rows are read back through the content provider, so the asserts check
 * both what the list draws and the stored columns, such as the comma-joined crew slots and the
 * column flags.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drateren.pocketAC.AppTestSupport.addProduction;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.message;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.row;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Productions on the device, signed out. */
@RunWith(RobolectricTestRunner.class)
public class ProductionsTest {

    @Test
    public void productionsFromTheStart() {
        PocketAC activity = start();
        drawer(activity, 1);
        // The first visit to the camera log drawer row shows a first-run dialog before anything
        // else.
        assertEquals(activity.getString(R.string.log_firstrun), message(ShadowDialog.getLatestDialog()));
        // Menu item 32 is checked by the about text of the dialog it opens.
        shadowOf(activity).clickMenuItem(32);
        assertEquals(activity.getString(R.string.about_cameralog), message(ShadowDialog.getLatestDialog()));

        // Add: typed fields, the aspect keypad, the column toggle, film, three cameras and their crews.
        shadowOf(activity).clickMenuItem(30);
        LogNewProduction add = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        type(add, R.id.production_title_field, "Dune");
        type(add, R.id.camera_field, "Alexa");
        type(add, R.id.director_field, "Villeneuve");
        type(add, R.id.dp_field, "Fraser");
        enter(add, R.id.aspect_keypad, "2.39");
        LogColumnToggle toggle = picker(add, R.id.columns_button, LogColumnToggle.class);
        ListView columns = (ListView) toggle.findViewById(R.id.column_list);
        // The toggle starts with column 0 off and column 1 on. Turning 0 on and 11 off gives the
        // saved flags below: eight ones, then four zeros.
        assertFalse(columns.isItemChecked(0));
        assertTrue(columns.isItemChecked(1));
        columns.setItemChecked(0, true);
        columns.setItemChecked(11, false);
        toggle.findViewById(R.id.save_button).performClick();
        handBack(add, toggle);
        add.findViewById(R.id.radioFilm).performClick();
        ((Spinner) add.findViewById(R.id.num_cam)).setSelection(2);
        idle();
        add.findViewById(R.id.expand_button).performClick();
        // With three cameras the C crew row shows and the D row stays hidden.
        assertEquals(View.VISIBLE, add.findViewById(R.id.Coperator_field).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.Doperator_field).getVisibility());
        assertEquals(add.getString(R.string.c_cam_loader), text(add, R.id.Cloader_label));
        type(add, R.id.operator_field, "Ann");
        type(add, R.id.Coperator_field, "Cy");
        // Menu item 1 saves the form and finishes it.
        shadowOf(add).clickMenuItem(1);
        assertTrue(add.isFinishing());

        ListView list = rows(activity, R.id.production_list, 1);
        assertEquals("Dune", text(list, 0, R.id.production));
        assertEquals("2.39", text(list, 0, R.id.aspect));
        ContentValues saved = row(activity, ProductionContentProvider.CONTENT_URI_1, null);
        assertEquals("Alexa", saved.getAsString("camera"));
        assertEquals("1", saved.getAsString("film"));
        assertEquals(3, (int) saved.getAsInteger("num_cam"));
        // Operators are stored comma-joined with one slot per camera position. A and C filled,
        // with B empty, give Ann, an empty slot, Cy and two more empty slots: five slots in all.
        assertEquals("Ann,,Cy,,", saved.getAsString("operator"));
        assertEquals("1,1,1,1,1,1,1,1,0,0,0,0", saved.getAsString("columns"));

        // Edit: the crew come back in their own slots, and the save stamps modified in milliseconds.
        longPress(activity, list, 0, 2);
        LogNewProduction edit = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Ann", text(edit, R.id.operator_field));
        // The empty B slot stays empty instead of Cy moving up, because the slots are split back
        // out by position.
        assertEquals("", text(edit, R.id.Boperator_field));
        assertEquals("Cy", text(edit, R.id.Coperator_field));
        type(edit, R.id.director_field, "D. Villeneuve");
        shadowOf(edit).clickMenuItem(1);
        ContentValues edited = row(activity, ProductionContentProvider.CONTENT_URI_1, null);
        assertEquals("D. Villeneuve", edited.getAsString("director"));
        assertEquals("Ann,,Cy,,", edited.getAsString("operator"));
        // This comparison only holds if created and modified are stored in the same unit.
        assertTrue(edited.getAsLong("modified") >= edited.getAsLong("created"));

        // Details: the row as the database holds it, film hiding the digital fields.
        longPress(activity, list, 0, 1);
        ProductionDetails details = open(ProductionDetails.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Dune", text(details, R.id.production_title_field));
        assertEquals("D. Villeneuve", text(details, R.id.director_field));
        // Details join only the filled operators, separated by a comma and a space.
        assertEquals("Ann, Cy", text(details, R.id.operator_field));
        assertEquals(details.getString(R.string.loader_colon), text(details, R.id.loader_label));
        // The film flag hides digital-only fields such as firmware.
        assertEquals(View.GONE, details.findViewById(R.id.firmware_field).getVisibility());

        // Delete: hidden from the list, the row stays.
        longPress(activity, list, 0, 5);
        confirm();
        rows(activity, R.id.production_list, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_text).getVisibility());
        assertEquals(0, (int) row(activity, ProductionContentProvider.CONTENT_URI_1, null).getAsInteger("visible"));
    }

    @Test
    public void onlyTheOwnerEdits() {
        PocketAC activity = start();
        ListView list = addProduction(activity, "Shared", 1);
        ContentValues shared = new ContentValues();
        shared.put("is_owner", 0);
        // An update with a null selection clears is_owner on every production row, so this device
        // no longer owns any of them.
        activity.getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, shared, null, null);
        longPress(activity, list, 0, 2);
        // For a non-owner, edit starts no activity; only a toast explains why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Only the original creator can edit production details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsAverageTheFirstTakeLensesOfVisibleDays() {
        PocketAC activity = start();
        // The other production checks that the figures count only this production's days. The new
        // production sits at position 1 of the list that addProduction returns.
        addProduction(activity, "Other", 1);
        ListView list = addProduction(activity, "Stats", 2);
        long production = list.getItemIdAtPosition(1);
        // The third day is hidden (visible 0) and must be left out of every figure.
        long[] days = {day(activity, production, 10, 1), day(activity, production, 14, 1), day(activity, production, 99, 0)};
        shot(activity, days[0], "1", "50");
        shot(activity, days[0], "2", "85");
        shot(activity, days[1], "1", "35");
        // A second take-1 shot on the same day with an empty lens, which must not count toward the
        // lens average.
        shot(activity, days[1], "1", "");
        shot(activity, days[2], "1", "18");

        longPress(activity, list, 1, 1);
        ProductionDetails details = open(ProductionDetails.class, shadowOf(activity).getNextStartedActivity());
        // The visible days have 10 and 14 setups, giving 2 days, 24 setups, a most of 14 and an
        // average of 12.0. The lens average uses only take-1 shots with a lens: (50 + 35) / 2 =
        // 42.5. This leaves out take 2's 85, the empty lens and the hidden day's 18.
        assertEquals("2", text(details, R.id.days_field));
        assertEquals("24", text(details, R.id.setups_field));
        assertEquals("14", text(details, R.id.most_setups_field));
        assertEquals("12.0", text(details, R.id.avg_setups_field));
        assertEquals("42.5", text(details, R.id.avg_lens_field));
    }

    /**
     * Inserts a day row through the provider and returns its id, parsed from the last segment of
     * the returned URI. The seven text columns all get "1"; only setups and visible matter to
     * these tests.
     */
    private static long day(Activity activity, long production, int setups, int visible) {
        ContentValues day = new ContentValues();
        day.put("production_id", production);
        day.put("setups", setups);
        day.put("visible", visible);
        for (String column : new String[]{"month", "day", "year", "daynumber", "location", "misc4", "misc5"}) {
            day.put(column, "1");
        }
        return Long.parseLong(activity.getContentResolver().insert(ProductionContentProvider.CONTENT_URI_2, day)
                .getLastPathSegment());
    }

    /**
     * Inserts a shot under a day with the given take and lens. Every other text column is set to
     * the empty string.
     */
    private static void shot(Activity activity, long day, String take, String lens) {
        ContentValues shot = new ContentValues();
        shot.put("production_day_id", day);
        shot.put("take", take);
        shot.put("lens", lens);
        shot.put("row", 1);
        for (String column : new String[]{"roll", "scene", "description", "aperture", "focus", "height", "stock",
                "filters", "remarks", "misc6", "misc7", "misc8", "pickup", "footage", "good", "ser"}) {
            shot.put(column, "");
        }
        activity.getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, shot);
    }

    @Test
    public void deletingOnATabletWithAnEmptyRightPane() {
        PocketAC activity = start();
        ListView list = addProduction(activity, "Tablet", 1);
        // The tablet flag is written after the list is built, so the delete runs on the tablet
        // path with nothing opened in the right pane.
        activity.getSharedPreferences("PocketAC", Context.MODE_PRIVATE).edit().putBoolean("isTablet", true).commit();
        longPress(activity, list, 0, 5);
        confirm();
        // The test passes if the delete finishes and the list ends up empty.
        rows(activity, R.id.production_list, 0);
    }
}
