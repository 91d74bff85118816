package com.drateren.pocketAC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 4: field of view with FoVGraphic, and the FormatListv2 picker. */
@RunWith(RobolectricTestRunner.class)
public class FovTest {

    private PocketAC activity;
    private ShadowActivity.IntentForResult request;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** PocketAC paused for the picker and resumed when it hands its result back. */
    private void resume() {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }

    /** Opens the real FormatListv2 from the format field. */
    private FormatListv2 formats() {
        activity.findViewById(R.id.format).performClick();
        idle();
        request = started(activity);
        return AppTestSupport.open(FormatListv2.class, request.intent);
    }

    /** Picks {@code child} of {@code group} in {@code list} and hands the result back. */
    private void pick(FormatListv2 list, int group, int child) {
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        rows.expandGroup(group);
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        resume();
    }

    private void guide(int item) {
        shadowOf(activity).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Two fingers on the graphic spread from 300 to 400 px apart; the graphic is drawn after each move. */
    private void spread() {
        View graphic = activity.findViewById(R.id.fov_graphic);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        float[] spans = {200, 200, 300, 400, 400};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 500 - spans[i] / 2;
            at[1].x = 500 + spans[i] / 2;
            at[0].y = at[1].y = 500;
            graphic.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            graphic.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    @Test
    public void frameFromTypedValuesAndKeptOnReopen() {
        activity = start();
        tool(activity, 4);
        enter(activity, R.id.lens, "32");
        enter(activity, R.id.distance, "10'");
        pick(formats(), 2, 3);
        assertEquals("ARRI ALEXA 4:3 2.8K\n23.76 mm x 17.82 mm", text(R.id.format));
        // The 1.85 guide spans the 23.76 mm width: 2·atan(23.76 / 64), and 23.76 / 1.85 mm high
        // at 3049 mm (10 ft as entered, plus 1 mm).
        assertEquals("32.0mm", text(R.id.lens));
        assertEquals("40.7°", text(R.id.fov));
        assertEquals("22.7°", text(R.id.fov_vert));
        assertEquals("7' 5.1\"", text(R.id.width));
        assertEquals("4' 0.2\"", text(R.id.height));
        assertEquals("7' 5.1\"", FovFragment.widthForGraphic);
        tool(activity, 4);
        assertEquals("32.0mm", text(R.id.lens));
        assertEquals("10' 0.0\"", text(R.id.distance));
        assertEquals("4' 0.2\"", text(R.id.height));
    }

    @Test
    public void frameGuidesOnAnamorphicFormatsDesqueeze() {
        activity = start();
        tool(activity, 4);
        enter(activity, R.id.lens, "32");
        enter(activity, R.id.distance, "10'");
        // ALEXA 4:3 2x: 47.52 x 17.82 mm desqueezed. The 1.85 guide keeps the height, 17.82 · 1.85 mm wide.
        pick(formats(), 2, 5);
        assertEquals("54.5°", text(R.id.fov));
        assertEquals("31.1°", text(R.id.fov_vert));
        assertEquals("10' 3.7\"", text(R.id.width));
        assertEquals("5' 6.8\"", text(R.id.height));
        // 35mm anamorphic 2x: 43.9 x 18.6 mm desqueezed. A 2.39 guide keeps the width, 43.9 / 2.39 mm high.
        pick(formats(), 2, 2);
        guide(7);
        pick(formats(), 7, 3);
        assertEquals("32.0mm", text(R.id.lens));
        assertEquals("68.9°", text(R.id.fov));
        assertEquals("32.0°", text(R.id.fov_vert));
        assertEquals("13' 8.7\"", text(R.id.width));
        assertEquals("5' 8.9\"", text(R.id.height));
    }

    @Test
    public void pinchZoomChangesTheLensOrTheDistance() {
        activity = start();
        tool(activity, 4);
        enter(activity, R.id.lens, "32");
        enter(activity, R.id.distance, "10'");
        // A 1.33 guide on 16:9 HD keeps the height, 13.37 · 1.33 mm wide, and the field across it.
        guide(1);
        assertEquals("23.9mm", text(R.id.lens));
        // The figure grows by (400 / 300 - 1) · 0.8 of its scale, so the frame shows 1097 mm of
        // height: the lens across the guide is floored to 37 mm, 3049 · 13.37 / 37 mm high.
        spread();
        assertEquals("37.0mm", text(R.id.lens));
        assertEquals("3' 7.4\"", text(R.id.height));
        // Distance solved: each pinch step adds (factor - 1) · 30 mm to the lens.
        activity.findViewById(R.id.distance).performLongClick();
        spread();
        assertEquals("47.0mm", text(R.id.lens));
        assertEquals("12' 8.5\"", text(R.id.distance));
        // Lens solved: the pinch takes 100 mm a step off the distance.
        activity.findViewById(R.id.lens).performLongClick();
        spread();
        assertEquals("9' 5.1\"", text(R.id.distance));
        assertEquals("34.9mm", text(R.id.lens));
    }

    @Test
    public void formatListStarsAndSearches() {
        activity = start();
        tool(activity, 4);
        FormatListv2 list = formats();
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // Sony VENICE 6K 3:2 is the first Sony row; its star adds it to the Starred group.
        View venice = adapter.getChildView(4, 0, false, null, rows);
        venice.findViewById(R.id.star).performClick();
        assertEquals(1, adapter.getChildrenCount(0));
        ((SearchView) list.findViewById(R.id.search)).setQuery("venice", false);
        assertEquals(2, adapter.getGroupCount());
        assertEquals("VENICE 6K 3:2", ((CameraFormat) adapter.getChild(1, 0)).getTitle());
        pick(list, 0, 0);
        assertEquals("Sony VENICE 6K 3:2\n35.9 mm x 24.0 mm", text(R.id.format));
        ReflectionHelpers.callInstanceMethod(Activity.class, list, "performDestroy");
        assertEquals("14,", RuntimeEnvironment.getApplication().getSharedPreferences("FormatListv2", 0).getString("starred", ""));
        FormatListv2 again = formats();
        ExpandableListView starred = (ExpandableListView) again.findViewById(R.id.expandable_listview);
        assertEquals(1, starred.getExpandableListAdapter().getChildrenCount(0));
        View row = starred.getExpandableListAdapter().getChildView(0, 0, false, null, starred);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dot).getVisibility());
    }
}
