/*
 * Robolectric tests of tool 0, the depth-of-field screen and its split-focus mode. Values go in
 * through keypads (enter) or list pickers such as ApertureList, FormatListv2 and LensPresetList,
 * and results are read back as formatted text. The worked numbers use H = f²/(N·c) with the
 * format's circle of confusion, near and far limits derived from H, and millimetres shown as feet
 * and inches. Preferences a test needs are written before start(), and calling tool(activity, 0)
 * again checks what the screen kept.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.destroy;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;

/** Tools row 0: depth of field and split focus, with ApertureList and LensPresetList. */
@RunWith(RobolectricTestRunner.class)
public class DepthOfFieldTest {

    /**
     * Sends a down, one move at the midpoint and an up over 100 ms, then idles so the gesture's
     * handling runs; the swipe test shows vertical swipes stepping the aperture and horizontal
     * ones the focus.
     */
    private static void fling(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    @Test
    public void depthOfFieldFromTypedValuesAndKeptOnReopen() {
        PocketAC activity = start();
        tool(activity, 0);
        enter(activity, R.id.lens, "50");
        // Aperture list position 24 gives f/2.8, as the assert below shows.
        pick(activity, R.id.aperture, ApertureList.class, 24);
        enter(activity, R.id.focus_distance, "10'");
        // ALEXA 4:3 2.8K (position 8), CoC its diagonal 29.7 / 1500 = 0.0198 mm; H = 50² / (2.8 · 0.0198),
        // near = H·s / (H + s - f), far = H·s / (H - s + f) at s = 3048 mm.
        assertEquals("f/2.8", text(activity, R.id.aperture));
        // Traced: c = 0.0198 mm and H ≈ 45094 mm (1775.35 in); near ≈ 45094·3048 / 48092 ≈ 2858 mm
        // = 112.52 in; far ≈ 45094·3048 / 42096 ≈ 3265 mm = 128.55 in; the 16.03 in between them
        // is the total depth.
        assertEquals("9' 4.52\"", text(activity, R.id.near_distance));
        assertEquals("10' 8.55\"", text(activity, R.id.far_distance));
        assertEquals("Total Depth: 1' 4.03\"", text(activity, R.id.total_depth));
        assertEquals("Hyperfocal: 147' 11.35\"", text(activity, R.id.hyper_focal));
        // The CoC is shown in inches: 0.0198 / 25.4 ≈ .00078.
        assertEquals("ARRI ALEXA 4:3 2.8K\nCoC: .00078\"", text(activity, R.id.format));
        // Reopening the tool must keep the lens, aperture, focus and derived near limit; the typed
        // 10' comes back as 10' 0.0".
        tool(activity, 0);
        assertEquals("50.0mm", text(activity, R.id.lens));
        assertEquals("f/2.8", text(activity, R.id.aperture));
        assertEquals("10' 0.0\"", text(activity, R.id.focus_distance));
        assertEquals("9' 4.52\"", text(activity, R.id.near_distance));
    }

    @Test
    public void hyperfocalTapFocusesThereAndFarTurnsInfinite() {
        PocketAC activity = start();
        tool(activity, 0);
        pick(activity, R.id.aperture, ApertureList.class, 24);
        pick(activity, picker(activity, R.id.format, FormatListv2.class), 7, 5);
        // Super 16: CoC its diagonal 14.55 / 1500 mm, so H = 50² / (2.8 · 0.0097).
        assertEquals("Super 16mm\nCoC: .00038\"", text(activity, R.id.format));
        activity.findViewById(R.id.hyper_focal).performClick();
        // Focused at H the far limit is infinite and the near one H² / (2H - f), about H / 2.
        assertEquals("301' 11.9\"", text(activity, R.id.focus_distance));
        // Traced: c = 0.0097 mm, so H = 2500 / 0.02716 ≈ 92047 mm = 3623.9 in = 301' 11.9"; near =
        // H² / (2H - 50) ≈ 46036 mm = 1812.44 in.
        assertEquals("151' 0.44\"", text(activity, R.id.near_distance));
        assertEquals("Infinity", text(activity, R.id.far_distance));
        assertEquals("Total Depth: \u221E", text(activity, R.id.total_depth));
    }

    @Test
    public void splitFocusSolvesFocusAndApertureAndSnapsTheStop() {
        PocketAC activity = start();
        tool(activity, 0);
        // A long press on the aperture switches to split focus, where near and far are typed and
        // focus and aperture are solved from them.
        activity.findViewById(R.id.aperture).performLongClick();
        enter(activity, R.id.near_distance, "8'");
        enter(activity, R.id.far_distance, "12'");
        // Focus 2nf / (n + f) = 9.6 ft; H = 2nf / (f - n) = 48 ft; N = 50² / (H · 0.0198) = 8.63.
        assertEquals("9' 7.2\"", text(activity, R.id.focus_distance));
        // The 50 mm lens and 0.0198 mm CoC are the same as in the first test: 48 ft = 14630.4 mm,
        // and 2500 / (14630.4 · 0.0198) ≈ 8.63.
        assertEquals("Hyperfocal: 48' 0.0\"", text(activity, R.id.hyper_focal));
        assertEquals("f/8.63", text(activity, R.id.aperture));
        // The long press on far_distance and the reopen lead back to depth-of-field mode, and the
        // solved focus of 9.6 ft is kept.
        activity.findViewById(R.id.far_distance).performLongClick();
        tool(activity, 0);
        // Back in depth of field mode at the last whole stop not past f/8.63.
        assertEquals("f/8.0", text(activity, R.id.aperture));
        assertEquals("9' 7.2\"", text(activity, R.id.focus_distance));
    }

    @Test
    public void swipesStepApertureAndFocus() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DoF", Context.MODE_PRIVATE).edit()
                .putInt("fstoppos", 46).commit();
        PocketAC activity = start();
        View screen = tool(activity, 0).getView();
        enter(activity, R.id.focus_distance, "10'");
        assertEquals("f/10.0", text(activity, R.id.aperture));
        // A 200 px swipe up leaves the aperture at f/10.0, while the same swipe down steps it to
        // f/8.0; a 200 px swipe right then moves the focus from 10' to 11'.
        fling(screen, 100, 2000, 100, 1800);
        assertEquals("f/10.0", text(activity, R.id.aperture));
        fling(screen, 100, 1800, 100, 2000);
        assertEquals("f/8.0", text(activity, R.id.aperture));
        fling(screen, 50, 2000, 250, 2000);
        assertEquals("11' 0.0\"", text(activity, R.id.focus_distance));
    }

    @Test
    public void unnamedCustomCameraInMetresTakesItsOwnCoc() {
        preferences().putString("units", "2").putString("camera_format", "0").putString("coc_option", "10")
                .putString("customCoC1", ".03").commit();
        PocketAC activity = start();
        tool(activity, 0);
        assertEquals("Custom Camera 1\nCoC: .030mm", text(activity, R.id.format));
        enter(activity, R.id.lens, "25");
        enter(activity, R.id.focus_distance, "3");
        // f/0.7, H = 25² / (0.7 · 0.03) = 29762 mm.
        assertEquals("3.000 m", text(activity, R.id.focus_distance));
        // Traced with s = 3000 mm and f = 25: near = 29762·3000 / (29762 + 3000 - 25) ≈ 2727 mm;
        // far = 29762·3000 / (29762 - 3000 + 25) ≈ 3333 mm.
        assertEquals("2.727 m", text(activity, R.id.near_distance));
        assertEquals("3.333 m", text(activity, R.id.far_distance));
        assertEquals("Hyperfocal: 29.762 m", text(activity, R.id.hyper_focal));
    }

    @Test
    public void lensPresetsEditedAsSettingsOpensThemAndPicked() {
        Context app = RuntimeEnvironment.getApplication();
        // Opened as a settings screen with editMode, where lengths typed on the add keypad are
        // stored once done is pressed.
        LensPresetList edit = open(LensPresetList.class, new Intent(app, LensPresetList.class).putExtra("editMode", true));
        enter(edit, R.id.add, "85");
        enter(edit, R.id.add, "35");
        edit.findViewById(R.id.done).performClick();
        destroy(edit);
        // The presets are kept in ascending order, each followed by a comma: 85 then 35 typed
        // gives "35.0,85.0,".
        assertEquals("35.0,85.0,", app.getSharedPreferences("LensPresetList", 0).getString("lenses", ""));

        preferences().putBoolean("lens_preset", true).commit();
        PocketAC activity = start();
        tool(activity, 0);
        LensPresetList presets = picker(activity, R.id.lens, LensPresetList.class);
        ListView rows = (ListView) presets.findViewById(R.id.lens_preset_listview);
        // There are three rows, the two stored lengths and Manual Input, so row 1 is 85.0.
        assertEquals(3, rows.getCount());
        click(rows, 1);
        handBack(activity, presets);
        assertEquals("85.0mm", text(activity, R.id.lens));
        // Its last row, Manual Input, hands on what is typed on the keypad.
        presets = picker(activity, R.id.lens, LensPresetList.class);
        click((ListView) presets.findViewById(R.id.lens_preset_listview), 2);
        // The keypad started by the list returns 40, which the list hands back as the lens.
        keypad(presets, started(presets), "40");
        handBack(activity, presets);
        assertEquals("40.0mm", text(activity, R.id.lens));
    }
}
