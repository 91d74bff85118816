/*
 * Robolectric tests of a production's day list. Days are added with addDay, edited in
 * LogNewProductionDay opened by long-press item 10, and removed by long-press item 11 after a
 * confirm dialog. Each change is checked both on screen and in the provider's day table. heading()
 * reads a row's date line, whose order follows the date_option preference, and a last test checks
 * that days stay with the production they were added to.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.addDay;
import static com.drateren.pocketAC.AppTestSupport.addProduction;
import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.row;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.title;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The days of a production on the device, signed out. */
@RunWith(RobolectricTestRunner.class)
public class DaysTest {

    /** The day row's heading as shown: "Day", the day number and the date parts with their separators. */
    private static String heading(View row) {
        // The row's first child is taken as a group of TextViews, and their texts are joined with
        // no spaces, so day 1 on 15 March 2024 reads "Day13/15/2024"; any other kind of child
        // there fails the cast.
        ViewGroup line = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) {
            shown.append(((TextView) line.getChildAt(i)).getText());
        }
        return shown.toString();
    }

    @Test
    public void daysFromTheStart() {
        PocketAC activity = start();
        click(addProduction(activity, "Dune", 1), 0);
        assertTrue(shown(activity) instanceof ProductionDaysFragment);
        assertEquals("Dune", title(activity));

        addDay(activity, "1", "Studio 4", 2024, 3, 15);
        ListView days = rows(activity, R.id.production_day_list, 1);
        assertEquals("Day13/15/2024", heading(days.getChildAt(0)));
        assertEquals("Studio 4", text(days, 0, R.id.location));
        // The day row is linked to its production through production_id, which must equal the
        // production row's _id.
        ContentValues day = row(activity, ProductionContentProvider.CONTENT_URI_2, null);
        assertEquals(row(activity, ProductionContentProvider.CONTENT_URI_1, null).getAsLong("_id"),
                day.getAsLong("production_id"));
        // The month is stored as given to addDay (3 for March), not zero-based.
        assertEquals("3", day.getAsString("month"));

        // Long-press item 10 starts the edit screen, which is then opened from the started intent.
        longPress(activity, days, 0, 10);
        LogNewProductionDay edit = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(15, ((DatePicker) edit.findViewById(R.id.datePicker)).getDayOfMonth());
        assertEquals("Studio 4", text(edit, R.id.location_field));
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2024, 2, 16);
        type(edit, R.id.location_field, "Backlot");
        // Menu item 1 commits the edit; the list is read again to see the new date and location.
        shadowOf(edit).clickMenuItem(1);
        days = rows(activity, R.id.production_day_list, 1);
        assertEquals("Day13/16/2024", heading(days.getChildAt(0)));
        assertEquals("Backlot", row(activity, ProductionContentProvider.CONTENT_URI_2, null).getAsString("location"));

        longPress(activity, days, 0, 11);
        // The confirm dialog names the day whose shots go.
        assertEquals("All Day 1 shots will be lost!", confirm());
        // The day leaves the list, but its row stays in the provider with visible set to 0, so
        // deleting hides the day rather than removing it.
        rows(activity, R.id.production_day_list, 0);
        assertEquals(0, (int) row(activity, ProductionContentProvider.CONTENT_URI_2, null).getAsInteger("visible"));
    }

    @Test
    public void dateOptionOrdersTheDateParts() {
        PocketAC activity = start();
        // The preference is written before the production is opened so that the list formats dates
        // with it; with this value the parts come year first, joined by dashes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("date_option", "26").commit();
        click(addProduction(activity, "Dune", 1), 0);
        addDay(activity, "1", "Studio 4", 2024, 3, 15);
        ListView days = rows(activity, R.id.production_day_list, 1);
        assertEquals("Day12024-3-15", heading(days.getChildAt(0)));

        // Tapping the day opens its log with the date in the same order.
        click(days, 0);
        assertEquals(CameraLog.class.getName(), started(activity).intent.getComponent().getClassName());
        // The tapped day's date is stored under dayDate in the Production_Days_Fragment
        // preferences, in the same order as the heading.
        assertEquals("2024-3-15", activity.getSharedPreferences("Production_Days_Fragment", Context.MODE_PRIVATE)
                .getString("dayDate", null));
    }

    @Test
    public void eachProductionShowsItsOwnDaysNewestFirst() {
        PocketAC activity = start();
        addProduction(activity, "First", 1);
        // addProduction returns the production list, here with both rows; row 0 is opened.
        ListView productions = addProduction(activity, "Second", 2);
        click(productions, 0);
        addDay(activity, "1", "Studio", 2024, 3, 15);
        addDay(activity, "2", "Beach", 2024, 3, 16);
        // Day 2, added last, is on top.
        ListView days = rows(activity, R.id.production_day_list, 2);
        assertEquals("Beach", text(days, 0, R.id.location));

        // Popping the back stack returns to the production list.
        activity.getFragmentManager().popBackStackImmediate();
        // Opening the other row shows none of the days added under the first one.
        click(rows(activity, R.id.production_list, 2), 1);
        rows(activity, R.id.production_day_list, 0);
    }
}
