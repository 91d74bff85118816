/*
 * Robolectric tests for the About screen, reached through drawer row 8, and for the Debug screen
 * behind it. The first test checks the texts, the changelog dialog, the terms link, and that only
 * the fifth logo tap starts Debug. The second test exports the camera log database to the PocketAC
 * folder of external storage, then imports a prepared file over it.
 */
package com.drateren.pocketAC;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.message;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About (drawer row 8) and the Debug screen behind its logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutDebugTest {

    @Test
    public void aboutShowsTextsChangelogTermsAndOpensDebugOnFifthTap() {
        PocketAC activity = start();
        drawer(activity, 8);
        View about = shown(activity).getView();
        assertEquals("About", title(activity));
        assertTrue(about.findViewById(R.id.about_logo).isShown());
        ArrayList<View> found = new ArrayList<>();
        about.findViewsWithText(found, activity.getString(R.string.version), View.FIND_VIEWS_WITH_TEXT);
        about.findViewsWithText(found, activity.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        // Both searches append to one list, so the version and about texts together must match
        // exactly two views.
        assertEquals(2, found.size());

        about.findViewById(R.id.changelog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder changelog = new StringBuilder();
        // The dialog's message is expected to be the changelog entries joined with no separator.
        for (String point : activity.getResources().getStringArray(R.array.changelog)) {
            changelog.append(point);
        }
        assertEquals(changelog.toString(), message(dialog));
        dialog.dismiss();

        about.findViewById(R.id.tos).performClick();
        // getNextStartedActivity takes this intent off the queue, so the null check below sees
        // only what the logo taps started.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://www.filmtools.example/terms", terms.getDataString());

        // Four taps must start nothing; the fifth must start Debug.
        for (int tap = 1; tap < 5; tap++) {
            about.findViewById(R.id.about_logo).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        about.findViewById(R.id.about_logo).performClick();
        Intent debug = shadowOf(activity).getNextStartedActivity();
        assertEquals(Debug.class.getName(), debug.getComponent().getClassName());
        // Builds Debug from the intent it was started with, so the test fails if its setup throws.
        open(Debug.class, debug);
    }

    private static List<String> productions(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads only the production name column, in table order.
        Cursor cursor = db.query(CameraLogDatabaseHelper.DATABASE_PRODUCTIONS,
                new String[]{CameraLogDatabaseHelper.KEY_PRODUCTION_NAME}, null, null, null, null, null);
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return titles;
    }

    @Test
    public void debugExportsAndImportsTheCameraLog() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PocketAC");
        // mkdirs returns false when the folder already exists, so this test needs fresh external
        // storage.
        assertTrue(folder.mkdirs());
        PocketAC activity = start();
        // Creates the CameraLog file so that there is a database to export.
        new CameraLogDatabaseHelper(activity).getWritableDatabase().close();
        File cameraLog = activity.getDatabasePath("CameraLog");
        Debug debug = open(Debug.class, new Intent(activity, Debug.class));

        debug.findViewById(R.id.export_log).performClick();
        // The export must be a byte-for-byte copy of the database file.
        assertArrayEquals(Files.readAllBytes(cameraLog.toPath()),
                Files.readAllBytes(new File(folder, "export_log.pac").toPath()));

        // The import file is minimal: a productions table holding one titled row.
        SQLiteDatabase imported = SQLiteDatabase.openOrCreateDatabase(new File(folder, "import_log.db"), null);
        imported.execSQL("CREATE TABLE productions (title TEXT)");
        imported.execSQL("INSERT INTO productions VALUES ('Feature')");
        imported.close();
        debug.findViewById(R.id.import_log).performClick();
        // After the import, the camera log's productions must be exactly this one title.
        assertEquals(Arrays.asList("Feature"), productions(cameraLog));
    }
}
