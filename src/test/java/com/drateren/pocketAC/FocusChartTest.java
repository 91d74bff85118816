/*
 * Opens the focus chart from tools row 7 and checks that its window keeps the screen on. It then
 * draws the content view into an off-screen canvas whose Robolectric shadow records each arc.
 */
package com.drateren.pocketAC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 7: the focus chart. */
@RunWith(RobolectricTestRunner.class)
public class FocusChartTest {

    @Test
    public void focusChartKeepsTheScreenOnAndDrawsSixteenWedges() {
        PocketAC activity = start();
        tool(activity, 7);
        FocusChart chart = open(FocusChart.class, shadowOf(activity).getNextStartedActivity());
        assertTrue((chart.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A 100 by 100 bitmap is enough because only the recorded arc calls are checked, not
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Sixteen wedges at a 22.5° pitch fill 360°. The fourth starts at 67.5° and sweeps 11.25°,
        // half the pitch.
        assertEquals(16, drawn.getArcPaintHistoryCount());
        assertEquals(22.5f * 3, drawn.getDrawnArc(3).startAngle, 0);
        assertEquals(11.25f, drawn.getDrawnArc(3).sweepAngle, 0);
    }
}
