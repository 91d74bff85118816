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
public class ScreenTimeTest {

    /**
     * 10 s shot at 120 fps is 1200 frames, 50 s on screen at 24 fps. A screen-side entry keeps the screen
     * time: at 30 fps 50 s is 1500 frames, 12.5 s of shooting; 90 s on screen is 22.5 s shot.
     */
    @Test
    public void slowMotionRuntimeToScreenTime() {
        PocketAC activity = start();
        tool(activity, 11);
        enter(activity, R.id.runtime_fps, FrameRateKeypad.class, "120");
        enter(activity, R.id.runtime, SecondsKeypad.class, "10");
        assertEquals("1200.0 frames", text(activity, R.id.frames));
        assertEquals("00:00:50.0", text(activity, R.id.screentime));
        enter(activity, R.id.screentime_fps, FrameRateKeypad.class, "30");
        assertEquals("00:00:12.5", text(activity, R.id.runtime));
        assertEquals("00:00:50.0", text(activity, R.id.screentime));
        enter(activity, R.id.screentime, SecondsKeypad.class, "90");
        assertEquals("00:00:22.5", text(activity, R.id.runtime));
        assertEquals("2700.0 frames", text(activity, R.id.frames));
        tool(activity, 11);
        assertEquals("120.0", text(activity, R.id.runtime_fps));
        assertEquals("00:01:30.0", text(activity, R.id.screentime));
    }
}
