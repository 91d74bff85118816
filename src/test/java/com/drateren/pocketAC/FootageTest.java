/*
 * Opens tools row 8, picks a film format, and types footage, time or frame count on keypads; each
 * entry recomputes the other two from frames per foot and the frame rate. Reopening the tool
 * checks that the values persist, and the units preference switches lengths to metres.
 */
package com.drateren.pocketAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FootageTest {

    /** 35mm 4-perf is 16 frames a foot: 400 ft is 6400 frames, 4:26.7 at 24 fps; 90 s is 135 ft; 480 frames 30 ft. */
    @Test
    public void fourHundredFeetOfFourPerf() {
        PocketAC activity = start();
        tool(activity, 8);
        pick(activity, R.id.format, FilmFormatList.class, 5);
        assertEquals("35mm 4-perf", text(activity, R.id.format));
        assertEquals("16.0 frames per foot", text(activity, R.id.frames_per_foot));
        enter(activity, R.id.fps, FrameRateKeypad.class, "24");
        enter(activity, R.id.footage, FocusFeetKeypad.class, "400'");
        assertEquals("6400.0", text(activity, R.id.frames));
        // 6400 / 24 = 266.7 s, shown as hours, minutes and tenths of a second.
        assertEquals("00:04:26.7", text(activity, R.id.time));
        enter(activity, R.id.time, SecondsKeypad.class, "90");
        // 90 s · 24 = 2160 frames, and 2160 / 16 = 135 ft.
        assertEquals("135.0 ft", text(activity, R.id.footage));
        assertEquals("2160.0", text(activity, R.id.frames));
        enter(activity, R.id.frames, FocusKeypad.class, "480");
        // 480 / 16 = 30 ft and 480 / 24 = 20 s.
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
        pick(activity, R.id.format, FilmFormatList.class, 5);
        enter(activity, R.id.footage, FocusFeetKeypad.class, "5'6\"");
        // Feet are padded to two integer digits.
        assertEquals("05.5 ft", text(activity, R.id.footage));
        enter(activity, R.id.footage, FocusFeetKeypad.class, "6\"");
        assertEquals("00.5 ft", text(activity, R.id.footage));
        // 0.5 ft · 16 = 8 frames.
        assertEquals("08.0", text(activity, R.id.frames));
        // Units preference 2 takes effect when the tool is reopened: 16 / 0.3048 = 52.5 frames a
        // metre. Footage is then typed on FocusKeypad instead of FocusFeetKeypad.
        preferences().putString("units", "2").commit();
        tool(activity, 8);
        assertEquals("52.5 frames per meter", text(activity, R.id.frames_per_foot));
        enter(activity, R.id.footage, FocusKeypad.class, "30");
        assertEquals("30.0 m", text(activity, R.id.footage));
        // 30 · 52.49 = 1574.8 frames.
        assertEquals("1574.8", text(activity, R.id.frames));
    }
}
