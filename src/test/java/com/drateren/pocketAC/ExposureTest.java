/*
 * Drives the exposure tool in tools row 3 the way a user would: type on keypads, pick filters from
 * FilterList, and long-press a field to choose which one is solved. Each assertion reads a field's
 * formatted text, so the expected strings check both the arithmetic and the display format.
 * Entries carry from one step to the next, so their order within a test matters. The last test
 * commits preferences before start so the activity reads them on launch.
 */
package com.drateren.pocketAC;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 3: exposure, fc = T² · 25 / (ISO · t) · 2^filter, solved for the value in blue. */
@RunWith(RobolectricTestRunner.class)
public class ExposureTest {

    /**
     * Long-pressing a field makes it the one solved from the others, as the second test shows.
     * idle then runs the queued main-looper work so later reads see the change.
     */
    private static void longPress(PocketAC activity, int id) {
        activity.findViewById(id).performLongClick();
        idle();
    }

    @Test
    public void footcandlesFromTypedValuesFilterAndStoredReference() {
        PocketAC activity = start();
        tool(activity, 3);
        // T/2.8, ISO 800, 180° at 24 fps (1/48 s): 7.84 · 25 / (800 / 48).
        assertEquals("11.76", text(activity, R.id.fc));
        enter(activity, R.id.iso, "400");
        enter(activity, R.id.shutter, "90");
        // Checks row 1 of the real filter list and saves it; handBack then delivers the choice to
        // the activity.
        FilterList filters = picker(activity, R.id.filters, FilterList.class);
        ((ListView) filters.findViewById(R.id.filter_list)).setItemChecked(1, true);
        filters.findViewById(R.id.save_button).performClick();
        handBack(activity, filters);
        // ISO 400 and 1/96 s need 47.04 fc; ND .6 takes two stops more.
        assertEquals("+2.00", text(activity, R.id.filters));
        assertEquals("188.16", text(activity, R.id.fc));
        // Menu item 3 stores the current 188.16 fc as the reference, and saved_fc keeps it after
        // the aperture change. log2(188.16 / 384) = log2(0.49) gives -1.03 stops.
        shadowOf(activity).clickMenuItem(3);
        enter(activity, R.id.aperture, "4");
        assertEquals("384.00", text(activity, R.id.fc));
        assertEquals("188.16", text(activity, R.id.saved_fc));
        assertEquals("-1.03 stop difference", text(activity, R.id.stop_difference));
        // Reopening the tool must show the last typed values and the same difference, so they
        // persist across reopening.
        tool(activity, 3);
        assertEquals("400.0", text(activity, R.id.iso));
        assertEquals("90.0\u00B0", text(activity, R.id.shutter));
        assertEquals("T/4.0", text(activity, R.id.aperture));
        assertEquals("384.00", text(activity, R.id.fc));
        assertEquals("-1.03 stop difference", text(activity, R.id.stop_difference));
    }

    @Test
    public void eachLongPressedFieldIsSolvedFromTheOthers() {
        PocketAC activity = start();
        tool(activity, 3);
        longPress(activity, R.id.iso);
        // ISO solved: 7.84 · 25 · 48 / 47.04 = 200. Each later step solves the newly long-pressed
        // field from what the step before left.
        enter(activity, R.id.fc, "47.04");
        assertEquals("200.0", text(activity, R.id.iso));
        longPress(activity, R.id.aperture);
        enter(activity, R.id.iso, "800");
        // T² = 47.04 · 800 / (25 · 48) = 31.36, so T/5.6.
        assertEquals("T/5.6", text(activity, R.id.aperture));
        longPress(activity, R.id.shutter);
        enter(activity, R.id.aperture, "2.8");
        // T/2.8, ISO 800 and 47.04 fc need 1/192 s, which at 24 fps is 360 · 24 / 192 = 45°.
        assertEquals("45.0\u00B0", text(activity, R.id.shutter));
        longPress(activity, R.id.filters);
        enter(activity, R.id.shutter, "180");
        // 180° gives 1/48 s and 11.76 fc unfiltered; 47.04 / 11.76 = 4, two stops.
        assertEquals("+2.00", text(activity, R.id.filters));
        longPress(activity, R.id.fps);
        // 94.08 fc at T/2.8 and ISO 800 is 1/384 s, through two stops of filter 1/96 s: 180° at 48 fps.
        enter(activity, R.id.fc, "94.08");
        assertEquals("48.0", text(activity, R.id.fps));
    }

    @Test
    public void luxAndExposureTimeWithAFilterWhileSolvingFps() {
        // calcMode 1 and filter 1 in ExpCalc, plus the shutter and light-unit options, show up as
        // a 1/x shutter and a lux field.
        RuntimeEnvironment.getApplication().getSharedPreferences("ExpCalc", 0).edit().putInt("calcMode", 1)
                .putFloat("filter", 1).commit();
        preferences().putString("shutter_option", "4").putString("light_unit_option", "6").commit();
        PocketAC activity = start();
        tool(activity, 3);
        // 20 fc is 215.28 lux. In 1/x mode fps does not enter the exposure time, so the shutter is
        // solved: 7.84 · 25 / (800 · 20) · 2 = 1/40.8 s.
        assertEquals("Lux", text(activity, R.id.fc_label));
        assertEquals("215.28", text(activity, R.id.fc));
        assertEquals("1/40.8", text(activity, R.id.shutter));
        assertEquals("24.0", text(activity, R.id.fps));
        // Doubling the lux halves the solved time from 1/40.8 to 1/81.6 s, and fps is unchanged.
        enter(activity, R.id.fc, "430.56");
        assertEquals("1/81.6", text(activity, R.id.shutter));
        assertEquals("24.0", text(activity, R.id.fps));
    }
}
