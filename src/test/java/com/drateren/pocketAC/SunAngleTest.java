/*
 * Drives the Solar Elevation tool (tool row 13) through its location, date and time pickers, and
 * checks the computed angle, sun times, DST label and chart. The default time zone is changed per
 * test because the tool works in the device's zone. The field keeps the zone in force when the
 * test began, so the @After method can restore it. The helpers wrap each picker: location picks a
 * LocationList row, while date and time set the keypad's picker and confirm it.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.done;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SunAngleTest {

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone.setDefault is JVM-wide, so a zone left set here would shift the times in every
        // later test.
        TimeZone.setDefault(zone);
    }

    /** Solar Elevation in the device's time zone {@code zone}, with automatic DST. */
    private static PocketAC solar(String zone) {
        // Set before start so the activity sees this zone from its first read.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        PocketAC activity = start();
        tool(activity, 13);
        return activity;
    }

    /** Picks row {@code row} of LocationList, which PocketAC resumes from; returns the list. */
    private static ListView location(PocketAC activity, int row) {
        return pick(activity, R.id.location, LocationList.class, row);
    }

    /** Sets the date on the DateKeypad the date opens. */
    private static void date(PocketAC activity, int year, int month, int day) {
        DateKeypad keypad = picker(activity, R.id.date, DateKeypad.class);
        ((DatePicker) keypad.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        done(activity, keypad);
    }

    /** Sets the time on the ClockKeypad the time opens. */
    private static void time(PocketAC activity, int hour, int minute) {
        ClockKeypad keypad = picker(activity, R.id.time, ClockKeypad.class);
        ((TimePicker) keypad.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) keypad.findViewById(R.id.time_picker)).setMinute(minute);
        done(activity, keypad);
    }

    /** London at midsummer noon: 90 - 51.51 + 23.44 = 61.9 degrees; sunrise 03:43 and sunset 20:21 GMT. */
    @Test
    public void londonAtMidsummerNoon() {
        // UTC has no DST and offset 0, so the clock times below read directly as GMT.
        PocketAC activity = solar("UTC");
        // Row 33 is expected to be London, as the location text asserted below shows.
        location(activity, 33);
        date(activity, 2024, 6, 21);
        time(activity, 12, 0);
        assertEquals("London, UK\n51.510\u00B0, -.130\u00B0 GMT+0.0", text(activity, R.id.location));
        // The angle is shown to three decimals; 61.923 is close to the rough 61.93 from the
        // formula in the comment above.
        assertEquals("61.923\u00B0", text(activity, R.id.angle));
        assertEquals("03:43", text(activity, R.id.sunrise));
        // Solar noon falls at 12:02 GMT, not at 12:00 clock noon.
        assertEquals("12:02", text(activity, R.id.noon));
        assertEquals("20:21", text(activity, R.id.sunset));
        // 20:21 - 03:43 = 16 h 38 min.
        assertEquals("16 hours 38 min", text(activity, R.id.duration));
        // Reopening the tool checks that the date, time and angle are restored rather than reset.
        tool(activity, 13);
        assertEquals("Jun 21, 2024", text(activity, R.id.date));
        assertEquals("12:00", text(activity, R.id.time));
        assertEquals("61.923\u00B0", text(activity, R.id.angle));
    }

    /** The chart's point under the ball is the angle shown, and the curve settles when the day drops lower. */
    @Test
    public void chartSettlesOnTheDayWithTheBallOnTheAngleShown() {
        PocketAC activity = solar("UTC");
        location(activity, 33);
        date(activity, 2024, 6, 21);
        time(activity, 9, 0);
        // Five seconds of main-looper time lets the chart's spring animation come to rest after
        // each date change.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        date(activity, 2024, 12, 21);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // datapoints is read by reflection; each SpringMotion holds the target and current
        // position of one chart point.
        SpringMotion[] chart = ReflectionHelpers.getField(activity.findViewById(R.id.line_chart), "datapoints");
        float angle = Float.parseFloat(text(activity, R.id.angle).replace("\u00B0", ""));
        // Index 36 is the point under the ball at 09:00, and chart values are the angle plus 90,
        // so an angle of 10.000 is stored as 100.000.
        assertEquals(angle + 90, chart[36].getTargetPos(), 0.001);
        // The target must match to 0.001 but the animated position only to 0.02, since the spring
        // may still be settling.
        assertEquals(angle + 90, chart[36].getPosition(), 0.02);
    }

    /** New York: DST On in July, Off in December; a slot saved unnamed keeps standard time, GMT-5, and its number. */
    @Test
    public void dstFollowsTheDateAndSavedLocationsKeepStandardTime() {
        PocketAC activity = solar("America/New_York");
        // Row 87 is expected to be New York, as the saved-location text asserted below shows.
        location(activity, 87);
        date(activity, 2024, 7, 1);
        assertEquals("DST On", text(activity, R.id.dst));
        date(activity, 2024, 12, 1);
        assertEquals("DST Off", text(activity, R.id.dst));
        // Menu item 0 saves the current location, and confirm accepts the dialog; with no name
        // typed, the slot gets a numbered name.
        shadowOf(activity).clickMenuItem(0);
        confirm();
        // Selecting the saved row shows its name and GMT-5; the row after it in the returned list
        // reads Custom Location 2.
        ListView rows = location(activity, 1);
        assertEquals("Custom Location 1\n40.710\u00B0, -74.010\u00B0 GMT-5.0", text(activity, R.id.location));
        assertEquals("Custom Location 2", text(rows, 2, R.id.film_format));
    }

    /** "Current Location" takes the fix and the device's zone, half hours included: Mumbai is GMT+5.5. */
    @Test
    public void currentLocationTakesTheFixAndZone() {
        Context context = RuntimeEnvironment.getApplication();
        // The coarse-location permission and a last known network fix are set before the activity
        // starts, so Current Location has a fix to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(19.076);
        fix.setLongitude(72.878);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        PocketAC activity = solar("Asia/Kolkata");
        // Row 0 is Current Location; the Kolkata zone is 5 h 30 min ahead of GMT, which is shown
        // as +5.5.
        location(activity, 0);
        assertEquals("Current Location\n19.076\u00B0, 72.878\u00B0 GMT+5.5", text(activity, R.id.location));
    }
}
