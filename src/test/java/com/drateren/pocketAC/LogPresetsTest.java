/*
 * Exercises the preset lists reached from the drawer's settings and the shot-form keypads that
 * show them. A preset list is opened through presets, its rows are ticked through box, custom
 * slots are named through rename on CustomPreset, and the list is saved and destroyed. Only then
 * are FilterKeypadv2 or NoteKeypadv2 opened from a shot, where keys renders the grid, tap presses
 * a key by label and option picks from LogPresetOptions. What one activity saves is read by
 * another, and the notes list's ticks are also read straight from the "LogPresetNotes"
 * preferences.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.done;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.main;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.openDay;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.save;
import static com.drateren.pocketAC.AppTestSupport.setting;
import static com.drateren.pocketAC.AppTestSupport.settings;
import static com.drateren.pocketAC.AppTestSupport.shot;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter and note presets, and the keypads that offer them. */
@RunWith(RobolectricTestRunner.class)
public class LogPresetsTest {

    /** Drawer "Settings", then the settings row {@code key}: the preset list it opens. */
    private static <T extends Activity> ActivityController<T> presets(String key, Class<T> cls) {
        // Returns the controller so the caller can pause, stop and destroy the list, which both
        // tests do before opening anything that reads its choices.
        ActivityController<T> presets = Robolectric.buildActivity(cls, setting(settings(main), key)).setup();
        idle();
        return presets;
    }

    /** The preset list's box at {@code row}. */
    private static CheckBox box(Activity presets, int row) {
        ListView list = (ListView) presets.findViewById(R.id.filter_list);
        // Lays out the adapter's rows as child views; without this, getChildAt(row) can return
        // null.
        shadowOf(list).populateItems();
        return (CheckBox) list.getChildAt(row).findViewById(R.id.checkBox);
    }

    /** Long-presses custom slot {@code row} and names it {@code name} with tag {@code tag} on CustomPreset. */
    private static void rename(Activity presets, int row, String title, String name, String tag) {
        box(presets, row).performLongClick();
        CustomPreset custom = open(CustomPreset.class, started(presets).intent);
        // A fresh slot opens with the caller's kind as its title and an empty name.
        assertEquals(title, text(custom, R.id.title));
        assertEquals("", text(custom, R.id.filter_name));
        type(custom, R.id.filter_name, name);
        custom.findViewById(R.id.save_button).performClick();
        // A name alone is refused: the first save only raises this toast, so the tag must be typed
        // before the second save counts.
        assertEquals("Enter a tag", ShadowToast.getTextOfLatestToast());
        type(custom, R.id.filter_tag, tag);
        custom.findViewById(R.id.save_button).performClick();
        // The CustomPreset result goes back to the list, which then shows the new name.
        handBack(presets, custom);
    }

    /** The keys of a preset keypad's grid, in order, as shown. */
    private static String keys(Activity keypad, int gridId) {
        GridView grid = (GridView) keypad.findViewById(gridId);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button key = (Button) grid.getChildAt(i).findViewById(R.id.button);
            // Hidden keys print as "_" so empty slots keep their place, e.g. "_ _ BACK"; only
            // laid-out children are counted.
            shown.append(key.getVisibility() == View.VISIBLE ? key.getText() : "_").append(' ');
        }
        return shown.toString().trim();
    }

    /** Taps the key labelled {@code label} on a preset keypad's grid. */
    private static void tap(Activity keypad, int gridId, String label) {
        ViewGroup grid = (ViewGroup) keypad.findViewById(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button key = (Button) grid.getChildAt(i).findViewById(R.id.button);
            // The first key whose text matches exactly is clicked; if none matches, an
            // AssertionError is thrown.
            if (key.getText().toString().equals(label)) {
                key.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** Picks {@code option} on the LogPresetOptions grid that {@code keypad} opened. */
    private static void option(Activity keypad, String options, String option) {
        Intent request = started(keypad).intent;
        // The options arrive as one semicolon-separated string in the "options" extra and must
        // match exactly.
        assertEquals(options, request.getStringExtra("options"));
        LogPresetOptions grid = open(LogPresetOptions.class, request);
        tap(grid, R.id.optionsGrid, option);
        // The picked option goes back to the keypad as its activity result.
        handBack(keypad, grid);
    }

    @Test
    public void presetsFromTheStart() {
        ActivityController<CameraLog> log = openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        ActivityController<LogPresetFilters> filters = presets("logPresetFilters", LogPresetFilters.class);
        // The filter list has 17 rows.
        assertEquals(17, ((ListView) filters.get().findViewById(R.id.filter_list)).getCount());
        rename(filters.get(), 0, "Filter", "Hollywood Black Magic", "HBM");
        // A named slot's box shows the name followed by the long-press hint.
        assertEquals("Hollywood Black Magic (Long-Press to change)", box(filters.get(), 0).getText().toString());
        box(filters.get(), 0).performClick();
        assertEquals("Polarizer", box(filters.get(), 7).getText().toString());
        box(filters.get(), 7).performClick();
        filters.get().findViewById(R.id.save_button).performClick();
        // Closed out after Save, before the notes list opens.
        filters.pause().stop().destroy();

        ActivityController<LogPresetNotes> notes = presets("logPresetNotes", LogPresetNotes.class);
        rename(notes.get(), 1, "Note", "Hero take", "HERO");
        box(notes.get(), 1).performClick();
        notes.get().findViewById(R.id.save_button).performClick();
        notes.pause().stop().destroy();

        LogNewShot shot = addShot(log, "A001", "3");
        FilterKeypadv2 filterKeys = picker(shot, R.id.filter_keypad, FilterKeypadv2.class);
        // The custom tag HBM leads the grid and BACK ends it, with the keys shown in this order.
        assertEquals("HBM ND IRND 85 85N 80A BPM GRAD DIFF CLR STREAK BACK", keys(filterKeys, R.id.gridView));
        tap(filterKeys, R.id.gridView, "ND");
        // ND opens the options grid with six densities; picking .6 makes "ND .6".
        option(filterKeys, ".3;.6;.9;1.2;1.5;1.8", ".6");
        // The CLR and BACK taps together leave "ND .6" in place, and HBM is then appended after ",
        // ".
        tap(filterKeys, R.id.gridView, "CLR");
        tap(filterKeys, R.id.gridView, "BACK");
        tap(filterKeys, R.id.gridView, "HBM");
        assertEquals("ND .6, HBM", text(filterKeys, R.id.field));
        done(shot, filterKeys);

        NoteKeypadv2 noteKeys = picker(shot, R.id.remarks_keypad, NoteKeypadv2.class);
        tap(noteKeys, R.id.gridView, "HERO");
        tap(noteKeys, R.id.gridView, "FPS");
        option(noteKeys, "12;23.98;24;25;29.97;30;48;50;60", "48");
        tap(noteKeys, R.id.gridView, "PAN");
        // PAN's keypad result is injected directly: 7.5 becomes "Pan=+7.5°", signed and given a
        // degree mark.
        shadowOf(noteKeys).receiveResult(started(noteKeys).intent, Activity.RESULT_OK, new Intent("7.5"));
        tap(noteKeys, R.id.gridView, "MARK");
        // MARK starts FocusFeetKeypad, whose 8' becomes "Mark@8'".
        assertEquals(FocusFeetKeypad.class.getName(), started(noteKeys).intent.getComponent().getClassName());
        shadowOf(noteKeys).receiveResult(shadowOf(noteKeys).peekNextStartedActivity(), Activity.RESULT_OK, new Intent("8'"));
        assertEquals("HERO, 48fps, Pan=+7.5°, Mark@8'", text(noteKeys, R.id.field));
        done(shot, noteKeys);
        save(log, shot);
        // Filters and remarks are saved exactly as the fields showed them.
        assertEquals("ND .6, HBM|HERO, 48fps, Pan=+7.5°, Mark@8'", shot(log.get(), 0).getAsString("filters")
                + "|" + shot(log.get(), 0).getAsString("remarks"));
    }

    @Test
    public void noteListStopsAtSeventeenAndClears() {
        openDay(1, "0,1,1,1,1,1,1,1,0,0,0,1", false, true);
        ActivityController<LogPresetNotes> notes = presets("logPresetNotes", LogPresetNotes.class);
        rename(notes.get(), 0, "Note", "Steadicam", "STEDI");
        // A named slot opens with its name and tag to change.
        box(notes.get(), 0).performLongClick();
        CustomPreset custom = open(CustomPreset.class, started(notes.get()).intent);
        assertEquals("Steadicam|STEDI", text(custom, R.id.filter_name) + "|" + text(custom, R.id.filter_tag));

        // Fourteen are ticked at first; three more make seventeen, the most there may be.
        for (int row : new int[] {8, 9, 16}) {
            box(notes.get(), row).performClick();
        }
        // Row 17 would be an eighteenth tick, so it is refused with a toast and left unchecked,
        // while row 16, the seventeenth, stays ticked.
        box(notes.get(), 17).performClick();
        assertEquals("Reached max amount of presets", ShadowToast.getTextOfLatestToast());
        assertFalse(box(notes.get(), 17).isChecked());
        assertTrue(box(notes.get(), 16).isChecked());
        notes.pause().stop().destroy();
        // After destroy, the stored "checked" value lists 17 comma-separated entries.
        assertEquals(17, main.getSharedPreferences("LogPresetNotes", 0).getString("checked", "").split(",").length);

        notes = presets("logPresetNotes", LogPresetNotes.class);
        // Clear unticks row 8, which was ticked above.
        notes.get().findViewById(R.id.clear_button).performClick();
        assertFalse(box(notes.get(), 8).isChecked());
        notes.pause().stop().destroy();
        NoteKeypadv2 noteKeys = open(NoteKeypadv2.class, new Intent(main, NoteKeypadv2.class));
        // With nothing ticked, the note keypad grid shows two hidden keys and BACK.
        assertEquals("_ _ BACK", keys(noteKeys, R.id.gridView));
    }
}
