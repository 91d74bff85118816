/*
 * Drives the shutter-angle tool, opened as tools row 12 in PocketAC, and checks the angle,
 * exposure time and stop difference it shows. Each test starts the activity and opens the tool. It
 * then sets values through keypad activities with enter, or through simulated touches on the wheel
 * with turn, and asserts on view text after each step. The stop difference needs menu item 0 to be
 * clicked first to store a reference. Menu item 1 turns snapping off.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShutterTest {

    /** Drags the wheel's hand to {@code degrees} clockwise from the top and lets go. */
    private static void turn(Activity activity, double degrees) {
        View wheel = activity.findViewById(R.id.shutterwheel);
        // The point is on a circle of radius 0.4 times the width around the centre. 0 degrees is
        // at the top and angles grow clockwise, because screen y grows downward. Width is used for
        // both axes, so the wheel is taken as square. For example, 90 degrees gives x = 0.9w and y
        // = 0.5w.
        float x = (float) (wheel.getWidth() * (0.5 + 0.4 * Math.sin(Math.toRadians(degrees))));
        float y = (float) (wheel.getWidth() * (0.5 - 0.4 * Math.cos(Math.toRadians(degrees))));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // The test waits with idle after the gesture, so the caller asserts on settled views.
        idle();
    }

    /** 1/x = 360 * fps / angle: 90 degrees at 48 fps is 1/192; 1/100 is 172.8 degrees; half the time is -1 stop. */
    @Test
    public void angleExposureAndStopsAgainstTheStoredReference() {
        PocketAC activity = start();
        tool(activity, 12);
        assertEquals("1/48.0", text(activity, R.id.exp_time));
        enter(activity, R.id.angle, AngleKeyPad.class, "90");
        enter(activity, R.id.fps, FrameRateKeypad.class, "48");
        // 360 * 48 / 90 = 192.
        assertEquals("1/192.0", text(activity, R.id.exp_time));
        enter(activity, R.id.exp_time, TimeKeypad.class, "100");
        // Solving the other way: 360 * 48 / 100 = 172.8 degrees.
        assertEquals("172.8\u00B0", text(activity, R.id.angle));
        // Menu item 0 stores the current 172.8 degrees at 48 fps as the reference for the stop
        // difference.
        shadowOf(activity).clickMenuItem(0);
        enter(activity, R.id.angle, AngleKeyPad.class, "86.4");
        // 86.4 is half of 172.8, so the exposure halves to 1/200 and the difference is log2(1/2) =
        // -1 stop.
        assertEquals("1/200.0", text(activity, R.id.exp_time));
        assertEquals("-1.00 stops compared to\n172.8\u00B0 @ 48.0 fps", text(activity, R.id.stop_diff));
        // Opening the tool again shows that the angle, rate and reference are kept.
        tool(activity, 12);
        assertEquals("86.4\u00B0", text(activity, R.id.angle));
        assertEquals("48.00", text(activity, R.id.fps));
        assertEquals("-1.00 stops compared to\n172.8\u00B0 @ 48.0 fps", text(activity, R.id.stop_diff));
    }

    /** The wheel snaps to the nearest marked angle within 15 degrees, and not at all with snap off. */
    @Test
    public void wheelSnapsToTheNearestAngle() {
        PocketAC activity = start();
        tool(activity, 12);
        turn(activity, 11.5);
        // 11.5 degrees is within 15 of the 11.2 mark, so it snaps to 11.2.
        assertEquals("11.2\u00B0", text(activity, R.id.angle));
        turn(activity, 170.5);
        assertEquals("173.0\u00B0", text(activity, R.id.angle));
        // 1/49.9 follows from the snapped 173 degrees, not from the touched 170.5.
        assertEquals("1/49.9", text(activity, R.id.exp_time));
        // Menu item 1 turns snapping off, so the same touch now gives 170.0 instead of 173.0.
        shadowOf(activity).clickMenuItem(1);
        turn(activity, 170.5);
        assertEquals("170.0\u00B0", text(activity, R.id.angle));
    }

    /** Keypad angles wrap past a full turn; with the exposure locked a new frame rate moves the angle. */
    @Test
    public void wrappedAnglesAndLockedExposure() {
        // Option 4 is written before start, so the activity reads it when created. The test's
        // comment ties it to locked exposure.
        preferences().putString("shutter_option", "4").commit();
        PocketAC activity = start();
        tool(activity, 12);
        enter(activity, R.id.angle, AngleKeyPad.class, "540");
        // 540 wraps by one full turn to 180.
        assertEquals("180.0\u00B0", text(activity, R.id.angle));
        enter(activity, R.id.fps, FrameRateKeypad.class, "12");
        // The exposure stays at 1/48, so at 12 fps the angle becomes 360 * 12 / 48 = 90.
        assertEquals("90.0\u00B0", text(activity, R.id.angle));
        assertEquals("1/48.0", text(activity, R.id.exp_time));
    }
}
