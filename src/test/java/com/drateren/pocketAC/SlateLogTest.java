package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.DayLogTest.addShot;
import static com.drateren.pocketAC.DayLogTest.count;
import static com.drateren.pocketAC.DayLogTest.filter;
import static com.drateren.pocketAC.DayLogTest.openDay;
import static com.drateren.pocketAC.DayLogTest.save;
import static com.drateren.pocketAC.DayLogTest.shot;
import static com.drateren.pocketAC.DayLogTest.shotWith;
import static com.drateren.pocketAC.DayLogTest.shots;
import static com.drateren.pocketAC.LogShotTest.keyIn;
import static com.drateren.pocketAC.ProductionsTest.longPress;
import static com.drateren.pocketAC.ProductionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6 of issue 9: the slate for a logged shot, and the take it logs. */
@RunWith(RobolectricTestRunner.class)
public class SlateLogTest {

    @Before
    public void loadersOnTheMainLooper() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Enters take {@code take} on the slate's take keypad and answers "Add take" with Yes. */
    private static void nextTake(Slate slate, String take) {
        keyIn(slate, R.id.take_frame, TakeKeypad.class, new Intent(take));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to add this new take to the camera log?", ProductionsTest.message(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void slateFromTheStart() {
        ActivityController<CameraLog> log = openDay(1, "1,1,1,1,1,1,1,1,0,1,0,1", true, true);
        LogNewShot shot = addShot(log, "A001", "12");
        keyIn(shot, R.id.lens, LensKeypad.class, new Intent("50"));
        keyIn(shot, R.id.aperture_keypad, ApertureKeypad.class, new Intent("T2.8"));
        keyIn(shot, R.id.pan, Negative_Keypad.class, new Intent("-10"));
        ProductionsTest.type(shot, R.id.stock, "5219");
        save(log, shot);
        PreferenceManager.getDefaultSharedPreferences(log.get()).edit().putBoolean("slate_shot_info", true).commit();

        longPress(log.get(), shots(log.get(), 1), 0, 1);
        Slate slate = open(Slate.class, started(log.get()).intent);
        assertEquals("Dune|A001|12|1|D. Villeneuve|G. Fraser|-10°", String.join("|", text(slate, R.id.prod),
                text(slate, R.id.roll), text(slate, R.id.scene), text(slate, R.id.take), text(slate, R.id.director),
                text(slate, R.id.cam), text(slate, R.id.pan)));
        assertEquals(View.GONE, slate.findViewById(R.id.tilt_label).getVisibility());
        assertEquals("Lens: 50mm  T2.8\nStock: 5219", text(slate, R.id.slate_misc_text));

        // The clap beeps once the sound is loaded.
        SoundPool sound = ReflectionHelpers.getField(slate, "soundPool");
        shadowOf(sound).notifyResourceLoaded(R.raw.beep, true);
        slate.findViewById(R.id.scene_frame).performClick();
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.beep));

        nextTake(slate, "2");
        Intent footage = started(slate).intent;
        assertEquals("Footage", footage.getStringExtra("title"));
        shadowOf(slate).receiveResult(footage, Activity.RESULT_OK, new Intent("130"));
        assertEquals("2", text(slate, R.id.take));
        assertEquals("A001|12|2|130|50|-10°|2", String.join("|", shot(slate, 1).getAsString("roll"),
                shot(slate, 1).getAsString("scene"), shot(slate, 1).getAsString("take"),
                shot(slate, 1).getAsString("footage"), shot(slate, 1).getAsString("lens"),
                shot(slate, 1).getAsString("misc7"), shot(slate, 1).getAsString("row")));
        assertEquals(2, shots(log.get(), 2).getCount());
    }

    @Test
    public void slateForAllCameras() {
        ActivityController<CameraLog> log = openDay(2, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        filter(log.get(), 1);
        save(log, addShot(log, "A001", "5"));
        filter(log.get(), 2);
        save(log, addShot(log, "B001", "5"));
        filter(log.get(), 0);
        longPress(log.get(), shots(log.get(), 2), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Slate slate = open(Slate.class, shadowOf(log.get()).getNextStartedActivity());
        assertEquals("A001, B001", text(slate, R.id.roll));

        // Without the clip column each camera's take is logged at once; "No" logs nothing.
        nextTake(slate, "2");
        assertEquals(4, count(slate));
        keyIn(slate, R.id.take_frame, TakeKeypad.class, new Intent("3"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(4, count(slate));
        assertEquals("B001|5|2|0|2|4", String.join("|", shot(slate, 3).getAsString("roll"),
                shot(slate, 3).getAsString("scene"), shot(slate, 3).getAsString("take"),
                shot(slate, 3).getAsString("footage"), shot(slate, 3).getAsString("camera"),
                shot(slate, 3).getAsString("row")));
    }
}
