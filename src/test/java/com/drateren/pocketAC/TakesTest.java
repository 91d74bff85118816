/*
 * Exercises adding takes to a Camera Log day: taking the next take from the last shot, the
 * multi-camera screen when no camera filter is set, the list for a single filter, circling and
 * deleting by long press, and reordering through CameraLogSort. It also covers the take rate limit
 * and Sync Info for a signed-in user. The take helper flattens a stored shot into a pipe-separated
 * string, as the expected values show, so one assertion checks roll, scene, take, footage, camera
 * and row together.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.widget.ListView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseUser;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.columns;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.count;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.filter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.message;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.openDay;
import static com.drateren.pocketAC.AppTestSupport.remote;
import static com.drateren.pocketAC.AppTestSupport.resume;
import static com.drateren.pocketAC.AppTestSupport.row;
import static com.drateren.pocketAC.AppTestSupport.save;
import static com.drateren.pocketAC.AppTestSupport.shot;
import static com.drateren.pocketAC.AppTestSupport.shots;
import static com.drateren.pocketAC.AppTestSupport.shotWith;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Takes, the camera filter, reordering, circle, delete and Sync Info. */
@RunWith(RobolectricTestRunner.class)
public class TakesTest {

    /** Roll, scene, take, footage, camera and row of the day's shot at {@code position}, in row order. */
    private static String take(ActivityController<CameraLog> log, int position) {
        // Shots are taken in row order, so position is 0-based: take(log, 1) is the second row.
        return columns(shot(log.get(), position), "roll", "scene", "take", "footage", "camera", "row");
    }

    @Test
    public void takesFromTheStart() {
        ActivityController<CameraLog> log = openDay(1, "1,1,1,1,1,1,1,1,0,0,0,1", false, true);
        shotWith(log, "A001", "12", "1");
        // Menu item 1 adds a take; with one camera it opens TakeKeypad titled Clip.
        shadowOf(log.get()).clickMenuItem(1);
        TakeKeypad clip = open(TakeKeypad.class, started(log.get()).intent);
        assertEquals("Clip", clip.getIntent().getStringExtra("title"));
        // The keypad's answer travels as the intent's action string, here "2".
        shadowOf(log.get()).receiveResult(clip.getIntent(), android.app.Activity.RESULT_OK, new Intent("2"));
        idle();
        // Expected: roll A001, scene 12, take 2, footage 2, camera 1 and row 2.
        assertEquals("A001|12|2|2|1|2", take(log, 1));
        assertEquals("2", text(shots(log.get(), 2), 1, R.id.take));

        // Long-press option 0 on the second row circles it, which is stored as good = 1.
        longPress(log.get(), shots(log.get(), 2), 1, 0);
        assertEquals("1", shot(log.get(), 1).getAsString("good"));

        // Option 3 on the first row deletes it after a confirm dialog naming roll, scene and take;
        // the remaining take then sits at position 0.
        longPress(log.get(), shots(log.get(), 2), 0, 3);
        assertEquals("Roll: A001, Scene: 12, Take: 1", confirm());
        assertEquals("2", text(shots(log.get(), 1), 0, R.id.take));
        // The record read back from CONTENT_URI_3 has visible set to 0.
        assertEquals(0, (int) row(log.get(), ProductionContentProvider.CONTENT_URI_3, null).getAsInteger("visible"));

        // Reorder: a second scene dragged to the top takes row 1, and the take moves down to 2.
        shotWith(log, "A001", "13", "1");
        shadowOf(log.get()).clickMenuItem(2);
        CameraLogSort sort = open(CameraLogSort.class, started(log.get()).intent);
        ((DragSortListView) sort.findViewById(R.id.item_list)).moveItem(1, 0);
        shadowOf(sort).clickMenuItem(1);
        // Bringing the log back to the front lets the reordered rows show.
        resume(log.get());
        assertEquals("13", text(shots(log.get(), 2), 0, R.id.scene));
        // Rows are renumbered in the new order: scene 13 becomes row 1 and scene 12 row 2.
        assertEquals("A001|13|1|1|1|1", take(log, 0));
        assertEquals("A001|12|2|2|1|2", take(log, 1));
    }

    @Test
    public void takesOnSeveralCamerasAndOnTheFilteredOne() {
        // Three cameras are used; filter n shows camera n only, and 0 clears the filter.
        ActivityController<CameraLog> log = openDay(3, "1,1,1,1,1,1,1,1,0,0,0,1", true, true);
        filter(log.get(), 1);
        shotWith(log, "A001", "5", "100");
        filter(log.get(), 3);
        shotWith(log, "C001", "5", "300");
        filter(log.get(), 0);
        // With no filter, a new take opens LogNewTakeMulti; camera B has no shot, so its row is
        // hidden.
        shadowOf(log.get()).clickMenuItem(1);
        LogNewTakeMulti multi = open(LogNewTakeMulti.class, started(log.get()).intent);
        assertEquals("Footage", text(multi, R.id.title));
        assertEquals(android.view.View.GONE, multi.findViewById(R.id.bcam_container).getVisibility());
        enter(multi, R.id.acam, TakeKeypad.class, "150");
        enter(multi, R.id.ccam, TakeKeypad.class, "350");
        multi.findViewById(R.id.ok_button).performClick();
        handBack(log.get(), multi);
        // Each camera's take gets the next row in sequence, rows 3 and 4, with take number 2 on
        // its own roll.
        assertEquals("A001|5|2|150|1|3", take(log, 2));
        assertEquals("C001|5|2|350|3|4", take(log, 3));

        filter(log.get(), 3);
        assertEquals(log.get().getString(R.string.showing_c_cam), text(log.get(), R.id.filter_warning));
        ListView cam = shots(log.get(), 2);
        assertEquals("C001", text(cam, 0, R.id.roll));
        shadowOf(log.get()).clickMenuItem(1);
        // With only C shown, the single keypad is used, and the new take is take 3 on C001 at row
        // 5.
        keypad(log.get(), started(log.get()), "400");
        assertEquals("C001|5|3|400|3|5", take(log, 4));
        assertEquals(5, count(log.get()));
    }

    @Test
    public void takesWaitForAShotAndForTheRateLimit() {
        ActivityController<CameraLog> log = openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        // With no shot logged yet, adding a take is refused with a toast.
        shadowOf(log.get()).clickMenuItem(1);
        assertEquals("No shots logged yet", ShadowToast.getTextOfLatestToast());
        save(log, addShot(log, "A001", "12"));
        // Eleven quick presses bring the day to 12 shots; take 12 has footage 0.
        for (int take = 2; take <= 12; take++) {
            shadowOf(log.get()).clickMenuItem(1);
        }
        assertEquals(12, count(log.get()));
        assertEquals("A001|12|12|0|1|12", take(log, 11));
        // The next press is refused with a 20-second wait, and no shot is added.
        shadowOf(log.get()).clickMenuItem(1);
        assertEquals("Too many takes logged. Try again in 20 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(12, count(log.get()));
    }

    /** Two cameras count two takes a press, so the 11th count comes mid-press: the block still holds. */
    @Test
    public void rateLimitHoldsWhenItsCountEndsMidPress() {
        // Two cameras with one shot each; every unfiltered press adds a take on both.
        ActivityController<CameraLog> both = openDay(2, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        filter(both.get(), 1);
        save(both, addShot(both, "A001", "12"));
        filter(both.get(), 2);
        save(both, addShot(both, "B001", "12"));
        filter(both.get(), 0);
        // Each press adds two takes: presses 1 to 6 reach 2 + 12 = 14 shots, the 6th press spans
        // the 11th and 12th counted takes, and the 7th press is refused.
        for (int press = 1; press <= 7; press++) {
            shadowOf(both.get()).clickMenuItem(1);
        }
        assertEquals("Too many takes logged. Try again in 20 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(14, count(both.get()));
    }

    @Test
    public void signedInReorderAndSyncInfo() {
        // A signed-in FirebaseUser gives the shots Firebase ids and a remote copy that can be read
        // back.
        ActivityController<CameraLog> log = openDay(new FirebaseUser("cy", "Cy", "cy@example.com", true),
                1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        save(log, addShot(log, "A001", "1"));
        save(log, addShot(log, "A001", "2"));
        shadowOf(log.get()).clickMenuItem(2);
        CameraLogSort sort = open(CameraLogSort.class, started(log.get()).intent);
        ((DragSortListView) sort.findViewById(R.id.item_list)).moveItem(1, 0);
        shadowOf(sort).clickMenuItem(1);
        android.content.ContentValues top = shot(log.get(), 0);
        assertEquals("2", top.getAsString("scene"));
        // The remote row at shots/production/day/shot is 1 for the dragged shot, so the reorder
        // reached the remote copy too.
        assertEquals(1L, ((Number) remote("shots/" + top.getAsString("firebase_production_id") + "/"
                + top.getAsString("firebase_day_id") + "/" + top.getAsString("firebase_shot_id") + "/row")).longValue());

        // Long-press option 4 opens Sync Info, whose message starts with the creator's display
        // name and the creation date in dd-MMM-yyyy form.
        longPress(log.get(), shots(log.get(), 2), 0, 4);
        String today = android.text.format.DateFormat.format("dd-MMM-yyyy", top.getAsLong("created")).toString();
        assertEquals(true, message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Created by Cy on " + today));
    }
}
