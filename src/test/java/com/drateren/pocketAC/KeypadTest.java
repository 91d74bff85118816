/*
 * Drives each keypad activity under Robolectric the way its callers do. caller builds an explicit
 * Intent from key, value string pairs, keypad opens it, and press clicks the layout's buttons by
 * id in order. result checks that the activity is finishing with RESULT_OK and returns its result
 * Intent. Most keypads hand their value back as that Intent's action string, which the tests
 * parse; TakeKeypad, DateKeypad, ClockKeypad and FilterList also return extras. relay feeds a
 * sub-keypad that RemarksKeypad started back into it, and the FilterList test relies on ticks
 * lasting from one instance to the next.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each keypad purpose, started with the extras its callers send, keyed through the layout's own buttons, and its
 * result read as the callers read it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /** The intent a caller builds: {@code cls} with string extras given as key, value pairs. */
    private static Intent caller(Class<?> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras are read two at a time, key then value, so the array must have even length; an
        // odd count throws ArrayIndexOutOfBoundsException on extras[i + 1]. For example
        // ("keypad_title", "ISO") adds one extra.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static <T extends Activity> T keypad(Class<T> cls, String... extras) {
        return open(cls, caller(cls, extras));
    }

    /**
     * Clicks happen in the order given, and idle runs once after the last click rather than after
     * each one.
     */
    private static void press(Activity keypad, int... ids) {
        for (int id : ids) {
            keypad.findViewById(id).performClick();
        }
        idle();
    }

    /** The Intent the keypad finished with; fails unless it finished with RESULT_OK. */
    private static Intent result(Activity keypad) {
        // Checked first, so a keypad that never called finish fails here rather than on a missing
        // result.
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        return shadowOf(keypad).getResultIntent();
    }

    @Test
    public void plainNumberKeypadsTakeOnePointAndBackFreesIt() {
        // Three keypads get the extras their callers send; AngleKeyPad and TimeKeypad start from
        // an empty Intent.
        Activity[] keypads = {keypad(FocusKeypad.class, "keypad_title", "ISO"),
                keypad(LensKeypad.class, "keypad_position", "right"),
                keypad(HeightKeypad.class, "keypad_position", "right"),
                open(AngleKeyPad.class, new Intent()), open(TimeKeypad.class, new Intent())};
        for (Activity keypad : keypads) {
            // Trace: 1 and a point give "1.", the second point is ignored, 5 gives "1.5", two
            // backs leave "1", and with the point erased a new one is accepted, so point and 2
            // give "1.2".
            press(keypad, R.id.n1, R.id.period, R.id.period, R.id.n5, R.id.back, R.id.back, R.id.period, R.id.n2,
                    R.id.done);
            // The class name labels any failure, and delta 0 demands the exact value.
            assertEquals(keypad.getClass().getSimpleName(), 1.2, Double.parseDouble(result(keypad).getAction()), 0);
        }
        // The keypad_title extra shows in the keypad's title view.
        assertEquals("ISO", text(keypads[0], R.id.keypad_title));
        // A lone point is no number: done finishes this keypad with RESULT_CANCELED instead of a
        // value.
        Activity empty = keypad(FocusKeypad.class, "keypad_title", "Aperture");
        press(empty, R.id.period, R.id.done);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    /** Rotating with "1." on the field: the point already typed still counts, so the value stays parseable. */
    @Test
    public void keypadsKeepTheirEntryAcrossRecreation() {
        Class<?>[] keypads = {FocusKeypad.class, LensKeypad.class, HeightKeypad.class, AngleKeyPad.class,
                TimeKeypad.class, FrameRateKeypad.class, FocusFeetKeypad.class, HeightFeetKeypad.class,
                Negative_Keypad.class, SecondsKeypad.class};
        for (Class<?> cls : keypads) {
            // Every class gets both keypad_title and keypad_position, and setup runs the full
            // start so that recreate can follow.
            ActivityController<? extends Activity> keypad = Robolectric.buildActivity(
                    cls.asSubclass(Activity.class), caller(cls, "keypad_title", "Focus", "keypad_position", "right")).setup();
            press(keypad.get(), R.id.n1, R.id.period);
            keypad.recreate();
            // If the recreated keypad forgot the point, this second point would be taken and
            // "1..5" would fail Double.parseDouble; ignoring it leaves 1.5.
            press(keypad.get(), R.id.period, R.id.n5, R.id.done);
            assertEquals(cls.getSimpleName(), 1.5, Double.parseDouble(result(keypad.get()).getAction()), 0);
        }
        // ApertureKeypad is built from a default Intent with no extras.
        ActivityController<ApertureKeypad> aperture = Robolectric.buildActivity(ApertureKeypad.class).setup();
        press(aperture.get(), R.id.t28, R.id.f13);
        aperture.recreate();
        // Backspace after recreation removes the f13 entry and keeps the t28 one, so the entries
        // survive recreation in order.
        press(aperture.get(), R.id.backspace, R.id.done);
        assertEquals("T/2.8", result(aperture.get()).getAction());
    }

    @Test
    public void signedNumberTogglesItsSign() {
        Negative_Keypad keypad = keypad(Negative_Keypad.class, "keypad_title", "Pan", "keypad_position", "right");
        assertEquals("Pan", text(keypad, R.id.keypad_title));
        // Trace: 15, a toggle to -15, point and 5 give -15.5, then two more toggles cancel out.
        // The sign covers digits typed after it, so three presses leave -15.5.
        press(keypad, R.id.n1, R.id.n5, R.id.negative, R.id.period, R.id.n5, R.id.negative, R.id.negative, R.id.done);
        assertEquals(-15.5, Double.parseDouble(result(keypad).getAction()), 0);
    }

    @Test
    public void feetAndInchesGiveWhatTheDistanceParsersRead() {
        // Both feet keypads must produce the same text for the same keys.
        for (Class<? extends Activity> cls : new Class[] {FocusFeetKeypad.class, HeightFeetKeypad.class}) {
            Activity keypad = keypad(cls, "keypad_title", "Focus", "keypad_position", "right");
            // Trace: 12, the feet mark once (the second press is ignored), 6, the inches mark; the
            // final 1 after the inches mark is dropped, giving 12'6".
            press(keypad, R.id.n1, R.id.n2, R.id.feet, R.id.feet, R.id.n6, R.id.inches, R.id.n1, R.id.done);
            assertEquals("12'6\"", result(keypad).getAction());
        }
    }

    @Test
    public void focusFeetPointAfterTheMarkOrAloneStaysParseable() {
        FocusFeetKeypad afterMark = keypad(FocusFeetKeypad.class, "keypad_title", "Near Limit");
        press(afterMark, R.id.n5, R.id.feet, R.id.period, R.id.done);
        // The result is split on spaces, quotes and apostrophes, and each piece must parse as a
        // double. A bare point left after the feet mark would throw NumberFormatException and fail
        // the test.
        for (String part : result(afterMark).getAction().split("[ \"']+")) {
            Double.parseDouble(part);
        }
        FocusFeetKeypad pointOnly = keypad(FocusFeetKeypad.class, "keypad_title", "Footage");
        // A point and an inches mark with no digit count as no entry, so the keypad cancels.
        press(pointOnly, R.id.period, R.id.inches, R.id.done);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pointOnly).getResultCode());
    }

    @Test
    public void frameRateTakesPresetsOnGigabytesOnly() {
        FrameRateKeypad fps = open(FrameRateKeypad.class, new Intent());
        // Without a title extra the data preset row is hidden.
        assertFalse(fps.findViewById(R.id.data_row).isShown());
        press(fps, R.id.n2, R.id.n3, R.id.period, R.id.n9, R.id.n8, R.id.done);
        assertEquals(23.98, Double.parseDouble(result(fps).getAction()), 0);

        FrameRateKeypad data = keypad(FrameRateKeypad.class, "keypad_title", "Gigabytes");
        assertEquals("Gigabytes", text(data, R.id.keypad_title));
        // Presets add to the typed value: 12.5 + 256 + 1000 gives 1268.5, so tb1 counts as 1000
        // here.
        press(data, R.id.n1, R.id.n2, R.id.period, R.id.n5, R.id.gb256, R.id.tb1, R.id.done);
        assertEquals(1268.5, Double.parseDouble(result(data).getAction()), 0);
    }

    @Test
    public void frameRatePresetClearsAStalePoint() {
        FrameRateKeypad data = keypad(FrameRateKeypad.class, "keypad_title", "Gigabytes");
        // Trace: a point on an empty field, then gb64 sets 64; the next point is accepted, so the
        // first no longer counts, and 5 gives "64.5", compared as text.
        press(data, R.id.period, R.id.gb64, R.id.period, R.id.n5, R.id.done);
        assertEquals("64.5", result(data).getAction());
    }

    @Test
    public void secondsReadMinutesColonSecondsAndAddMinutes() {
        SecondsKeypad keypad = keypad(SecondsKeypad.class, "keypad_title", "Runtime");
        assertEquals("Runtime", text(keypad, R.id.keypad_title));
        // Trace: 1 and a colon give one minute, the second colon is ignored, 30 seconds follow,
        // and add1min raises 1:30 to 2:30.
        press(keypad, R.id.n1, R.id.colon, R.id.colon, R.id.n3, R.id.n0, R.id.add1min);
        assertEquals("00:02:30.0", text(keypad, R.id.number));
        press(keypad, R.id.done);
        // The result is total seconds: 2 × 60 + 30 = 150.
        assertEquals(150, Double.parseDouble(result(keypad).getAction()), 0);
    }

    @Test
    public void secondsStayParseableAfterBackAndAfterAnAddedMinute() {
        SecondsKeypad backedUp = keypad(SecondsKeypad.class, "keypad_title", "Screen Time");
        // Trace: "1:3", then back removes only the 3, so the colon still stands and the next colon
        // is ignored; 30 then gives 1:30, which is 90 seconds.
        press(backedUp, R.id.n1, R.id.colon, R.id.n3, R.id.back, R.id.colon, R.id.n3, R.id.n0, R.id.done);
        assertEquals(90, Double.parseDouble(result(backedUp).getAction()), 0);

        SecondsKeypad added = keypad(SecondsKeypad.class, "keypad_title", "Runtime");
        // An added minute followed by a trailing point still parses, as 60.
        press(added, R.id.add1min, R.id.period, R.id.done);
        assertEquals(60, Double.parseDouble(result(added).getAction()), 0);

        SecondsKeypad pointAfterColon = keypad(SecondsKeypad.class, "keypad_title", "Runtime");
        // A point right after the colon, with no seconds, leaves 1:00.
        press(pointAfterColon, R.id.n1, R.id.colon, R.id.period, R.id.done);
        assertEquals(60, Double.parseDouble(result(pointAfterColon).getAction()), 0);

        SecondsKeypad endingInColon = keypad(SecondsKeypad.class, "keypad_title", "Runtime");
        // A field ending in its colon reads as zero seconds.
        press(endingInColon, R.id.n1, R.id.colon, R.id.done);
        assertEquals(60, Double.parseDouble(result(endingInColon).getAction()), 0);

        SecondsKeypad pointBackedUp = keypad(SecondsKeypad.class, "keypad_title", "Runtime");
        // Back erases the point, so the colon is accepted afterwards and 1:30 gives 90.
        press(pointBackedUp, R.id.n1, R.id.period, R.id.back, R.id.colon, R.id.n3, R.id.n0, R.id.done);
        assertEquals(90, Double.parseDouble(result(pointBackedUp).getAction()), 0);
    }

    @Test
    public void takeReturnsTheNumberWithSeriesAndPickupAsExtras() {
        TakeKeypad take = open(TakeKeypad.class, new Intent());
        // The 3 typed after the series and pickup marks does not join the number, so the action is
        // "12". Back then pickup leave the pickup flag set.
        press(take, R.id.n1, R.id.n2, R.id.series, R.id.pickup, R.id.back, R.id.pickup, R.id.n3, R.id.done);
        Intent data = result(take);
        assertEquals(12, Integer.parseInt(data.getAction()));
        assertTrue(data.getBooleanExtra("ser", false));
        assertTrue(data.getBooleanExtra("pu", false));

        // TakeKeypad reads its title from the "title" extra, not keypad_title, and when given one
        // it hides the series key.
        TakeKeypad footage = keypad(TakeKeypad.class, "title", "Footage");
        assertEquals("Footage", text(footage, R.id.take_title));
        assertFalse(footage.findViewById(R.id.series).isShown());
        press(footage, R.id.n4, R.id.n0, R.id.done);
        assertEquals("40", result(footage).getAction());
        // With a default of true, this fails unless the keypad sets "ser" to false explicitly.
        assertFalse(result(footage).getBooleanExtra("ser", true));
    }

    @Test
    public void dateHandsBackTheMonthItWasGiven() {
        // These extras are ints, so caller is used only for the target class.
        Intent intent = caller(DateKeypad.class).putExtra("month", 3).putExtra("day", 14).putExtra("year", 2020);
        DateKeypad date = open(DateKeypad.class, intent);
        // DatePicker months count from zero, so month 3 shows as 2.
        assertEquals(2, ((DatePicker) date.findViewById(R.id.date_picker)).getMonth());
        press(date, R.id.done);
        Intent data = result(date);
        // The defaults differ from the values given, so a missing extra would fail; month comes
        // back as 3, undoing the picker's zero base.
        assertEquals(3, data.getIntExtra("month", 1));
        assertEquals(14, data.getIntExtra("day", 1));
        assertEquals(2020, data.getIntExtra("year", 2015));
    }

    @Test
    public void clockHandsBackHourAndMin() {
        ClockKeypad clock = open(ClockKeypad.class,
                caller(ClockKeypad.class).putExtra("hour", 9).putExtra("minute", 30));
        ((TimePicker) clock.findViewById(R.id.time_picker)).setHour(17);
        press(clock, R.id.done);
        // The picker's hour wins over the 9 passed in; 9 is also the default, which is why the
        // hour is changed to 17.
        assertEquals(17, result(clock).getIntExtra("hour", 9));
        // The minute comes back under "min", not under the "minute" key it was sent with.
        assertEquals(30, result(clock).getIntExtra("min", 0));
    }

    @Test
    public void presetButtonsReturnTheirLabel() {
        // Each row holds a keypad class, a preset button id and the exact label expected back.
        Object[][] presets = {{AspectKeypad.class, R.id.n185, "1.85"}, {BPMKeypad.class, R.id.n18, "1/8"},
                {NDKeypad.class, R.id.n12, "ND1.2"}, {CleanNDKeypad.class, R.id.n3, "ND.3"},
                {StreakKeypad.class, R.id.m2, "STREAK 2mm"}};
        for (Object[] preset : presets) {
            @SuppressWarnings("unchecked")
            Activity keypad = open((Class<? extends Activity>) preset[0], new Intent());
            // One preset press finishes the keypad, which result then checks.
            press(keypad, (Integer) preset[1]);
            assertEquals(preset[2], result(keypad).getAction());
        }
    }

    /** Taps {@code id} on the keypad that {@code from} started last, and hands its result back. */
    private static void relay(Activity from, int id) {
        // result is called only for its assertions; the Intent it returns is discarded before
        // handing back.
        Activity keypad = open(started(from).intent);
        press(keypad, id);
        result(keypad);
        handBack(from, keypad);
    }

    @Test
    public void remarksGatherTheirSubKeypads() {
        RemarksKeypad remarks = open(RemarksKeypad.class, new Intent());
        // Backspace removes the last entry, MOS, before lens starts a sub-keypad.
        press(remarks, R.id.sync, R.id.mos, R.id.backspace, R.id.lens);
        relay(remarks, R.id.f2398);
        press(remarks, R.id.shutter);
        relay(remarks, R.id.d172);
        press(remarks, R.id.colortemp);
        relay(remarks, R.id.k5600);
        press(remarks, R.id.resolution);
        relay(remarks, R.id.k4);
        press(remarks, R.id.done);
        // Entries are joined with ", " in the order pressed, and each sub-keypad's value keeps its
        // unit.
        assertEquals("SYNC, 23.98fps, 172.8°, 5600k, 4k", result(remarks).getAction());
    }

    @Test
    public void filterListAddsTheCheckedStopsAndKeepsThem() {
        // Built through a controller so it can be destroyed before the second instance opens.
        ActivityController<FilterList> controller = Robolectric.buildActivity(FilterList.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.filter_list);
        click(list, 0);
        click(list, 4);
        press(controller.get(), R.id.save_button);
        // The stops of checked rows 0 and 4 sum to 2.5, returned as a float extra.
        assertEquals(2.5f, result(controller.get()).getFloatExtra("stoploss", 0), 0.001f);
        controller.pause().stop().destroy();

        FilterList again = open(FilterList.class, new Intent());
        list = (ListView) again.findViewById(R.id.filter_list);
        // The second instance shows the earlier ticks, so they outlive destroy.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(4) && !list.isItemChecked(1));
        press(again, R.id.clear_button, R.id.save_button);
        // A default of 1 makes this fail unless stoploss is present and zero after clear.
        assertEquals(0f, result(again).getFloatExtra("stoploss", 1), 0);
    }
}
