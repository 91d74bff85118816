package com.drateren.pocketAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 6: focal length equivalents between two formats. */
@RunWith(RobolectricTestRunner.class)
public class FocalEquivTest {

    /** Picks {@code child} of {@code group} in the real FormatListv2 that field {@code id} opens. */
    private static void format(PocketAC activity, int id, int group, int child) {
        pick(activity, picker(activity, id, FormatListv2.class), group, child);
    }

    @Test
    public void equivalentOfALensOnAnotherFormatAndKeptOnReopen() {
        PocketAC activity = start();
        tool(activity, 6);
        format(activity, R.id.format2, 5, 1);
        format(activity, R.id.format1, 2, 3);
        enter(activity, R.id.lens1, "50");
        // 50 mm across the 36 mm of full frame, 2·atan(36 / 100); on the 23.76 mm of 4:3 2.8K that
        // field needs 50 · 23.76 / 36 mm.
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(activity, R.id.format2));
        assertEquals("ARRI ALEXA 4:3 2.8K\n23.76 mm x 17.82 mm", text(activity, R.id.format1));
        assertEquals("39.60°", text(activity, R.id.fov));
        assertEquals("33.00mm", text(activity, R.id.lens2));
        tool(activity, 6);
        assertEquals("50.00mm", text(activity, R.id.lens1));
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(activity, R.id.format2));
        assertEquals("33.00mm", text(activity, R.id.lens2));
    }

    @Test
    public void verticalModeTypedFieldOfViewAndSwitchedFormats() {
        PocketAC activity = start();
        tool(activity, 6);
        format(activity, R.id.format2, 2, 5);
        format(activity, R.id.format1, 5, 1);
        enter(activity, R.id.lens1, "50");
        // ALEXA 4:3 2x is 47.52 mm wide desqueezed; full frame matches it at 50 · 36 / 47.52.
        assertEquals("37.88mm", text(activity, R.id.lens2));
        activity.findViewById(R.id.lens1).performLongClick();
        // Heights carry no squeeze: 50 · 24 / 17.82.
        assertEquals("Vertical FoV", text(activity, R.id.fov_label));
        assertEquals("67.34mm", text(activity, R.id.lens2));
        enter(activity, R.id.fov, "40");
        // 40° over 17.82 mm is 17.82 / (2·tan 20°) = 24.48 mm, and over 24 mm 32.97 mm.
        assertEquals("24.48mm", text(activity, R.id.lens1));
        assertEquals("32.97mm", text(activity, R.id.lens2));
        shadowOf(activity).clickMenuItem(0);
        idle();
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(activity, R.id.format2));
        assertEquals("ARRI ALEXA 4:3 2.8K 2x Anamorphic\n23.76 mm x 17.82 mm", text(activity, R.id.format1));
        assertEquals("18.18mm", text(activity, R.id.lens2));
    }
}
