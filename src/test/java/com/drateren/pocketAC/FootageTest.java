package com.drateren.pocketAC;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FootageTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps {@code id}, checks that {@code keypad} opens, and hands {@code value} back from it. */
    private static void type(Activity activity, int id, Class<?> keypad, String value) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(keypad.getName(), request.intent.getComponent().getClassName());
        keypad(activity, request, value);
    }

    /** Taps the format and picks {@code row} of FilmFormatList. */
    private static void format(Activity activity, int row) {
        activity.findViewById(R.id.format).performClick();
        ShadowActivity.IntentForResult request = started(activity);
        FilmFormatList list = open(FilmFormatList.class, request.intent);
        click((ListView) list.findViewById(R.id.listview), row);
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** 35mm 4-perf is 16 frames a foot: 400 ft is 6400 frames, 4:26.7 at 24 fps; 90 s is 135 ft; 480 frames 30 ft. */
    @Test
    public void fourHundredFeetOfFourPerf() {
        PocketAC activity = start();
        tool(activity, 8);
        format(activity, 5);
        assertEquals("35mm 4-perf", text(activity, R.id.format));
        assertEquals("16.0 frames per foot", text(activity, R.id.frames_per_foot));
        type(activity, R.id.fps, FrameRateKeypad.class, "24");
        type(activity, R.id.footage, FocusFeetKeypad.class, "400'");
        assertEquals("6400.0", text(activity, R.id.frames));
        assertEquals("00:04:26.7", text(activity, R.id.time));
        type(activity, R.id.time, SecondsKeypad.class, "90");
        assertEquals("135.0 ft", text(activity, R.id.footage));
        assertEquals("2160.0", text(activity, R.id.frames));
        type(activity, R.id.frames, FocusKeypad.class, "480");
        assertEquals("30.0 ft", text(activity, R.id.footage));
        assertEquals("00:00:20.0", text(activity, R.id.time));
        tool(activity, 8);
        assertEquals("30.0 ft", text(activity, R.id.footage));
        assertEquals("35mm 4-perf", text(activity, R.id.format));
    }

    /** Feet and inches fold into feet (5' 6" = 5.5 ft, 6" = 0.5 ft); in metres 16 frames a foot is 52.5 a metre. */
    @Test
    public void feetAndInchesOrMetres() {
        PocketAC activity = start();
        tool(activity, 8);
        format(activity, 5);
        type(activity, R.id.footage, FocusFeetKeypad.class, "5'6\"");
        assertEquals("05.5 ft", text(activity, R.id.footage));
        type(activity, R.id.footage, FocusFeetKeypad.class, "6\"");
        assertEquals("00.5 ft", text(activity, R.id.footage));
        assertEquals("08.0", text(activity, R.id.frames));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("units", "2").commit();
        tool(activity, 8);
        assertEquals("52.5 frames per meter", text(activity, R.id.frames_per_foot));
        type(activity, R.id.footage, FocusKeypad.class, "30");
        assertEquals("30.0 m", text(activity, R.id.footage));
        assertEquals("1574.8", text(activity, R.id.frames));
    }
}
