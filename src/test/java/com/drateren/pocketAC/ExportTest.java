package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.Spinner;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera log export: a day's log from its log screen, and all logs of a production from the production
 * list, as CSV, HTML and PDF, read back from the file that was shared. The exports run as AsyncTasks: once PocketAC
 * is up, every task is queued on a PausedExecutorService and run by settle() on its background thread, then the
 * main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private static final String DEFAULT_HEADER =
            "Roll, Scene, Description, Lens, Stop, Focus, Lens Height, ISO/Stock, Filters, Notes";

    private final PausedExecutorService background = new PausedExecutorService();

    private PocketAC activity;
    /** Productions made from here on are shot on film, which gives the export's Loader layout. */
    private boolean film;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps each authority's roots in a static cache, while every test has its own cache dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private void settle() {
        do {
            idle();
        } while (background.runAll() > 0);
        idle();
    }

    private void menu(Activity on, int id) {
        shadowOf(on).clickMenuItem(id);
        settle();
    }

    /** Picks item {@code item} of the list dialog shown last. */
    private void pick(int item) {
        AppTestSupport.pick(item);
        settle();
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T started = open(cls, intent);
        settle();
        return started;
    }

    private ListView productions() {
        drawer(activity, 1);
        settle();
        return (ListView) activity.findViewById(R.id.production_list);
    }

    /** PocketAC -> Camera Log -> Add Production, saved with the given title, cameras, mode and columns. */
    private void production(String title, int cameras, boolean cameraReport, String columns) {
        if (activity == null) {
            activity = start();
            ShadowPausedAsyncTask.overrideExecutor(background);
        }
        productions();
        menu(activity, 30);
        LogNewProduction screen = next(activity, LogNewProduction.class);
        type(screen, R.id.production_title_field, title);
        ((Spinner) screen.findViewById(R.id.num_cam)).setSelection(cameras - 1);
        if (film) {
            screen.findViewById(R.id.radioFilm).performClick();
        }
        if (!cameraReport) {
            screen.findViewById(R.id.camera_report_mode).performClick();
        }
        if (columns != null) {
            enter(screen, R.id.columns_button, columns);
        }
        menu(screen, 1);
    }

    /** Opens production row {@code row}, adds day {@code number} and opens that day's log (the newest day is on top). */
    private CameraLog day(int row, String number) {
        click(productions(), row);
        settle();
        menu(activity, 1);
        LogNewProductionDay screen = next(activity, LogNewProductionDay.class);
        type(screen, R.id.production_day, number);
        type(screen, R.id.location_field, "Pier");
        menu(screen, 1);
        click((ListView) activity.findViewById(R.id.production_day_list), 0);
        return next(activity, CameraLog.class);
    }

    /** Logs a shot on A001 through LogNewShot: typed scene and description, focus marks from its keypads. */
    private void shot(CameraLog log, String scene, String description, boolean circled, String... marks) {
        menu(log, 0);
        LogNewShot screen = next(log, LogNewShot.class);
        type(screen, R.id.roll, "A001");
        type(screen, R.id.scene, scene);
        type(screen, R.id.description, description);
        int[] fields = {R.id.focus, R.id.focus2};
        for (int i = 0; i < marks.length; i++) {
            if (i > 0) {
                screen.findViewById(R.id.focus_add).performClick();
            }
            enter(screen, fields[i], marks[i]);
        }
        if (circled) {
            screen.findViewById(R.id.circle_take).performClick();
        }
        menu(screen, 1);
    }

    /** A production "Shoot" with day 3 holding two shots; its log's "Email Log" screen, storage access granted. */
    private EmailLog dayExport() {
        production("Shoot", 1, true, null);
        CameraLog log = day(0, "3");
        shot(log, "12B", "Wide on the pier", true, "5'", "8'");
        shot(log, "14", "Close on Ann", false, "3'");
        menu(log, 4);
        return granted(next(log, EmailLog.class));
    }

    /**
     * "Shoot" (no camera report mode, default columns) with day 3 and day 4, one shot each, and day 5, whose shot
     * is "Deleted day", deleted from the days list; then "Promo" (camera report mode, all columns) is opened last,
     * and the production list's "Email Logs" is chosen on "Shoot".
     */
    private EmailAllLogs allExport() {
        production("Shoot", 1, false, null);
        shot(day(0, "3"), "12B", "Wide on the pier", false, "5'", "8'");
        shot(day(0, "4"), "20", "Insert of the map", false, "2'");
        shot(day(0, "5"), "30", "Deleted day", false, "4'");
        longPress(activity, rows(activity, R.id.production_day_list, 3), 0, 11);
        assertEquals("All Day 5 shots will be lost!", confirm());
        production("Promo", 1, true, "1,1,1,1,1,1,1,1,1,1,1,1");
        click(productions(), 1);
        ListView list = productions();
        shadowOf(list).populateItems();
        list.getChildAt(0).performLongClick();
        idle();
        pick(3);
        return granted(next(activity, EmailAllLogs.class));
    }

    /** The three buttons wait for the storage permission that the export screen asks for. */
    private static <T extends Activity> T granted(T export) {
        assertFalse(export.findViewById(R.id.csv_button).isEnabled());
        String[] asked = shadowOf(export).getLastRequestedPermission().requestedPermissions;
        export.onRequestPermissionsResult(shadowOf(export).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(export.findViewById(R.id.pdf_button).isEnabled());
        return export;
    }

    private File export(Activity export, int button) {
        export.findViewById(button).performClick();
        settle();
        assertTrue(export.isFinishing());
        return shared(export);
    }

    /**
     * The file shared by {@code export}'s ACTION_SEND, found through the FileProvider's answer for its URI (opening
     * the URI itself needs java.io opened to reflection on Java 17).
     */
    private static File shared(Activity export) {
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drateren.pocketAC.fileprovider", uri.getAuthority());
        Cursor cursor = export.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        File file = new File(export.getExternalCacheDir(),
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        return file;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The copy that the saveExport setting keeps under PocketAC/Camera_Log_Exports holds the shared bytes. */
    private static void assertCopied(File file) throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "PocketAC/Camera_Log_Exports/" + file.getName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
    }

    /** Settings: keep a copy of exported logs. */
    private static void saveExports() {
        preferences().putBoolean("saveExport", true).commit();
    }

    /** The text of every page, and page 1's content stream after it. */
    private static String pdf(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        // Letter, landscape.
        assertEquals(792f, reader.getPageSizeWithRotation(1).getWidth(), 0.1f);
        assertEquals(612f, reader.getPageSizeWithRotation(1).getHeight(), 0.1f);
        String all = "";
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            all += new PdfTextExtractor(reader).getTextFromPage(page) + "\n";
        }
        all += new String(reader.getPageContent(1), "ISO-8859-1");
        reader.close();
        return all;
    }

    private static String[] fields(String line) {
        return line.split(", ", -1);
    }

    @Test
    public void daysLogAsCsv() throws Exception {
        File file = export(dayExport(), R.id.csv_button);
        assertTrue(file.getName(), file.getName().matches("Shoot_\\d+_\\d+_\\d+\\.csv"));
        String[] lines = text(file).split("\n");
        assertEquals(3, lines.length);
        assertEquals("Circle, Roll, Scene, Take, Description, Lens, Stop, Focus, Lens Height, ISO/Stock, Filters, Notes",
                lines[0]);
        // Two focus marks stay in the one Focus column.
        assertEquals(Arrays.asList("*", "A001", "12B", "1", "Wide on the pier", "", "", "5' 8'", "", "", "", ""),
                Arrays.asList(fields(lines[1])));
        assertEquals(Arrays.asList(" ", "A001", "14", "1", "Close on Ann", "", "", "3'", "", "", "", ""),
                Arrays.asList(fields(lines[2])));

        // A comma typed in a description stays out of the column breaks.
        CameraLog log = day(0, "4");
        shot(log, "15", "Wide, low", false, "6'");
        menu(log, 4);
        lines = text(export(granted(next(log, EmailLog.class)), R.id.csv_button)).split("\n");
        assertEquals(Arrays.asList(" ", "A001", "15", "1", "Wide low", "", "", "6'", "", "", "", ""),
                Arrays.asList(fields(lines[1])));
    }

    @Test
    public void daysLogAsHtml() throws Exception {
        saveExports();
        EmailLog export = dayExport();
        File file = export(export, R.id.html_button);
        assertTrue(file.getName(), file.getName().matches("Shoot_\\d+_\\d+_\\d+\\.html"));
        String html = text(file);
        assertTrue(html.startsWith("<center><h2>Shoot - Camera Log</h2></center>"));
        assertTrue(html.contains("<td><b>Location: </b>Pier</td><td><b>Day: </b>3</td>"));
        assertTrue(html.contains("<tr style=\"background-color:#cccccc\"><td><b>Circle</b></td><td><b>Roll</b></td>"));
        assertTrue(html.contains("<tr bgcolor=\"#BCF5A9\"><td>*</td><td>A001</td><td>12B</td><td>1</td>"
                + "<td>Wide on the pier</td><td></td><td></td><td>5', 8'</td>"));
        assertTrue(html.contains("<tr><td> </td><td>A001</td><td>14</td><td>1</td><td>Close on Ann</td>"));
        assertCopied(file);
    }

    @Test
    public void daysLogAsPdf() throws Exception {
        saveExports();
        film = true;
        EmailLog export = dayExport();
        File file = export(export, R.id.pdf_button);
        assertTrue(file.getName(), file.getName().matches("Shoot_\\d+_\\d+_\\d+\\.pdf"));
        String pdf = pdf(file);
        assertTrue(pdf, pdf.startsWith("Shoot - Camera Log"));
        assertTrue(pdf, pdf.contains("Location: Pier Day: 3"));
        assertTrue(pdf, pdf.contains("Operator: Loader:"));
        assertTrue(pdf, pdf.replaceAll("\\s", "").contains("CircleRollSceneTakeDescriptionLensStopFocus"
                + "LensHeightISOFiltersNotes*A00112B1Wideonthepier5',8'A001141CloseonAnn3'"));
        assertTrue(pdf, pdf.contains("//Generated by Pocket AC v" + export.getString(R.string.version)));
        // The grey header row and the green circled take.
        assertTrue(pdf.contains("0.8 0.8 0.8 rg"));
        assertTrue(pdf.contains("0.73725 0.96078 0.66275 rg"));
        assertCopied(file);
    }

    /** Multi-camera: "Email Log" offers All Cameras or one camera; one camera exports that camera's shots. */
    @Test
    public void daysLogOfOneCamera() throws Exception {
        production("Shoot", 2, true, null);
        CameraLog log = day(0, "3");
        for (int camera = 1; camera <= 2; camera++) {
            menu(log, 3);
            pick(camera);
            shot(log, "1" + camera, "Camera " + camera, false);
        }
        menu(log, 4);
        pick(2);
        String html = text(export(granted(next(log, EmailLog.class)), R.id.html_button));
        assertTrue(html.startsWith("<center><h2>Shoot - Camera Log - B Cam</h2></center>"));
        assertTrue(html.contains("<td>Camera 2</td>"));
        assertFalse(html.contains("<td>Camera 1</td>"));
    }

    /** Storage that isn't mounted: the export says so and closes, and shares nothing. */
    @Test
    public void daysLogWithoutStorage() {
        production("Shoot", 1, true, null);
        CameraLog log = day(0, "3");
        menu(log, 4);
        EmailLog export = granted(next(log, EmailLog.class));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        export.findViewById(R.id.csv_button).performClick();
        settle();
        assertEquals("External Storage Not Accessible for email attachment", ShadowToast.getTextOfLatestToast());
        assertTrue(export.isFinishing());
        for (Intent started; (started = shadowOf(export).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void allLogsAsCsv() throws Exception {
        File file = export(allExport(), R.id.csv_button);
        assertEquals("Shoot.csv", file.getName());
        String[] lines = text(file).split("\n");
        assertEquals(3, lines.length);
        assertEquals("Day, Date, " + DEFAULT_HEADER, lines[0]);
        String[] first = fields(lines[1]);
        assertEquals(Arrays.asList("3", first[1], "A001", "12B", "Wide on the pier", "", "", "5' 8'", "", "", "", ""),
                Arrays.asList(first));
        assertTrue(first[1].matches("\\d+/\\d+/\\d+"));
        assertEquals(Arrays.asList("4", first[1], "A001", "20", "Insert of the map", "", "", "2'", "", "", "", ""),
                Arrays.asList(fields(lines[2])));
    }

    @Test
    public void allLogsAsHtml() throws Exception {
        saveExports();
        EmailAllLogs export = allExport();
        File file = export(export, R.id.html_button);
        assertEquals("Shoot.html", file.getName());
        String html = text(file);
        assertTrue(html.startsWith("<center><h2>Shoot- Camera Log</h2></center>"));
        assertTrue(html.contains("<td><b>Day:</b></td><td>3</td><td><b>Location:</b></td><td>Pier</td>"));
        assertTrue(html.contains("<td><b>Day</b></td><td><b>Date</b></td><td><b>Roll</b></td><td><b>Scene</b></td>"
                + "<td><b>Description</b></td><td><b>Lens</b></td>"));
        assertTrue(html.matches("(?s).*<tr><td>3</td><td>\\d+/\\d+/\\d+</td><td>A001</td><td>12B</td>"
                + "<td>Wide on the pier</td><td></td><td></td><td>5', 8'</td>.*"));
        assertTrue(html.matches("(?s).*<tr><td>4</td><td>\\d+/\\d+/\\d+</td><td>A001</td><td>20</td>"
                + "<td>Insert of the map</td>.*"));
        assertFalse(html.contains("Circle"));
        assertFalse(html.contains("Deleted day"));
        assertCopied(file);
    }

    @Test
    public void allLogsAsPdf() throws Exception {
        saveExports();
        film = true;
        EmailAllLogs export = allExport();
        File file = export(export, R.id.pdf_button);
        assertEquals("Shoot.pdf", file.getName());
        String pdf = pdf(file);
        assertTrue(pdf, pdf.startsWith("Shoot- Camera Log"));
        String cells = pdf.replaceAll("\\s", "");
        assertTrue(pdf, cells.matches("(?s).*Day:3Location:Pier.*DayDateRollSceneDescriptionLensStopFocusLensHeight"
                + "ISOFiltersNotes3\\d+/\\d+/\\d+A00112BWideonthepier5',8'.*"));
        assertTrue(pdf, cells.matches("(?s).*Day:4Location:Pier.*4\\d+/\\d+/\\d+A00120Insertofthemap2'.*"));
        assertFalse(pdf, cells.contains("Deletedday"));
        assertTrue(pdf, pdf.contains("Operator: Loader:"));
        assertTrue(pdf, pdf.contains("//Generated by Pocket AC v" + export.getString(R.string.version)));
        // The pink day table and the grey header row.
        assertTrue(pdf.contains("1 0.89412 0.89412 rg"));
        assertTrue(pdf.contains("0.8 0.8 0.8 rg"));
        assertCopied(file);
    }
}
