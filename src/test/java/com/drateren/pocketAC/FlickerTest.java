/*
 * Opens tools row 5, types a mains frequency and a frame rate on their keypads, and reads the
 * flicker-free shutter angles from up to three result fields. Each result is shown as angle, 1/x
 * time and milliseconds.
 */
package com.drateren.pocketAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlickerTest {

    /** 50 Hz mains pulses every 10 ms: at 24 fps that is k * 180 * 24 / 50 = 86.4, 172.8 and 259.2 degrees. */
    @Test
    public void fiftyHertzAtTwentyFourFps() {
        PocketAC activity = start();
        tool(activity, 5);
        enter(activity, R.id.freq, FocusKeypad.class, "50");
        enter(activity, R.id.fps, FrameRateKeypad.class, "24");
        // 86.4° at 24 fps is 86.4 / 360 / 24 s, the same 1/100 s and 10 ms.
        assertEquals("86.400\u00B0, 1/100.0, 10.000 ms", text(activity, R.id.angle1));
        assertEquals("172.800\u00B0, 1/50.0, 20.000 ms", text(activity, R.id.angle2));
        assertEquals("259.200\u00B0, 1/33.3, 30.000 ms", text(activity, R.id.angle3));
        // Reopening the tool keeps the frequency and the results.
        tool(activity, 5);
        assertEquals("50.0 hz", text(activity, R.id.freq));
        assertEquals("86.400\u00B0, 1/100.0, 10.000 ms", text(activity, R.id.angle1));
    }

    /** A whole number of pulses a frame allows any angle; angles past 360 are dropped; under one pulse, none. */
    @Test
    public void anyAngleFewerAnglesOrNone() {
        PocketAC activity = start();
        tool(activity, 5);
        assertEquals("Any shutter angle", text(activity, R.id.angle1));
        assertEquals("", text(activity, R.id.angle2));
        enter(activity, R.id.freq, FocusKeypad.class, "50");
        enter(activity, R.id.fps, FrameRateKeypad.class, "48");
        // At 48 fps each step is 172.8°: 345.6° fits, while 518.4° is past 360, so angle3 stays
        // empty.
        assertEquals("345.600\u00B0, 1/50.0, 20.000 ms", text(activity, R.id.angle2));
        assertEquals("", text(activity, R.id.angle3));
        // At 120 fps the first step is already 180 · 120 / 50 = 432°, over 360.
        enter(activity, R.id.fps, FrameRateKeypad.class, "120");
        assertEquals("None", text(activity, R.id.angle1));
    }
}
