/*
 * Tests the upgrade of an old CameraLog SQLite file. Each test builds the file at a given schema
 * version with raw SQL and fills its rows through insert and fill. It closes the file and commits
 * any preferences, and only then starts the activity and opens Camera Log, so the app opens the
 * file and upgrades it. The migrated rows are then read back through the production content
 * provider's three URIs. The column lists are kept as SQL fragments, used both to create the
 * tables and, through fill, to name every column an insert must give.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.row;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Users with old data: a "CameraLog" file of an older schema version, as the upgrade steps imply it, is opened by
 * the app at its first look at the Camera Log, and its rows show in the new shape.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * Columns of the old productions table. Every one is NOT NULL, so an insert that leaves any of
     * them out fails; fill supplies each one.
     */
    private static final String CROPS = "title TEXT NOT NULL, camera TEXT NOT NULL, aspect TEXT NOT NULL, "
            + "file TEXT NOT NULL, director TEXT NOT NULL, dp TEXT NOT NULL, company TEXT NOT NULL, "
            + "lenses TEXT NOT NULL, fps TEXT NOT NULL, film TEXT NOT NULL, operator TEXT NOT NULL, "
            + "firstac TEXT NOT NULL, secondac TEXT NOT NULL, loader TEXT NOT NULL, firmware TEXT NOT NULL, "
            + "resolution TEXT NOT NULL, notes TEXT NOT NULL, misc1 TEXT NOT NULL, misc2 TEXT NOT NULL, "
            + "misc3 TEXT NOT NULL";
    /**
     * Columns of an old day table. The version 4 test turns setups into an INTEGER column by
     * replacing its exact text, so that text must stay as written here.
     */
    private static final String DAY = "month TEXT NOT NULL, day TEXT NOT NULL, year TEXT NOT NULL, "
            + "daynumber TEXT NOT NULL, setups TEXT NOT NULL, location TEXT NOT NULL, misc4 TEXT NOT NULL, "
            + "misc5 TEXT NOT NULL";
    private static final String SHOT = "roll TEXT NOT NULL, scene TEXT NOT NULL, description TEXT NOT NULL, "
            + "lens TEXT NOT NULL, aperture TEXT NOT NULL, focus TEXT NOT NULL, height TEXT NOT NULL, "
            + "stock TEXT NOT NULL, filters TEXT NOT NULL, remarks TEXT NOT NULL, misc6 TEXT NOT NULL, "
            + "misc7 TEXT NOT NULL, misc8 TEXT NOT NULL";

    /**
     * The databases directory is made first, because SQLite cannot create a file in a missing
     * directory. The stored version is what marks the file as old when the app opens it.
     */
    private static SQLiteDatabase oldFile(int version) {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("CameraLog").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("CameraLog"), null);
        db.setVersion(version);
        return db;
    }

    /**
     * Takes alternating column and value strings, so pairs must have an even length, or reading
     * pairs[i + 1] throws. insertOrThrow turns a failed insert into an exception, so a broken
     * fixture stops the test at once.
     */
    private static void insert(SQLiteDatabase db, String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        db.insertOrThrow(table, null, values);
    }

    /** The old columns of {@code columns}, each given the text "" but for the pairs named. */
    private static String[] fill(String columns, String... pairs) {
        // Strips the type text and splits on the separator: DAY yields eight names, month through
        // misc5. A fragment with other types, such as INTEGER, would keep them in its names.
        String[] names = columns.replace(" TEXT NOT NULL", "").split(", ");
        String[] filled = new String[names.length * 2 + pairs.length];
        for (int i = 0; i < names.length; i++) {
            filled[2 * i] = names[i];
            filled[2 * i + 1] = "";
        }
        // The named pairs go after the blanks. Since ContentValues keeps the last value put for a
        // key, "title", "Dune" replaces the "" set before it. A name missing from columns, such as
        // production_id, is simply added.
        System.arraycopy(pairs, 0, filled, names.length * 2, pairs.length);
        return filled;
    }

    /** Camera Log, then the first production: the days list the user sees, holding {@code days} days. */
    private static ListView openDays(PocketAC activity, int days) {
        // The drawer's Camera Log is where the app first opens the file; the one production listed
        // must be the migrated Dune.
        drawer(activity, 1);
        ListView productions = rows(activity, R.id.production_list, 1);
        assertEquals("Dune", text(productions, 0, R.id.production));
        click(productions, 0);
        return rows(activity, R.id.production_day_list, days);
    }

    @Test
    public void version1LogsMoveIntoTheSharedTables() {
        // Version 1: a productions table whose file names its own day table, whose file names that day's log.
        SQLiteDatabase db = oldFile(1);
        db.execSQL("CREATE TABLE productions (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CROPS + ")");
        db.execSQL("CREATE TABLE prod1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, file TEXT NOT NULL, " + DAY + ")");
        db.execSQL("CREATE TABLE log1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SHOT + ")");
        db.execSQL("CREATE TABLE log0 (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SHOT + ")");
        // The production's file value names the day table prod1, which is how version 1 links a
        // production to its days.
        insert(db, "productions", fill(CROPS, "title", "Dune", "file", "prod1", "film", "1"));
        // Setups were typed as text then; one that is no number counts 0 and the days after it still move.
        insert(db, "prod1", fill(DAY, "file", "log0", "daynumber", "3", "setups", "a few", "location", "Oasis"));
        insert(db, "prod1", fill(DAY, "file", "log1", "month", "3", "day", "15", "year", "2019", "daynumber", "4",
                "setups", "12", "location", "Desert"));
        insert(db, "log1", fill(SHOT, "scene", "1A", "lens", "50"));
        insert(db, "log1", fill(SHOT, "scene", "1B", "lens", "35"));
        // Closing releases the file before the app opens it itself.
        db.close();

        PocketAC activity = start();
        ListView days = openDays(activity, 2);
        assertEquals("Desert", text(days, 0, R.id.location));
        // The shots field shows the migrated setups: 12 from its text here, and 0 below for "a
        // few".
        assertEquals("12", text(days, 0, R.id.shots));
        assertEquals("Oasis", text(days, 1, R.id.location));
        assertEquals("0", text(days, 1, R.id.shots));

        ContentValues production = row(activity, ProductionContentProvider.CONTENT_URI_1, null);
        assertEquals(1, (int) production.getAsInteger("visible"));
        assertEquals(1, (int) production.getAsInteger("num_cam"));
        assertEquals(1, (int) production.getAsInteger("is_owner"));
        // Compare with the version 4 test, where the saved preferences give a different first and
        // last entry.
        assertEquals("0,1,1,1,1,1,1,1,0,0,0,1", production.getAsString("columns"));
        ContentValues day = row(activity, ProductionContentProvider.CONTENT_URI_2, "location = 'Desert'");
        assertEquals(production.getAsLong("_id"), day.getAsLong("production_id"));
        ContentValues shot = row(activity, ProductionContentProvider.CONTENT_URI_3, "scene = '1B'");
        assertEquals(day.getAsLong("_id"), shot.getAsLong("production_day_id"));
        assertEquals("1", shot.getAsString("take"));
        assertEquals("0", shot.getAsString("good"));
        // 1B was the second row inserted into log1, so its row is 2; take and good get defaults,
        // as the old log had neither column.
        assertEquals(2, (int) shot.getAsInteger("row"));
        // Created times are epoch milliseconds, as the sync reads them.
        for (ContentValues migrated : new ContentValues[]{production, day, shot}) {
            // The bound is in milliseconds; a time stored in seconds would be about a thousand
            // times smaller and fail here.
            assertTrue(migrated.getAsLong("created") > 1500000000000L);
        }
    }

    @Test
    public void version4TakesTheSavedPreferences() {
        // Version 4: the shared day and shot tables without the Firebase and author columns of version 6.
        SQLiteDatabase db = oldFile(4);
        db.execSQL("CREATE TABLE productions (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CROPS
                + ", created DATETIME DEFAULT 0, visible INTEGER DEFAULT 1, num_cam INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE production_days (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "production_id INTEGER NOT NULL, created DATETIME DEFAULT 0, visible INTEGER DEFAULT 1, "
                + DAY.replace("setups TEXT NOT NULL", "setups INTEGER DEFAULT 0") + ")");
        db.execSQL("CREATE TABLE shots (_id INTEGER PRIMARY KEY AUTOINCREMENT, production_day_id INTEGER NOT NULL, "
                + "created DATETIME DEFAULT 0, visible INTEGER DEFAULT 1, camera INTEGER DEFAULT 1, " + SHOT
                + ", take TEXT NOT NULL, pickup TEXT NOT NULL, footage TEXT NOT NULL, good TEXT NOT NULL, "
                + "row INTEGER NOT NULL, ser TEXT NOT NULL)");
        // num_cam 2 is set here and must survive the upgrade; the assertion below checks it still
        // reads 2.
        insert(db, "productions", fill(CROPS, "title", "Dune", "file", "N/A", "film", "0", "num_cam", "2"));
        insert(db, "production_days", fill(DAY, "production_id", "1", "setups", "3", "location", "Desert"));
        insert(db, "shots", fill(SHOT, "production_day_id", "1", "scene", "7", "take", "2", "pickup", "",
                "footage", "1", "good", "1", "row", "1", "ser", ""));
        db.close();
        // Committed before start() so that the upgrade can read them; they are expected to show in
        // report and in the columns string.
        preferences().putBoolean("cameraReport", true).putBoolean("saveClip", true).putBoolean("saveNotes", false)
                .commit();

        PocketAC activity = start();
        openDays(activity, 1);
        ContentValues production = row(activity, ProductionContentProvider.CONTENT_URI_1, null);
        assertEquals(1, (int) production.getAsInteger("report"));
        assertEquals(2, (int) production.getAsInteger("num_cam"));
        assertEquals("1,1,1,1,1,1,1,1,0,0,0,0", production.getAsString("columns"));
        assertEquals("", row(activity, ProductionContentProvider.CONTENT_URI_2, null).getAsString("firebase_day_id"));
        ContentValues shot = row(activity, ProductionContentProvider.CONTENT_URI_3, null);
        assertEquals("7", shot.getAsString("scene"));
        assertEquals("", shot.getAsString("firebase_shot_id"));
        // Columns that version 4 lacks arrive empty: no Firebase day or shot id, and a modified
        // time of 0.
        assertEquals(0, (long) shot.getAsLong("modified"));
    }
}
