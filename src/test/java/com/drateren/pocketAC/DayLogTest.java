package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.ProductionsTest.row;
import static com.drateren.pocketAC.ProductionsTest.rows;
import static com.drateren.pocketAC.ProductionsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of issue 9: a day's log, from PocketAC to the shot list, signed out. */
@RunWith(RobolectricTestRunner.class)
public class DayLogTest {

    /** PocketAC as openDay left it, on the production's days. */
    static PocketAC main;

    @Before
    public void loadersOnTheMainLooper() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * PocketAC, drawer "Camera Log", a new production with {@code cams} cameras and the column flags
     * {@code columns} (film or digital, camera report mode on or off), a new Day 1, and a tap on it:
     * the day's log as the app opens it.
     */
    static ActivityController<CameraLog> openDay(int cams, String columns, boolean film, boolean report) {
        return openDay(null, cams, columns, film, report);
    }

    /** As above, with {@code user} signed in first when there is one. */
    static ActivityController<CameraLog> openDay(FirebaseUser user, int cams, String columns, boolean film, boolean report) {
        PocketAC activity = main = start();
        if (user != null) {
            FirebaseAuth.getInstance().updateCurrentUser(user);
        }
        drawer(activity, 1);
        shadowOf(activity).clickMenuItem(30);
        LogNewProduction production = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        type(production, R.id.production_title_field, "Dune");
        type(production, R.id.director_field, "Denis Villeneuve");
        type(production, R.id.dp_field, "Greig Fraser");
        ((Spinner) production.findViewById(R.id.num_cam)).setSelection(cams - 1);
        production.findViewById(film ? R.id.radioFilm : R.id.radioDigital).performClick();
        ((CheckBox) production.findViewById(R.id.camera_report_mode)).setChecked(report);
        production.findViewById(R.id.columns_button).performClick();
        keypad(production, started(production), columns);
        shadowOf(production).clickMenuItem(1);
        click(rows(activity, R.id.production_list, 1), 0);
        return openDay("1", 0);
    }

    /** Adds Day {@code number} to the production on screen and opens the day in row {@code row}. */
    static ActivityController<CameraLog> openDay(String number, int row) {
        shadowOf(main).clickMenuItem(1);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(main).getNextStartedActivity());
        type(day, R.id.production_day, number);
        shadowOf(day).clickMenuItem(1);
        click(rows(main, R.id.production_day_list, Integer.parseInt(number)), row);
        ActivityController<CameraLog> log = Robolectric.buildActivity(CameraLog.class, started(main).intent).setup();
        idle();
        return log;
    }

    /** Filter by camera: dialog row {@code position} (0 no filter, 1 A Cam, ...). */
    static void filter(Activity log, int position) {
        shadowOf(log).clickMenuItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(position);
        idle();
    }

    /** Leaves the log for another screen and comes back, as the user does. */
    static void away(ActivityController<CameraLog> log) {
        log.pause().stop();
        log.restart().start().resume();
        idle();
    }

    /** Add Shot on the log; LogNewShot as the app starts it, with roll and scene typed. */
    static LogNewShot addShot(ActivityController<CameraLog> log, String roll, String scene) {
        shadowOf(log.get()).clickMenuItem(0);
        LogNewShot shot = open(LogNewShot.class, started(log.get()).intent);
        type(shot, R.id.roll, roll);
        type(shot, R.id.scene, scene);
        return shot;
    }

    /** Saves the shot and hands its result back to the log. */
    static void save(ActivityController<CameraLog> log, Activity shot) {
        shadowOf(shot).clickMenuItem(1);
        handBack(log.get(), shot);
        away(log);
    }

    /** Logs a shot with roll, scene and the footage or clip typed on its keypad. */
    static void shotWith(ActivityController<CameraLog> log, String roll, String scene, String footage) {
        LogNewShot shot = addShot(log, roll, scene);
        LogShotTest.keyIn(shot, R.id.footage, TakeKeypad.class, new Intent(footage));
        save(log, shot);
    }

    /** How many visible shot rows the database holds. */
    static int count(Activity activity) {
        android.database.Cursor c = activity.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                null, "visible = 1", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Hands the result that {@code screen} closed with back to {@code to}, which started it. */
    static void handBack(Activity to, Activity screen) {
        shadowOf(to).receiveResult(new Intent(to, screen.getClass()), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    /** The log's rows on screen, checked to be {@code count}. */
    static ListView shots(Activity log, int count) {
        return rows(log, R.id.camera_log_listview, count);
    }

    static String shown(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The day's shot rows in row order, as column values. */
    static ContentValues shot(Activity activity, int position) {
        android.database.Cursor c = activity.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                null, "visible = 1", null, "row ASC, _id ASC");
        ContentValues values = new ContentValues();
        c.moveToPosition(position);
        android.database.DatabaseUtils.cursorRowToContentValues(c, values);
        c.close();
        return values;
    }

    @Test
    public void dayLogFromTheStart() {
        ActivityController<CameraLog> controller = openDay(2, "1,1,1,1,1,1,1,1,1,0,0,1", false, true);
        CameraLog log = controller.get();
        assertEquals("Dune - Day 1", log.getSupportActionBar().getTitle());
        filter(log, 1);
        LogNewShot a = addShot(controller, "A001", "12");
        ((CheckBox) a.findViewById(R.id.circle_take)).setChecked(true);
        save(controller, a);
        filter(log, 2);
        save(controller, addShot(controller, "B001", "12"));
        filter(log, 0);

        ListView list = shots(log, 2);
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_clip).getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_tilt).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.header_pan).getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_take).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rollangle_container).getVisibility());
        assertEquals("A001", shown(list, 0, R.id.roll));
        assertEquals(log.getColor(R.color.acam_red), ((TextView) list.getChildAt(0).findViewById(R.id.roll)).getCurrentTextColor());
        assertEquals(log.getColor(R.color.bcam_color), ((TextView) list.getChildAt(1).findViewById(R.id.roll)).getCurrentTextColor());
        assertEquals(log.getColor(R.color.camera_log_row_circle_dark), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(log.getColor(R.color.camera_log_row_bg_dark), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(2, (int) row(log, ProductionContentProvider.CONTENT_URI_2, null).getAsInteger("setups"));
        assertEquals(1, (int) shot(log, 0).getAsInteger("row"));
        assertEquals(2, (int) shot(log, 1).getAsInteger("row"));
        assertEquals("2", shown(rows(main, R.id.production_day_list, 1), 0, R.id.shots));

        // The log's drawer leads back to PocketAC's screens.
        click((ListView) log.findViewById(R.id.left_drawer), 0);
        handBack(main, log);
        assertEquals(CalculatorListFragment.class, AppTestSupport.shown(main).getClass());
    }
    @Test
    public void pickupShowsWhateverTheNotesSay() {
        ActivityController<CameraLog> log = openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        LogNewShot shot = addShot(log, "A001", "12");
        type(shot, R.id.remarks, "0");
        shot.findViewById(R.id.take).performClick();
        shadowOf(shot).receiveResult(started(shot).intent, Activity.RESULT_OK, new Intent("2").putExtra("pu", true));
        save(log, shot);
        assertEquals("PU", shown(shots(log.get(), 1), 0, R.id.pu));
        assertEquals("2", shot(log.get(), 0).getAsString("take"));
    }

    @Test
    public void rowsRunOnAcrossCamerasAndDays() {
        ActivityController<CameraLog> log = openDay(2, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        filter(log.get(), 1);
        save(log, addShot(log, "A001", "12"));
        filter(log.get(), 2);
        log.pause().stop().destroy();
        // The log opens again on B Cam, which has no rows yet.
        log = Robolectric.buildActivity(CameraLog.class, new Intent(main, CameraLog.class)).setup();
        idle();
        save(log, addShot(log, "B001", "12"));
        assertEquals(2, (int) shot(log.get(), 1).getAsInteger("row"));
        assertEquals(2, shot(log.get(), 1).getAsInteger("camera").intValue());
        log.pause().stop().destroy();
        // An empty Day 2 opened and left, then Day 1 again: its next shot still follows its last.
        openDay("2", 0).pause().stop().destroy();
        click(rows(main, R.id.production_day_list, 2), 1);
        log = Robolectric.buildActivity(CameraLog.class, started(main).intent).setup();
        idle();
        LogNewShot shot = addShot(log, "B002", "13");
        assertEquals(View.VISIBLE, shot.findViewById(R.id.previous_settings).getVisibility());
        save(log, shot);
        assertEquals(3, (int) shot(log.get(), 2).getAsInteger("row"));
    }
}
