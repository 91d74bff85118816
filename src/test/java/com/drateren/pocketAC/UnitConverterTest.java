package com.drateren.pocketAC;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps {@code id}, checks that {@code keypad} opens, and hands {@code value} back from it. */
    private static void type(Activity activity, int id, Class<?> keypad, String value) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(keypad.getName(), request.intent.getComponent().getClassName());
        keypad(activity, request, value);
    }

    /** Taps {@code id} and picks {@code row} of the UnitConversionList it opens. */
    private static void pick(Activity activity, int id, int row) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult request = started(activity);
        UnitConversionList list = open(UnitConversionList.class, request.intent);
        click((ListView) list.findViewById(R.id.listview), row);
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** 1 kg read as pounds: 1000 g / 453.59237 = 2.20 lb; the units and value are kept when reopened. */
    @Test
    public void kilogramsToPounds() {
        PocketAC activity = start();
        tool(activity, 14);
        assertEquals("3.28", text(activity, R.id.value1));
        assertEquals("1.00", text(activity, R.id.value2));
        pick(activity, R.id.convert_mode, 0);
        assertEquals("Weight", text(activity, R.id.convert_mode));
        pick(activity, R.id.unit_type1, 3);
        assertEquals("lb", text(activity, R.id.unit_type1));
        assertEquals("1000.00", text(activity, R.id.value1));
        assertEquals("453.59", text(activity, R.id.value2));
        type(activity, R.id.value2, FocusKeypad.class, "1");
        assertEquals("2.20", text(activity, R.id.value1));
        tool(activity, 14);
        assertEquals("2.20", text(activity, R.id.value1));
        assertEquals("kg", text(activity, R.id.unit_type2));
    }

    /** Temperatures take signed values and convert by formula: -40 C = -40 F, 0 K = -273.15 C. */
    @Test
    public void temperaturesTakeNegativeValues() {
        PocketAC activity = start();
        tool(activity, 14);
        pick(activity, R.id.convert_mode, 4);
        type(activity, R.id.value1, Negative_Keypad.class, "-40");
        assertEquals("-40.00\u00B0", text(activity, R.id.value2));
        pick(activity, R.id.unit_type2, 2);
        assertEquals("233.15\u00B0", text(activity, R.id.value2));
        type(activity, R.id.value2, Negative_Keypad.class, "0");
        assertEquals("-273.15\u00B0", text(activity, R.id.value1));
    }

    /** Backing out of the unit picker leaves the value as it was when the screen comes back. */
    @Test
    public void backingOutOfTheUnitPickerKeepsTheValue() {
        PocketAC activity = start();
        tool(activity, 14);
        activity.findViewById(R.id.unit_type1).performClick();
        shadowOf(activity).receiveResult(started(activity).intent, Activity.RESULT_CANCELED, null);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().resume();
        idle();
        assertEquals("3.28", text(activity, R.id.value1));
        assertEquals("1.00", text(activity, R.id.value2));
    }
}
