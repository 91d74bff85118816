/*
 * Drives the mired calculator through its keypads and list pickers and checks the shift, the
 * nearest-gel text, the stop loss and the derived second temperature. The second test works
 * backwards from a typed shift to the temperature.
 */
package com.drateren.pocketAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MiredTest {

    /**
     * Tungsten to daylight: 10^6/5600 - 10^6/3200 = -133.9 mired, nearest gel Full CTB (-137). Lee 1/2 CT Blue
     * (-78) on 3200K gives 10^6 / (312.5 - 78) = 4264.4K.
     */
    @Test
    public void tungstenToDaylightAndAGel() {
        PocketAC activity = start();
        // Opens tool 10, whose fields the asserts below read. The same index is opened again later
        // to check that the values persist.
        tool(activity, 10);
        enter(activity, R.id.temp1, FocusKeypad.class, "3200");
        enter(activity, R.id.temp2, FocusKeypad.class, "5600");
        assertEquals("-133.9", text(activity, R.id.shift));
        assertEquals("Full CTB = -137 Mired Shift Value", text(activity, R.id.filter_mired));
        assertEquals("1 1/2 stop loss", text(activity, R.id.stop_loss));
        // Entry 1 of the filter-mode list switches gel names to the Lee catalogue, so the same
        // -137 match is now worded with its catalogue number.
        pick(activity, R.id.filtermode, Mired_List.class, 1);
        assertEquals("Full CT Blue (201) = -137 Mired Shift Value", text(activity, R.id.filter_mired));
        // Picking a gel sets the shift to that gel's -78. The second temperature is then
        // recomputed from the first, replacing the typed 5600.
        pick(activity, R.id.filter, Mired_List.class, 5);
        assertEquals("1/2 CT Blue", text(activity, R.id.filter));
        assertEquals("4264.4K", text(activity, R.id.temp2));
        // Reopening the tool shows that the filter mode and the gel's shift survived rather than
        // going back to defaults.
        tool(activity, 10);
        assertEquals("Lee", text(activity, R.id.filtermode));
        assertEquals("-78.0", text(activity, R.id.shift));
    }

    /** A typed shift sets the second temperature and picks the nearest gel again: -100 on 3200K is 4705.9K. */
    @Test
    public void typedShiftSetsTemperatureAndNearestGel() {
        PocketAC activity = start();
        tool(activity, 10);
        enter(activity, R.id.shift, Negative_Keypad.class, "-100");
        assertEquals("4705.9K", text(activity, R.id.temp2));
        assertEquals("1/2 CTB", text(activity, R.id.filter));
        // A positive shift warms: 312.5 + 150 = 462.5 mired, about 2162K. The nearest gel then
        // flips to an orange one.
        enter(activity, R.id.shift, Negative_Keypad.class, "150");
        assertEquals("Full CTO", text(activity, R.id.filter));
    }
}
