/*
 * Walks the shot log from a day screen. addShot opens LogNewShot, fields are filled by feeding
 * keypad results through enter and picker, save returns the form to CameraLog, and shot reads a
 * stored row back as ContentValues. The single-camera test also edits and deletes rows through the
 * list's long-press menu and checks Previous Settings against what remains. Several cameras go
 * through multi, which ticks cameras on LogNewShotMultiStart and builds LogNewShotMulti; page
 * finds each camera's fragment, logOn saves it, and results are then handed back from pager to
 * starter to log.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.columns;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.done;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.openDay;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.save;
import static com.drateren.pocketAC.AppTestSupport.shot;
import static com.drateren.pocketAC.AppTestSupport.shots;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging a shot, editing it, and one shot on several cameras, signed out. */
@RunWith(RobolectricTestRunner.class)
public class LogShotTest {

    @Test
    public void logAndEditAShotFromTheStart() {
        ActivityController<CameraLog> log = openDay(1, "1,1,1,1,1,1,1,1,1,1,1,1", true, true);
        LogNewShot shot = addShot(log, "A001", "12A");
        // The first shot of the day has no previous settings to offer.
        assertEquals(View.GONE, shot.findViewById(R.id.previous_settings).getVisibility());
        type(shot, R.id.description, "Wide");
        // A take result carrying the "ser" extra shows the number followed by SER.
        enter(shot, shot.findViewById(R.id.take), TakeKeypad.class, new Intent("3").putExtra("ser", true));
        assertEquals("3SER", text(shot, R.id.take));
        enter(shot, R.id.footage, TakeKeypad.class, "120");
        enter(shot, R.id.lens, LensKeypad.class, "50");
        enter(shot, R.id.aperture_keypad, ApertureKeypad.class, "T2.8");
        enter(shot, R.id.focus, FocusFeetKeypad.class, "10'");
        // focus_add opens a second focus field, and the two are saved together as "10', 12'".
        shot.findViewById(R.id.focus_add).performClick();
        enter(shot, R.id.focus2, FocusFeetKeypad.class, "12'");
        enter(shot, R.id.height, HeightFeetKeypad.class, "5'");
        StockKeypad stock = picker(shot, R.id.stock_keypad, StockKeypad.class);
        stock.findViewById(R.id.s5219).performClick();
        done(shot, stock);
        // Two filter entries are joined with ", ".
        enter(shot, R.id.filter_keypad, FilterKeypadv2.class, "ND .6");
        enter(shot, R.id.filter_keypad, FilterKeypadv2.class, "POLA");
        enter(shot, R.id.remarks_keypad, NoteKeypadv2.class, "MOS");
        // Angles are stored signed with a degree mark: 5 becomes "+5°" and -3 stays "-3°".
        enter(shot, R.id.tilt, Negative_Keypad.class, "5");
        enter(shot, R.id.pan, Negative_Keypad.class, "-3");
        enter(shot, R.id.rollangle, Negative_Keypad.class, "2.5");
        ((CheckBox) shot.findViewById(R.id.circle_take)).setChecked(true);
        save(log, shot);

        ContentValues row = shot(log.get(), 0);
        // The stored columns are joined with "|": pickup is empty, good is 1 from the circled
        // take, this is row 1 of camera 1, and the angles sit in misc6 to misc8.
        assertEquals("A001|12A|Wide|3|SER||120|50|T2.8|10', 12'|5'|5219|ND .6, POLA|MOS|+5°|-3°|+2.5°|1|1|1",
                columns(row, "roll", "scene", "description", "take", "ser", "pickup", "footage", "lens", "aperture",
                        "focus", "height", "stock", "filters", "remarks", "misc6", "misc7", "misc8", "good", "row",
                        "camera"));
        assertEquals("12A", text(shots(log.get(), 1), 0, R.id.scene));

        // The next shot takes the last one's roll, lens, stop, stock, filters and notes on request.
        shot = addShot(log, "", "13");
        shot.findViewById(R.id.previous_settings).performClick();
        assertEquals("A001|50|T2.8|5219|ND .6, POLA|MOS", String.join("|", text(shot, R.id.roll),
                text(shot, R.id.lens), text(shot, R.id.aperture), text(shot, R.id.stock), text(shot, R.id.filters),
                text(shot, R.id.remarks)));
        save(log, shot);
        // The second shot is numbered row 2.
        assertEquals(2, (int) shot(log.get(), 1).getAsInteger("row"));

        // Edit keeps the row, its place and its day; the form shows what was saved.
        longPress(log.get(), shots(log.get(), 2), 0, 2);
        // The long-press menu starts the edit form, which is opened from the next started Intent.
        LogNewShot edit = open(LogNewShot.class, shadowOf(log.get()).getNextStartedActivity());
        assertEquals("Edit Shot", edit.getTitle().toString());
        // The edit form splits the saved focus back into its two fields and shows the take with
        // its SER mark.
        assertEquals("3SER|10'|12'|+2.5°", String.join("|", text(edit, R.id.take), text(edit, R.id.focus),
                text(edit, R.id.focus2), text(edit, R.id.rollangle)));
        assertTrue(((CheckBox) edit.findViewById(R.id.circle_take)).isChecked());
        type(edit, R.id.description, "Wide, slow push");
        save(log, edit);
        // Editing replaces the row instead of adding one, so the list still has two.
        assertEquals(2, shots(log.get(), 2).getCount());
        row = shot(log.get(), 0);
        // Only the description changed; row, take and focus are kept.
        assertEquals("Wide, slow push|1|3|10', 12'", columns(row, "description", "row", "take", "focus"));
        assertEquals(row.getAsLong("created"), shot(log.get(), 0).getAsLong("created"));

        // A deleted shot is no longer the previous one.
        shot = addShot(log, "A002", "14");
        enter(shot, R.id.lens, LensKeypad.class, "85");
        save(log, shot);
        longPress(log.get(), shots(log.get(), 3), 2, 3);
        confirm();
        shot = addShot(log, "", "15");
        shot.findViewById(R.id.previous_settings).performClick();
        // After the delete, Previous Settings falls back to the earlier shot, roll A001 and lens
        // 50, instead of A002 and 85.
        assertEquals("A001|50", text(shot, R.id.roll) + "|" + text(shot, R.id.lens));

        // A take chosen before the screen turns is the take saved.
        ActivityController<LogNewShot> turned = Robolectric.buildActivity(LogNewShot.class, shot.getIntent()).setup();
        type(turned.get(), R.id.roll, "A002");
        type(turned.get(), R.id.scene, "16");
        enter(turned.get(), turned.get().findViewById(R.id.take), TakeKeypad.class, new Intent("4").putExtra("pu", true));
        // Recreated after the take result arrives; the saved row must still have take 4 with PU.
        turned.recreate();
        save(log, turned.get());
        assertEquals("16|4|PU", columns(shot(log.get(), 2), "scene", "take", "pickup"));
    }

    /** The LogShotFragment of camera {@code camera} on the pager. */
    private static View page(LogNewShotMulti multi, int camera) {
        ((ViewPager) multi.findViewById(R.id.log_shot_pager)).setCurrentItem(camera - 1);
        idle();
        // Cameras count from 1 and pages from 0. The fragment is then found by its "camera"
        // argument, not by list position, and a camera with no page fails with an AssertionError.
        for (Fragment fragment : multi.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("camera") == camera) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for camera " + camera);
    }

    /** Add Shot on a log with several cameras: scene {@code scene} on the ticked cameras; returns the pager. */
    private static LogNewShotMulti multi(ActivityController<CameraLog> log, String scene, int... ticks) {
        // Menu item 0 opens LogNewShotMultiStart, which is then taken from the started Intent.
        shadowOf(log.get()).clickMenuItem(0);
        starter = open(LogNewShotMultiStart.class, started(log.get()).intent);
        type(starter, R.id.scene, scene);
        for (int tick : ticks) {
            ((CheckBox) starter.findViewById(tick)).setChecked(true);
        }
        // OK starts LogNewShotMulti, whose Intent is read from the starter and built with setup.
        starter.findViewById(R.id.ok_button).performClick();
        return Robolectric.buildActivity(LogNewShotMulti.class, started(starter).intent).setup().get();
    }

    /**
     * Holds the starter from the latest multi call; tests read its boxes and hand the pager's
     * result back to it.
     */
    private static LogNewShotMultiStart starter;

    /** Types the roll on camera {@code camera}'s page and taps its Save. */
    private static void logOn(LogNewShotMulti multi, int camera, String roll) {
        View page = page(multi, camera);
        // The form must be visible before the roll is typed and Save is tapped.
        assertEquals(View.VISIBLE, page.findViewById(R.id.log_form).getVisibility());
        ((EditText) page.findViewById(R.id.roll)).setText(roll);
        page.findViewById(R.id.save_button).performClick();
    }

    @Test
    public void oneShotOnSeveralCamerasFromTheStart() {
        ActivityController<CameraLog> log = openDay(4, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        LogNewShotMulti multi = multi(log, "7", R.id.acam_check, R.id.dcam_check);
        // On this day the D box shows and the E box is hidden.
        assertEquals(View.VISIBLE, starter.findViewById(R.id.dcam_check).getVisibility());
        assertEquals(View.GONE, starter.findViewById(R.id.ecam_check).getVisibility());
        // The scene typed on the starter is prefilled on camera A's page.
        assertEquals("7", ((EditText) page(multi, 1).findViewById(R.id.scene)).getText().toString());
        logOn(multi, 1, "A004");
        // D is ticked too, so the screen stays until D is logged.
        assertFalse(multi.isFinishing());
        logOn(multi, 4, "D002");
        // Once every ticked camera is saved, the pager finishes.
        assertTrue(multi.isFinishing());
        handBack(starter, multi);
        // The starter finishes once the pager's result reaches it, and its own result then goes to
        // the log.
        assertTrue(starter.isFinishing());
        handBack(log.get(), starter);
        assertEquals("A004|7|1|1", columns(shot(log.get(), 0), "roll", "scene", "camera", "row"));
        // Each camera gets its own row, numbered in order: A as row 1 on camera 1, D as row 2 on
        // camera 4.
        assertEquals("D002|7|4|2", columns(shot(log.get(), 1), "roll", "scene", "camera", "row"));

        // After a row's menu the list stops following the end; the next logged shot brings it back.
        longPress(log.get(), shots(log.get(), 2), 0, 0);
        assertEquals(ListView.TRANSCRIPT_MODE_NORMAL, shots(log.get(), 2).getTranscriptMode());
        multi = multi(log, "8", R.id.bcam_check);
        logOn(multi, 2, "B001");
        handBack(starter, multi);
        handBack(log.get(), starter);
        assertEquals(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, shots(log.get(), 3).getTranscriptMode());

        // A camera page's previous settings skip a deleted shot of that camera.
        multi = multi(log, "9", R.id.bcam_check);
        logOn(multi, 2, "B002");
        handBack(starter, multi);
        handBack(log.get(), starter);
        longPress(log.get(), shots(log.get(), 4), 3, 3);
        confirm();
        View b = page(multi(log, "10", R.id.bcam_check), 2);
        b.findViewById(R.id.previous_settings).performClick();
        // B002 was deleted, so camera B's previous shot is B001.
        assertEquals("B001", ((EditText) b.findViewById(R.id.roll)).getText().toString());
    }

    @Test
    public void anglesAndUnitsOnACamerasPage() {
        ActivityController<CameraLog> log = openDay(2, "0,1,1,1,1,1,1,1,1,1,1,1", false, true);
        // Units set to "2" make the focus value store with " m" after it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(log.get()).edit().putString("units", "2").commit();
        LogNewShotMulti multi = multi(log, "9", R.id.bcam_check);
        View b = page(multi, 2);
        enter(multi, b.findViewById(R.id.tilt), Negative_Keypad.class, new Intent("2.5"));
        enter(multi, b.findViewById(R.id.pan), Negative_Keypad.class, new Intent("-1.5"));
        enter(multi, b.findViewById(R.id.focus), FocusKeypad.class, new Intent("2.4"));
        enter(multi, b.findViewById(R.id.rollangle), Negative_Keypad.class, new Intent("0"));
        // Zero shows as "0°", with no sign.
        assertEquals("0°", ((EditText) b.findViewById(R.id.rollangle)).getText().toString());
        // A keypad left without a value clears its angle.
        b.findViewById(R.id.rollangle).performClick();
        // A canceled result with no data clears rollangle, so misc8 is saved empty.
        shadowOf(multi).receiveResult(started(multi).intent, Activity.RESULT_CANCELED, null);
        logOn(multi, 2, "B003");
        ContentValues row = shot(multi, 0);
        // Tilt and pan keep their signs, and focus 2.4 is stored as "2.4 m" under these units, on
        // camera 2.
        assertEquals("+2.5°|-1.5°||2.4 m|2", columns(row, "misc6", "misc7", "misc8", "focus", "camera"));
    }

    @Test
    public void withoutCameraReportModeThereAreNoTakes() {
        ActivityController<CameraLog> log = openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, false);
        // On this day the take column header is hidden.
        assertEquals(View.GONE, log.get().findViewById(R.id.header_take).getVisibility());
        LogNewShot shot = addShot(log, "A001", "4");
        assertEquals(View.GONE, shot.findViewById(R.id.take_container).getVisibility());
        assertEquals(View.GONE, shot.findViewById(R.id.clip_container).getVisibility());
        save(log, shot);
        // Take, footage and good are stored as 0 when their fields are hidden.
        assertEquals("1|0|0", columns(shot(log.get(), 0), "take", "footage", "good"));
        // The options menu has no item with id 1 on this day.
        assertEquals(null, shadowOf(log.get()).getOptionsMenu().findItem(1));
    }
}
