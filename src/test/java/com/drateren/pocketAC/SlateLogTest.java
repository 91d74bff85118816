/*
 * Checks the Slate activity opened from a day in CameraLog, and the takes it writes back to the
 * log. Each test opens a day with openDay and saves shots through LogNewShot. It then long-presses
 * a row to start Slate, enters takes on the take keypad and answers the confirm dialog. Assertions
 * read the slate's views and the stored shot rows through columns and count. The first test covers
 * one shot, where a Footage prompt follows the new take. The second covers a slate for both
 * cameras, where takes are logged at once.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.columns;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.count;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.filter;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.openDay;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.save;
import static com.drateren.pocketAC.AppTestSupport.shot;
import static com.drateren.pocketAC.AppTestSupport.shots;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slate for a logged shot, and the take it logs. */
@RunWith(RobolectricTestRunner.class)
public class SlateLogTest {

    /** Enters take {@code take} on the slate's take keypad and answers "Add take" with Yes. */
    private static void nextTake(Slate slate, String take) {
        enter(slate, R.id.take_frame, TakeKeypad.class, take);
        // confirm answers the dialog and returns its message, which is checked here.
        assertEquals("Do you want to add this new take to the camera log?", confirm());
    }

    @Test
    public void slateFromTheStart() {
        ActivityController<CameraLog> log = openDay(1, "1,1,1,1,1,1,1,1,0,1,0,1", true, true);
        LogNewShot shot = addShot(log, "A001", "12");
        enter(shot, R.id.lens, LensKeypad.class, "50");
        enter(shot, R.id.aperture_keypad, ApertureKeypad.class, "T2.8");
        enter(shot, R.id.pan, Negative_Keypad.class, "-10");
        type(shot, R.id.stock, "5219");
        save(log, shot);
        // The preference is set before the slate opens, so the slate shows the lens and stock line
        // checked below.
        preferences().putBoolean("slate_shot_info", true).commit();

        longPress(log.get(), shots(log.get(), 1), 0, 1);
        // The slate is opened from the intent the long press started, so it receives the same
        // extras as in normal use.
        Slate slate = open(Slate.class, started(log.get()).intent);
        assertEquals("Dune|A001|12|1|D. Villeneuve|G. Fraser|-10°", String.join("|", text(slate, R.id.prod),
                text(slate, R.id.roll), text(slate, R.id.scene), text(slate, R.id.take), text(slate, R.id.director),
                text(slate, R.id.cam), text(slate, R.id.pan)));
        // Tilt was never entered, so its label stays hidden while pan shows -10°.
        assertEquals(View.GONE, slate.findViewById(R.id.tilt_label).getVisibility());
        assertEquals("Lens: 50mm  T2.8\nStock: 5219", text(slate, R.id.slate_misc_text));

        // The clap beeps once the sound is loaded.
        SoundPool sound = ReflectionHelpers.getField(slate, "soundPool");
        shadowOf(sound).notifyResourceLoaded(R.raw.beep, true);
        slate.findViewById(R.id.scene_frame).performClick();
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.beep));

        nextTake(slate, "2");
        // Adding the take starts a Footage prompt. The result carries the footage number as its
        // intent action, 130, which lands in the new row's footage column.
        Intent footage = started(slate).intent;
        assertEquals("Footage", footage.getStringExtra("title"));
        shadowOf(slate).receiveResult(footage, Activity.RESULT_OK, new Intent("130"));
        assertEquals("2", text(slate, R.id.take));
        // The new row copies roll, scene, lens and pan from the first shot, and adds take 2 and
        // footage 130.
        assertEquals("A001|12|2|130|50|-10°|2",
                columns(shot(slate, 1), "roll", "scene", "take", "footage", "lens", "misc7", "row"));
        // The log now counts two rows: the saved shot and the new take.
        assertEquals(2, shots(log.get(), 2).getCount());
    }

    @Test
    public void slateForAllCameras() {
        ActivityController<CameraLog> log = openDay(2, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        // Filters 1 and 2 are chosen before each shot is added, so A001 and B001 are logged under
        // different cameras. Filter 0 then shows both.
        filter(log.get(), 1);
        save(log, addShot(log, "A001", "5"));
        filter(log.get(), 2);
        save(log, addShot(log, "B001", "5"));
        filter(log.get(), 0);
        longPress(log.get(), shots(log.get(), 2), 1, 1);
        // The second item of the long-press choice opens a slate that covers both shots, so the
        // roll shows both rolls.
        pick(1);
        Slate slate = open(Slate.class, shadowOf(log.get()).getNextStartedActivity());
        assertEquals("A001, B001", text(slate, R.id.roll));

        // Without the clip column each camera's take is logged at once; "No" logs nothing.
        nextTake(slate, "2");
        // Two saved shots plus one take 2 per camera make 4 rows.
        assertEquals(4, count(slate));
        enter(slate, R.id.take_frame, TakeKeypad.class, "3");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Answering No on take 3 leaves the count at 4.
        assertEquals(4, count(slate));
        // Camera 2's take 2 has footage 0, because no Footage prompt ran.
        assertEquals("B001|5|2|0|2|4", columns(shot(slate, 3), "roll", "scene", "take", "footage", "camera", "row"));
    }
}
