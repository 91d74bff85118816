package com.drateren.pocketAC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drateren.pocketAC.AppTestSupport.destroy;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 4: field of view with FoVGraphic, and the FormatListv2 picker. */
@RunWith(RobolectricTestRunner.class)
public class FovTest {

    private PocketAC activity;

    /** Tools row 4 with a 32 mm lens at 10 ft typed on the keypads. */
    private void lensAtTenFeet() {
        activity = start();
        tool(activity, 4);
        enter(activity, R.id.lens, "32");
        enter(activity, R.id.distance, "10'");
    }

    /** Opens the real FormatListv2 from the format field. */
    private FormatListv2 formats() {
        return picker(activity, R.id.format, FormatListv2.class);
    }

    /** Frame guide {@code item} from the menu. */
    private void guide(int item) {
        shadowOf(activity).clickMenuItem(1);
        pick(item);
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
        lensAtTenFeet();
        pick(activity, formats(), 2, 3);
        assertEquals("ARRI ALEXA 4:3 2.8K\n23.76 mm x 17.82 mm", text(activity, R.id.format));
        // The 1.85 guide spans the 23.76 mm width: 2·atan(23.76 / 64), and 23.76 / 1.85 mm high
        // at 3049 mm (10 ft as entered, plus 1 mm).
        assertEquals("32.0mm", text(activity, R.id.lens));
        assertEquals("40.7°", text(activity, R.id.fov));
        assertEquals("22.7°", text(activity, R.id.fov_vert));
        assertEquals("7' 5.1\"", text(activity, R.id.width));
        assertEquals("4' 0.2\"", text(activity, R.id.height));
        assertEquals("7' 5.1\"", FovFragment.widthForGraphic);
        tool(activity, 4);
        assertEquals("32.0mm", text(activity, R.id.lens));
        assertEquals("10' 0.0\"", text(activity, R.id.distance));
        assertEquals("4' 0.2\"", text(activity, R.id.height));
    }

    @Test
    public void frameGuidesOnAnamorphicFormatsDesqueeze() {
        lensAtTenFeet();
        // ALEXA 4:3 2x: 47.52 x 17.82 mm desqueezed. The 1.85 guide keeps the height, 17.82 · 1.85 mm wide.
        pick(activity, formats(), 2, 5);
        assertEquals("54.5°", text(activity, R.id.fov));
        assertEquals("31.1°", text(activity, R.id.fov_vert));
        assertEquals("10' 3.7\"", text(activity, R.id.width));
        assertEquals("5' 6.8\"", text(activity, R.id.height));
        // 35mm anamorphic 2x: 43.9 x 18.6 mm desqueezed. A 2.39 guide keeps the width, 43.9 / 2.39 mm high.
        pick(activity, formats(), 2, 2);
        guide(7);
        pick(activity, formats(), 7, 3);
        assertEquals("32.0mm", text(activity, R.id.lens));
        assertEquals("68.9°", text(activity, R.id.fov));
        assertEquals("32.0°", text(activity, R.id.fov_vert));
        assertEquals("13' 8.7\"", text(activity, R.id.width));
        assertEquals("5' 8.9\"", text(activity, R.id.height));
    }

    @Test
    public void pinchZoomChangesTheLensOrTheDistance() {
        lensAtTenFeet();
        // A 1.33 guide on 16:9 HD keeps the height, 13.37 · 1.33 mm wide, and the field across it.
        guide(1);
        assertEquals("23.9mm", text(activity, R.id.lens));
        // The figure grows by (400 / 300 - 1) · 0.8 of its scale, so the frame shows 1097 mm of
        // height: the lens across the guide is floored to 37 mm, 3049 · 13.37 / 37 mm high.
        spread();
        assertEquals("37.0mm", text(activity, R.id.lens));
        assertEquals("3' 7.4\"", text(activity, R.id.height));
        // Distance solved: each pinch step adds (factor - 1) · 30 mm to the lens.
        activity.findViewById(R.id.distance).performLongClick();
        spread();
        assertEquals("47.0mm", text(activity, R.id.lens));
        assertEquals("12' 8.5\"", text(activity, R.id.distance));
        // Lens solved: the pinch takes 100 mm a step off the distance.
        activity.findViewById(R.id.lens).performLongClick();
        spread();
        assertEquals("9' 5.1\"", text(activity, R.id.distance));
        assertEquals("34.9mm", text(activity, R.id.lens));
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
        assertTrue(rows.isGroupExpanded(0) && rows.isGroupExpanded(1));
        pick(activity, list, 0, 0);
        assertEquals("Sony VENICE 6K 3:2\n35.9 mm x 24.0 mm", text(activity, R.id.format));
        destroy(list);
        assertEquals("14,", RuntimeEnvironment.getApplication().getSharedPreferences("FormatListv2", 0).getString("starred", ""));
        FormatListv2 again = formats();
        ExpandableListView starred = (ExpandableListView) again.findViewById(R.id.expandable_listview);
        assertEquals(1, starred.getExpandableListAdapter().getChildrenCount(0));
        View row = starred.getExpandableListAdapter().getChildView(0, 0, false, null, starred);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dot).getVisibility());
    }
}
