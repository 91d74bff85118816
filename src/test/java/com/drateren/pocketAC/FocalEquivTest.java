package com.drateren.pocketAC;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 6: focal length equivalents between two formats. */
@RunWith(RobolectricTestRunner.class)
public class FocalEquivTest {

    private PocketAC activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks {@code child} of {@code group} in the real FormatListv2 that field {@code id} opens. */
    private void format(int id, int group, int child) {
        activity.findViewById(id).performClick();
        idle();
        ShadowActivity.IntentForResult request = started(activity);
        FormatListv2 list = open(FormatListv2.class, request.intent);
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        rows.expandGroup(group);
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        resume();
    }

    /** PocketAC paused for the keypad or picker and resumed when it hands its result back. */
    private void resume() {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }

    private void type(int id, String value) {
        enter(activity, id, value);
        resume();
    }

    @Test
    public void equivalentOfALensOnAnotherFormatAndKeptOnReopen() {
        activity = start();
        tool(activity, 6);
        format(R.id.format2, 5, 1);
        format(R.id.format1, 2, 3);
        type(R.id.lens1, "50");
        // 50 mm across the 36 mm of full frame, 2·atan(36 / 100); on the 23.76 mm of 4:3 2.8K that
        // field needs 50 · 23.76 / 36 mm.
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(R.id.format2));
        assertEquals("ARRI ALEXA 4:3 2.8K\n23.76 mm x 17.82 mm", text(R.id.format1));
        assertEquals("39.60°", text(R.id.fov));
        assertEquals("33.00mm", text(R.id.lens2));
        tool(activity, 6);
        assertEquals("50.00mm", text(R.id.lens1));
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(R.id.format2));
        assertEquals("33.00mm", text(R.id.lens2));
    }

    @Test
    public void verticalModeTypedFieldOfViewAndSwitchedFormats() {
        activity = start();
        tool(activity, 6);
        format(R.id.format2, 2, 5);
        format(R.id.format1, 5, 1);
        type(R.id.lens1, "50");
        // ALEXA 4:3 2x is 47.52 mm wide desqueezed; full frame matches it at 50 · 36 / 47.52.
        assertEquals("37.88mm", text(R.id.lens2));
        activity.findViewById(R.id.lens1).performLongClick();
        // Heights carry no squeeze: 50 · 24 / 17.82.
        assertEquals("Vertical FoV", text(R.id.fov_label));
        assertEquals("67.34mm", text(R.id.lens2));
        type(R.id.fov, "40");
        // 40° over 17.82 mm is 17.82 / (2·tan 20°) = 24.48 mm, and over 24 mm 32.97 mm.
        assertEquals("24.48mm", text(R.id.lens1));
        assertEquals("32.97mm", text(R.id.lens2));
        shadowOf(activity).clickMenuItem(0);
        idle();
        assertEquals("Canon 5D Mark IV Full Frame\n36.0 mm x 24.0 mm", text(R.id.format2));
        assertEquals("ARRI ALEXA 4:3 2.8K 2x Anamorphic\n23.76 mm x 17.82 mm", text(R.id.format1));
        assertEquals("18.18mm", text(R.id.lens2));
    }
}
