/*
 * Robolectric tests of tool 2, the close-up diopter screen: the diopter and lens focus are entered
 * on keypads and the subject distance is read back, in feet by default and in metres with units
 * set to "2".
 */
package com.drateren.pocketAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;

/** Tools row 2: the close-up diopter, subject distance 1 / (D + 1/s). */
@RunWith(RobolectricTestRunner.class)
public class DiopterTest {

    @Test
    public void subjectDistanceFromTypedValuesAndKeptOnReopen() {
        PocketAC activity = start();
        tool(activity, 2);
        // Before any entry it reads 3' 3.37", which is 1000 mm.
        assertEquals("Subject Distance: 3' 3.37\"", text(activity, R.id.subject_distance));
        enter(activity, R.id.diopter, "2");
        enter(activity, R.id.focus_distance, "10'");
        // 1000 / (2 + 1000 / 3048) = 429.5 mm.
        assertEquals("Diopter: +2.00", text(activity, R.id.diopter));
        // 429.5 mm / 25.4 ≈ 16.91 in, shown as 1' 4.91"; reopening keeps both values.
        assertEquals("Subject Distance: 1' 4.91\"", text(activity, R.id.subject_distance));
        tool(activity, 2);
        assertEquals("Lens Focus: 10' 0.0\"", text(activity, R.id.focus_distance));
        assertEquals("Subject Distance: 1' 4.91\"", text(activity, R.id.subject_distance));
    }

    @Test
    public void metresAndTheLensBackAtInfinity() {
        preferences().putString("units", "2").commit();
        PocketAC activity = start();
        tool(activity, 2);
        enter(activity, R.id.diopter, ".5");
        enter(activity, R.id.focus_distance, "2");
        // 1 / (0.5 + 1/2) = 1 m.
        assertEquals("Subject Distance: 1.00 m", text(activity, R.id.subject_distance));
        // Long-pressing the focus sets it to infinity, so 1/s is 0 and 1 / 0.5 = 2 m.
        activity.findViewById(R.id.focus_distance).performLongClick();
        assertEquals("Lens Focus: Infinity", text(activity, R.id.focus_distance));
        assertEquals("Subject Distance: 2.00 m", text(activity, R.id.subject_distance));
    }
}
