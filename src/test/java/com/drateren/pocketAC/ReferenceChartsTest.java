/*
 * Opens each reference list from the drawer, taps makers to show their charts, and reads cells by
 * asking the chart's adapter for a newly drawn row. Up returns to the maker list, so one activity
 * can open several charts in turn. The last two tests sweep every maker of every list. They also
 * reach the lists from the camera log's own drawer, whose result is handed to a days fragment.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer rows 3 to 6: Cameras, Film Stocks, Filters and Lenses, each a list of makers whose rows open a chart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceChartsTest {

    /** The lists of drawer rows 3 to 6. */
    private static final Class<?>[] LISTS = {CameraListFragment.class, FilmStockListFragment.class,
            FilterListFragment.class, LensReferenceFragment.class};

    /** Taps row {@code position} of the maker list on screen and returns the chart's list. */
    private static ListView openMaker(PocketAC activity, int position) {
        // The chart list is looked up after the tap, so it belongs to the chart just shown.
        click((ListView) activity.findViewById(R.id.reflist), position);
        return (ListView) activity.findViewById(R.id.chart_listview);
    }

    /** The text of view {@code id} in row {@code position} of a chart, as the chart's adapter draws it. */
    private static String cell(ListView chart, int position, int id) {
        // A null recycled view makes the adapter inflate a new row, so cells can be read even for
        // positions not laid out on screen.
        View row = chart.getAdapter().getView(position, null, chart);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the action bar's Up arrow. */
    private static void up(PocketAC activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    /** Taps the chart's About item and returns the dialog it shows. */
    private static Dialog about(PocketAC activity) {
        // Menu item 100 opens the dialog. Idling lets the dialog be shown before the latest one is
        // fetched.
        shadowOf(activity).clickMenuItem(100);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads the alertTitle view from the dialog's own layout.
     */
    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void camerasShowFilmAndDigitalRows() {
        PocketAC activity = start();
        drawer(activity, 3);
        assertEquals("Cameras", title(activity));
        // The Cameras list has 11 makers.
        assertEquals(11, ((ListView) activity.findViewById(R.id.reflist)).getCount());

        // Maker 2 is Arri. Its chart has the film header at 0, film rows from 1 to 4, and the
        // digital header at 5.
        ListView chart = openMaker(activity, 2);
        assertEquals("Arri", title(activity));
        assertEquals("Arri Film Cameras", cell(chart, 0, R.id.title));
        assertEquals("Arricam ST", cell(chart, 1, R.id.title));
        assertEquals("PL", cell(chart, 1, R.id.field7));
        // Film rows come first, then the digital header and rows with their 16th column.
        assertEquals("Arri Digital Cameras", cell(chart, 5, R.id.title));
        assertEquals("Alexa Mini", cell(chart, 6, R.id.title));
        assertEquals("Motorised internal ND filters", cell(chart, 6, R.id.field16));
        // A column of a single space hides its group.
        View row = chart.getAdapter().getView(1, null, chart);
        assertEquals(View.GONE, row.findViewById(R.id.field11_group).getVisibility());
        assertEquals(activity.getString(R.string.camera_chart_title), dialogTitle(about(activity)));

        // Up restores the maker list fragment, so another maker can be opened without restarting
        // the activity.
        up(activity);
        assertTrue(shown(activity) instanceof CameraListFragment);
        chart = openMaker(activity, 8);
        assertEquals("Red", title(activity));
        assertEquals("Red Digital Cameras", cell(chart, 0, R.id.title));
        assertEquals("V-Raptor 8K VV", cell(chart, 1, R.id.title));
    }

    @Test
    public void filmStocksShowSpeedAndCodes() {
        PocketAC activity = start();
        drawer(activity, 4);
        assertEquals("Film Stocks", title(activity));
        ListView chart = openMaker(activity, 1);
        assertEquals("Kodak Film Stocks", title(activity));
        assertEquals("Vision3 Color Negative", cell(chart, 0, R.id.stock));
        // Header rows such as the one at 0 leave the speed cell empty.
        assertEquals("", cell(chart, 0, R.id.speed));
        assertEquals("Vision3 500T", cell(chart, 4, R.id.stock));
        assertEquals("500", cell(chart, 4, R.id.speed));
        assertEquals("5219", cell(chart, 4, R.id.stock35));
        assertEquals("7219", cell(chart, 4, R.id.stock16));
        assertEquals(activity.getString(R.string.stock_title), dialogTitle(about(activity)));

        up(activity);
        chart = openMaker(activity, 0);
        assertEquals("Fuji Film Stocks", title(activity));
        assertEquals("Eterna 250D", cell(chart, 1, R.id.stock));
        assertEquals("8563", cell(chart, 1, R.id.stock35));
    }

    @Test
    public void filtersShowStopFactors() {
        PocketAC activity = start();
        drawer(activity, 5);
        assertEquals("Filters", title(activity));
        ListView chart = openMaker(activity, 1);
        assertEquals("Tiffen Filters", title(activity));
        // Cells are read as text, so stop factors keep fractional forms such as 2/3.
        assertEquals("85", cell(chart, 3, R.id.filter));
        assertEquals("2/3", cell(chart, 3, R.id.stop));
        assertEquals(activity.getString(R.string.filter_chart_title), dialogTitle(about(activity)));

        up(activity);
        chart = openMaker(activity, 0);
        assertEquals("Schneider Filters", title(activity));
        assertEquals("ND 0.9", cell(chart, 7, R.id.filter));
        assertEquals("3", cell(chart, 7, R.id.stop));
    }

    @Test
    public void lensesFollowTheUnitsSetting() {
        PocketAC activity = start();
        drawer(activity, 6);
        assertEquals("Lenses", title(activity));
        assertEquals(32, ((ListView) activity.findViewById(R.id.reflist)).getCount());
        ListView chart = openMaker(activity, 0);
        assertEquals("Angenieux Lenses", title(activity));
        assertEquals("Optimo 15-40mm T2.6", cell(chart, 1, R.id.lens));
        // With the default units the chart shows feet and inches and pounds; diameter is in
        // millimetres.
        assertEquals("2' 0\"", cell(chart, 1, R.id.minfocus));
        assertEquals("4.4 lb", cell(chart, 1, R.id.weight));
        assertEquals("114 mm", cell(chart, 1, R.id.diameter));
        assertEquals(activity.getString(R.string.lens_chart_title), dialogTitle(about(activity)));

        up(activity);
        // Units "2" is written only after going back to the list, so the next chart is built with
        // metric values. Minimum focus is then in metres and weight in kilograms, while diameter
        // stays in millimetres.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("units", "2").commit();
        chart = openMaker(activity, 5);
        assertEquals("Canon Lenses", title(activity));
        assertEquals("CN-E Primes", cell(chart, 0, R.id.lens));
        // Row 0 is a section header, so its weight cell is empty.
        assertEquals("", cell(chart, 0, R.id.weight));
        assertEquals("0.3 m", cell(chart, 1, R.id.minfocus));
        assertEquals("1.2 kg", cell(chart, 1, R.id.weight));
        assertEquals("114 mm", cell(chart, 1, R.id.diameter));
    }

    /** Every maker of each list opens a chart with rows, and Up brings the list back. */
    @Test
    public void everyMakerOpensItsChart() {
        PocketAC activity = start();
        // Drawer rows 3 to 6 match LISTS[row - 3].
        for (int row = 3; row <= 6; row++) {
            drawer(activity, row);
            int makers = ((ListView) activity.findViewById(R.id.reflist)).getCount();
            for (int maker = 0; maker < makers; maker++) {
                ListView chart = openMaker(activity, maker);
                // A count above 1 means the chart has at least one row besides a possible header.
                // The row/maker label names the failing pair.
                assertTrue(row + "/" + maker, chart.getCount() > 1);
                for (int i = 0; i < chart.getCount(); i++) {
                    // Each row is drawn once, so a cell that fails to bind in any chart fails the
                    // test here.
                    chart.getAdapter().getView(i, null, chart);
                }
                up(activity);
                assertEquals(LISTS[row - 3], shown(activity).getClass());
            }
        }
    }

    /** The camera log's own drawer hands its row back, and the days screen opens that list in PocketAC's pane. */
    @Test
    public void cameraLogDrawerOpensTheReferenceLists() {
        PocketAC activity = start();
        for (int row = 3; row <= 6; row++) {
            // A new days fragment goes into the left pane each round, since it is the one that
            // receives the camera log's result.
            Fragment days = new ProductionDaysFragment();
            activity.getFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.left_fragment, days).commit();
            idle();
            // The camera log is opened directly. Tapping its drawer row finishes it with a result
            // intent.
            CameraLog log = open(CameraLog.class, new Intent(activity, CameraLog.class));
            click((ListView) log.findViewById(R.id.left_drawer), row);
            assertTrue(log.isFinishing());
            // The log's result is delivered to the fragment directly, with request code 0 and
            // RESULT_OK.
            days.onActivityResult(0, Activity.RESULT_OK, shadowOf(log).getResultIntent());
            idle();
            assertEquals(LISTS[row - 3], shown(activity).getClass());
            // Opening maker 1 shows that the list is usable, not just of the right class.
            assertTrue(openMaker(activity, 1).getCount() > 1);
        }
    }
}
