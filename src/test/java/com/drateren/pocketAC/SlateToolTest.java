/*
 * Exercises the standalone slate started from tools row 9. InsertSlate shows the values, and
 * InsertSlateEdit, opened by long-pressing a slate area, edits them. The helpers build the slate
 * from the intent PocketAC starts and open the editor from the slate's for-result request. They
 * then hand the editor's saved result back to the slate. One test checks take, scene, the beep and
 * the flash, and that the values remain after the first slate is destroyed and the tool is opened
 * again. The other fills the editor keypads and checks the slate text that results.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlateToolTest {

    /** Tools row 9 as PocketAC starts it. */
    private static ActivityController<InsertSlate> slate() {
        PocketAC activity = start();
        tool(activity, 9);
        // setup runs the activity through create, start and resume, and idle then lets posted work
        // finish before the slate is used.
        ActivityController<InsertSlate> slate = Robolectric.buildActivity(InsertSlate.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        return slate;
    }

    /** Long-presses {@code id} on the slate and opens the InsertSlateEdit it starts. */
    private static InsertSlateEdit edit(InsertSlate slate, int id) {
        slate.findViewById(id).performLongClick();
        ShadowActivity.IntentForResult request = started(slate);
        // Checks that the long press started the editor, not another activity, before opening it.
        assertEquals(InsertSlateEdit.class.getName(), request.intent.getComponent().getClassName());
        return open(InsertSlateEdit.class, request.intent);
    }

    /** Taps Save on the editor and hands its result back to the slate. */
    private static void save(InsertSlate slate, InsertSlateEdit edit) {
        edit.findViewById(R.id.save_button).performClick();
        // handBack passes the editor's saved result to the slate.
        handBack(slate, edit);
    }

    /** Take 3 as a series, scene 12A with stock 5219 from the editor, a beep and flash on a tap; kept when reopened. */
    @Test
    public void takeSceneAndBeep() {
        ActivityController<InsertSlate> controller = slate();
        InsertSlate slate = controller.get();
        // The ser extra marks the take as a series, which the slate shows as 3SER.
        enter(slate, slate.findViewById(R.id.take_frame), TakeKeypad.class, new Intent("3").putExtra("ser", true));
        assertEquals("3SER", text(slate, R.id.take));
        InsertSlateEdit edit = edit(slate, R.id.scene_frame);
        type(edit, R.id.scene_field, "12A");
        enter(edit, R.id.stock_keypad, StockKeypad.class, "5219");
        save(slate, edit);
        assertEquals("12A", text(slate, R.id.scene));
        SoundPool sounds = ReflectionHelpers.getField(slate, "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.beep, true);
        slate.findViewById(R.id.scene_frame).performClick();
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
        // A tap also starts an animation on the slate view, the flash named in the test's comment.
        assertNotNull(slate.findViewById(R.id.slate).getAnimation());
        // The first instance is destroyed before a new one is built, so the checks below show that
        // take, scene and stock are kept beyond the activity.
        controller.pause().stop().destroy();
        InsertSlate again = slate().get();
        assertEquals("3SER", text(again, R.id.take));
        assertEquals("12A", text(again, R.id.scene));
        // Stock is not checked on the slate face, so it is read in a reopened editor.
        InsertSlateEdit reopened = edit(again, R.id.production_row);
        assertEquals("5219", text(reopened, R.id.stock));
    }

    /**
     * Filters add up, pan and tilt take signed degrees, a cancelled keypad clears its field, the date is M/D/Y,
     * and lens, aperture and two focus marks make the shot info line.
     */
    @Test
    public void editorKeypadsFillTheSlate() {
        preferences().putBoolean("slate_shot_info", true).commit();
        ActivityController<InsertSlate> controller = slate();
        InsertSlate slate = controller.get();
        InsertSlateEdit edit = edit(slate, R.id.last_row);
        enter(edit, R.id.filter_keypad, FilterKeypadv2.class, "ND3");
        // The second filter is appended rather than replacing the first, which gives ND3, Pola.
        enter(edit, R.id.filter_keypad, FilterKeypadv2.class, "Pola");
        enter(edit, R.id.pan, Negative_Keypad.class, "-15");
        enter(edit, R.id.tilt, Negative_Keypad.class, "10");
        // Reopening tilt and cancelling its keypad clears the 10, so the tilt label is hidden on
        // the slate.
        edit.findViewById(R.id.tilt).performClick();
        shadowOf(edit).receiveResult(started(edit).intent, Activity.RESULT_CANCELED, null);
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        enter(edit, R.id.lens, LensKeypad.class, "50");
        enter(edit, R.id.aperture, ApertureKeypad.class, "2.8");
        enter(edit, R.id.focus, FocusFeetKeypad.class, "4'");
        // focus_add opens a second focus field, so both marks, 4' and 6', reach the info line.
        edit.findViewById(R.id.focus_add).performClick();
        enter(edit, R.id.focus2, FocusFeetKeypad.class, "6'");
        save(slate, edit);
        // The slate is paused and resumed before the checks, so the assertions read what it shows
        // on resume.
        controller.pause().resume();
        assertEquals("ND3, Pola", text(slate, R.id.filters));
        assertEquals("-15\u00B0", text(slate, R.id.pan));
        assertEquals(View.VISIBLE, slate.findViewById(R.id.pan_label).getVisibility());
        assertEquals(View.GONE, slate.findViewById(R.id.tilt_label).getVisibility());
        // updateDate takes a zero-based month, so month 2 shows as 3 in the M/D/Y date.
        assertEquals("3/5/2024", text(slate, R.id.date));
        // With slate_shot_info on, lens, aperture and the two focus marks form the line. No stock
        // was entered, so no stock line appears.
        assertEquals("Lens: 50mm  2.8\nFocus: 4', 6'", text(slate, R.id.slate_misc_text));
    }
}
