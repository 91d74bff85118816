/*
 * Robolectric tests that drive a production day's camera log. openDay starts a CameraLog, filter
 * switches which camera's shots it shows, and addShot opens a LogNewShot screen that save commits.
 * The tests then check the shot list, its headers and the provider rows. main, the launching
 * PocketAC, is shared by the log and the day-list and drawer checks, so each log is opened from it
 * and handed back to it.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.filter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.main;
import static com.drateren.pocketAC.AppTestSupport.openDay;
import static com.drateren.pocketAC.AppTestSupport.openLog;
import static com.drateren.pocketAC.AppTestSupport.row;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.save;
import static com.drateren.pocketAC.AppTestSupport.shot;
import static com.drateren.pocketAC.AppTestSupport.shots;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.title;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;

/** A day's log, from PocketAC to the shot list, signed out. */
@RunWith(RobolectricTestRunner.class)
public class DayLogTest {

    @Test
    public void dayLogFromTheStart() {
        ActivityController<CameraLog> controller = openDay(2, "1,1,1,1,1,1,1,1,1,0,0,1", false, true);
        CameraLog log = controller.get();
        assertEquals("Dune - Day 1", title(log));
        // Each shot is added under the camera view set just before it, so A001 goes in with view 1
        // and B001 with view 2; the roll colours checked below tell them apart.
        filter(log, 1);
        LogNewShot a = addShot(controller, "A001", "12");
        ((CheckBox) a.findViewById(R.id.circle_take)).setChecked(true);
        save(controller, a);
        filter(log, 2);
        save(controller, addShot(controller, "B001", "12"));
        // The B Cam view leaves the day's setups whole.
        assertEquals(2, (int) row(log, ProductionContentProvider.CONTENT_URI_2, null).getAsInteger("setups"));
        // View 0 shows both cameras' shots: the list below is expected to hold two rows, A001
        // first.
        filter(log, 0);

        ListView list = shots(log, 2);
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_clip).getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_tilt).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.header_pan).getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.header_take).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rollangle_container).getVisibility());
        assertEquals("A001", text(list, 0, R.id.roll));
        // Roll text is coloured per camera: the red colour for the A shot, the B colour for the
        // other.
        assertEquals(log.getColor(R.color.acam_red), ((TextView) list.getChildAt(0).findViewById(R.id.roll)).getCurrentTextColor());
        assertEquals(log.getColor(R.color.bcam_color), ((TextView) list.getChildAt(1).findViewById(R.id.roll)).getCurrentTextColor());
        assertEquals(log.getColor(R.color.camera_log_row_circle_dark), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(log.getColor(R.color.camera_log_row_bg_dark), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        // Switching to the all-cameras view also leaves the day's setup count at 2.
        assertEquals(2, (int) row(log, ProductionContentProvider.CONTENT_URI_2, null).getAsInteger("setups"));
        // Row numbers run on across cameras: the B shot takes row 2 after A001's row 1, not a
        // fresh 1.
        assertEquals(1, (int) shot(log, 0).getAsInteger("row"));
        assertEquals(2, (int) shot(log, 1).getAsInteger("row"));
        // The day list in main shows the two saved shots in its shots column.
        assertEquals("2", text(rows(main, R.id.production_day_list, 1), 0, R.id.shots));

        // The log's drawer leads back to PocketAC's screens.
        click((ListView) log.findViewById(R.id.left_drawer), 0);
        // After drawer item 0 is clicked, the log is handed back to main, which is then expected
        // to show CalculatorListFragment.
        handBack(main, log);
        assertEquals(CalculatorListFragment.class, shown(main).getClass());
    }

    @Test
    public void pickupShowsWhateverTheNotesSay() {
        ActivityController<CameraLog> log = openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        LogNewShot shot = addShot(log, "A001", "12");
        // The remarks hold "0" when the take comes back from TakeKeypad; the keypad's answer is an
        // Intent whose action is the take number and whose pu extra marks a pickup.
        type(shot, R.id.remarks, "0");
        enter(shot, shot.findViewById(R.id.take), TakeKeypad.class, new Intent("2").putExtra("pu", true));
        save(log, shot);
        // The row shows PU, and the stored take is the keypad's "2".
        assertEquals("PU", text(shots(log.get(), 1), 0, R.id.pu));
        assertEquals("2", shot(log.get(), 0).getAsString("take"));
    }

    @Test
    public void rowsRunOnAcrossCamerasAndDays() {
        ActivityController<CameraLog> log = openDay(2, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        filter(log.get(), 1);
        save(log, addShot(log, "A001", "12"));
        filter(log.get(), 2);
        // The log is destroyed while view 2 is set, and the rebuilt log opens on that view.
        log.pause().stop().destroy();
        // The log opens again on B Cam, which has no rows yet.
        log = Robolectric.buildActivity(CameraLog.class, new Intent(main, CameraLog.class)).setup();
        idle();
        save(log, addShot(log, "B001", "12"));
        // The first B shot gets row 2, following the A shot saved before the log was rebuilt, and
        // it is stored under camera 2.
        assertEquals(2, (int) shot(log.get(), 1).getAsInteger("row"));
        assertEquals(2, shot(log.get(), 1).getAsInteger("camera").intValue());
        log.pause().stop().destroy();
        // An empty Day 2 opened and left, then Day 1 again: its next shot still follows its last.
        openDay("2", 0).pause().stop().destroy();
        log = openLog(main, 2, 1);
        LogNewShot shot = addShot(log, "B002", "13");
        // The new shot screen shows previous_settings here, after the day's two earlier shots.
        assertEquals(View.VISIBLE, shot.findViewById(R.id.previous_settings).getVisibility());
        save(log, shot);
        // B002 is saved as row 3, continuing from rows 1 and 2 even though the empty Day 2 was
        // opened in between.
        assertEquals(3, (int) shot(log.get(), 2).getAsInteger("row"));
    }
}
