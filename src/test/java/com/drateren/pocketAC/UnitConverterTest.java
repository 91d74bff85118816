/*
 * Drives the Unit Converter (tool row 14): a mode and units are picked through UnitConversionList,
 * and values are typed through a keypad, with both fields checked in each direction. The tests
 * also check that units and values survive reopening the tool and a cancelled unit pick.
 */
package com.drateren.pocketAC;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.resume;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    /** 1 kg read as pounds: 1000 g / 453.59237 = 2.20 lb; the units and value are kept when reopened. */
    @Test
    public void kilogramsToPounds() {
        PocketAC activity = start();
        tool(activity, 14);
        // The default screen shows 3.28 in the first field and 1.00 in the second.
        assertEquals("3.28", text(activity, R.id.value1));
        assertEquals("1.00", text(activity, R.id.value2));
        // Mode row 0 is Weight, and unit row 3 is lb.
        pick(activity, R.id.convert_mode, UnitConversionList.class, 0);
        assertEquals("Weight", text(activity, R.id.convert_mode));
        pick(activity, R.id.unit_type1, UnitConversionList.class, 3);
        assertEquals("lb", text(activity, R.id.unit_type1));
        assertEquals("1000.00", text(activity, R.id.value1));
        assertEquals("453.59", text(activity, R.id.value2));
        // A value typed into the second field converts toward the first: 1 kg = 1000 / 453.59237 =
        // 2.2046, shown as 2.20.
        enter(activity, R.id.value2, FocusKeypad.class, "1");
        assertEquals("2.20", text(activity, R.id.value1));
        // Reopening the tool keeps lb, kg and the value 2.20.
        tool(activity, 14);
        assertEquals("2.20", text(activity, R.id.value1));
        assertEquals("kg", text(activity, R.id.unit_type2));
    }

    /** Temperatures take signed values and convert by formula: -40 C = -40 F, 0 K = -273.15 C. */
    @Test
    public void temperaturesTakeNegativeValues() {
        PocketAC activity = start();
        tool(activity, 14);
        pick(activity, R.id.convert_mode, UnitConversionList.class, 4);
        // Temperature mode uses Negative_Keypad so a minus sign can be entered; -40 is the value
        // where Celsius and Fahrenheit agree.
        enter(activity, R.id.value1, Negative_Keypad.class, "-40");
        assertEquals("-40.00\u00B0", text(activity, R.id.value2));
        // Unit row 2 shows 233.15, which is -40 + 273.15, the kelvin value.
        pick(activity, R.id.unit_type2, UnitConversionList.class, 2);
        assertEquals("233.15\u00B0", text(activity, R.id.value2));
        // Entering 0 in the kelvin field converts back to -273.15 in the first field.
        enter(activity, R.id.value2, Negative_Keypad.class, "0");
        assertEquals("-273.15\u00B0", text(activity, R.id.value1));
    }

    /** Backing out of the unit picker leaves the value as it was when the screen comes back. */
    @Test
    public void backingOutOfTheUnitPickerKeepsTheValue() {
        PocketAC activity = start();
        tool(activity, 14);
        activity.findViewById(R.id.unit_type1).performClick();
        // A cancelled pick returns RESULT_CANCELED with no data; after resume, both values must
        // still be the defaults.
        shadowOf(activity).receiveResult(started(activity).intent, Activity.RESULT_CANCELED, null);
        resume(activity);
        assertEquals("3.28", text(activity, R.id.value1));
        assertEquals("1.00", text(activity, R.id.value2));
    }
}
