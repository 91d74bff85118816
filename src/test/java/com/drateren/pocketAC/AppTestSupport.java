package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: starting PocketAC as its launcher does, the drawer and list rows a user taps, the keypad
 * results that come back as the result Intent's action, and the camera log's screens and database.
 */
final class AppTestSupport {

    /** PocketAC as openDay left it, on the production's days. */
    static PocketAC main;

    private AppTestSupport() {
    }

    /** Starts PocketAC past the first-launch consent and What's New, signed out, with an empty remote tree. */
    static PocketAC start() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PocketAC", Context.MODE_PRIVATE).edit()
                .putBoolean("shownGdpr", true)
                .putString("version", context.getString(R.string.version))
                .commit();
        return launch();
    }

    /**
     * Starts PocketAC as the launcher does, on whatever the stored settings say. Loaders and AsyncTasks run at once
     * on the main looper, so idle() delivers their rows.
     */
    static PocketAC launch() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ActivityController<PocketAC> controller = Robolectric.buildActivity(PocketAC.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's default settings (the ones Settings writes), to change before a screen opens. */
    static SharedPreferences.Editor preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Taps row {@code position} of the navigation drawer. */
    static void drawer(PocketAC activity, int position) {
        click(PocketAC.mDrawerList, position);
    }

    /** Taps row {@code position} of a list on screen. */
    static void click(ListView list, int position) {
        shadowOf(list).populateItems();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Drawer "Tools", then row {@code row} of the Tools list; returns the fragment shown. */
    static Fragment tool(PocketAC activity, int row) {
        drawer(activity, 0);
        click((ListView) activity.findViewById(R.id.calclist), row);
        return shown(activity);
    }

    /** The fragment in PocketAC's pane. */
    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.left_fragment);
    }

    /** The action bar's title. */
    static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The text of view {@code id} on {@code activity}'s screen. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of view {@code id} in row {@code position} of a list on screen. */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Types {@code text} into the field {@code id}. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of {@code dialog}. */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers Yes on the dialog shown last; returns the message it asked. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = message(dialog);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        return message;
    }

    /** Picks item {@code item} of the list dialog shown last. */
    static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** The activity that {@code from} started last; fails if there is none. */
    static ShadowActivity.IntentForResult started(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started", next);
        return next;
    }

    /**
     * Hands {@code value} back to {@code from} the way the keypads do: as the result Intent's action, with
     * {@code from} paused and resumed around it as Android does.
     */
    static void keypad(Activity from, ShadowActivity.IntentForResult request, String value) {
        back(from, request.intent, Activity.RESULT_OK, new Intent(value));
    }

    /** Taps view {@code id} of {@code activity}'s screen, then its fragment's keypad with {@code value}. */
    static void enter(Activity activity, int id, String value) {
        activity.findViewById(id).performClick();
        idle();
        keypad(activity, started(activity), value);
    }

    /** Taps view {@code id}, checks that {@code keypad} opens, and hands {@code value} back from it. */
    static void enter(Activity activity, int id, Class<?> keypad, String value) {
        enter(activity, activity.findViewById(id), keypad, new Intent(value));
    }

    /** Taps {@code view} of {@code activity}, checks that {@code keypad} opens, and hands back {@code result}. */
    static void enter(Activity activity, View view, Class<?> keypad, Intent result) {
        view.performClick();
        idle();
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(keypad.getName(), request.intent.getComponent().getClassName());
        back(activity, request.intent, Activity.RESULT_OK, result);
    }

    /** Builds {@code cls} with {@code intent} as the app starts it, and returns the created activity. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity that {@code intent} names, as the app starts it. */
    static Activity open(Intent intent) {
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps {@code id} of {@code activity}, checks that it starts {@code cls}, and opens that screen. */
    static <T extends Activity> T picker(Activity activity, int id, Class<T> cls) {
        activity.findViewById(id).performClick();
        idle();
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return open(cls, request.intent);
    }

    /**
     * Taps {@code id}, picks row {@code row} of the list screen {@code cls} that it opens, and comes back: with the
     * screen's result when it was started for one, else to read the choice on resuming. Returns the screen's list.
     */
    static ListView pick(Activity activity, int id, Class<? extends Activity> cls, int row) {
        activity.findViewById(id).performClick();
        idle();
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        Activity screen = open(cls, request.intent);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        click(list, row);
        if (request.requestCode >= 0) {
            handBack(activity, screen);
        } else {
            resume(activity);
        }
        return list;
    }

    /** Picks {@code child} of {@code group} on the format list {@code list} and hands the choice back. */
    static void pick(Activity activity, Activity list, int group, int child) {
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        rows.expandGroup(group);
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        handBack(activity, list);
    }

    /** Taps Done on {@code screen} and hands its result back to {@code to}. */
    static void done(Activity to, Activity screen) {
        screen.findViewById(R.id.done).performClick();
        handBack(to, screen);
    }

    /** Hands the result that {@code screen} closed with back to {@code to}, which started it, as Android does. */
    static void handBack(Activity to, Activity screen) {
        back(to, screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Back in {@code activity} from a screen it started: paused, then resumed, for screens that refresh in onResume. */
    static void resume(Activity activity) {
        back(activity, null, Activity.RESULT_CANCELED, null);
    }

    /** {@code activity} pauses, takes the result for {@code request} when there is one, and resumes. */
    private static void back(Activity activity, Intent request, int resultCode, Intent result) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        if (request != null) {
            shadowOf(activity).receiveResult(request, resultCode, result);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }

    /** Closes {@code activity} as Android does when it is left for good, so that it saves what it keeps. */
    static void destroy(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
    }

    /** Drawer "Settings": the Prefs screen that PocketAC starts. */
    static Prefs settings(PocketAC activity) {
        drawer(activity, 9);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), intent.getComponent().getClassName());
        return open(Prefs.class, intent);
    }

    /** Taps the settings row {@code key}; returns the screen it starts, or null. */
    static Intent setting(Prefs prefs, String key) {
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (list.getAdapter().getItem(row) == fragment.findPreference(key)) {
                click(list, row);
                return shadowOf(prefs).getNextStartedActivity();
            }
        }
        throw new AssertionError(key + " is not on the settings screen");
    }

    /** The list {@code listId} on screen, checked to hold {@code rows} rows. */
    static ListView rows(Activity activity, int listId, int rows) {
        idle();
        ListView list = (ListView) activity.findViewById(listId);
        assertEquals(rows, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        return list;
    }

    /** Long-presses row {@code position} of {@code list} and picks context menu item {@code item}. */
    static void longPress(Activity activity, final ListView list, final int position, int item) {
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position,
                        list.getItemIdAtPosition(position));
            }
        });
        idle();
    }

    /** The first row a query on {@code uri} gives, as column values; null when there is none. */
    static ContentValues row(Context context, Uri uri, String selection) {
        return row(context, uri, selection, "_id ASC", 0);
    }

    /** The day's visible shot at {@code position} in row order, as column values. */
    static ContentValues shot(Context context, int position) {
        return row(context, ProductionContentProvider.CONTENT_URI_3, "visible = 1", "row ASC, _id ASC", position);
    }

    private static ContentValues row(Context context, Uri uri, String selection, String order, int position) {
        Cursor c = context.getContentResolver().query(uri, null, selection, null, order);
        ContentValues values = null;
        if (c.moveToPosition(position)) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
        }
        c.close();
        return values;
    }

    /** How many visible shot rows the database holds. */
    static int count(Context context) {
        Cursor c = context.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, null, "visible = 1",
                null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** The values of {@code columns} in {@code row}, joined by "|". */
    static String columns(ContentValues row, String... columns) {
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.getAsString(columns[i]);
        }
        return String.join("|", values);
    }

    /** The value at {@code path} of the remote tree, as a map for a node. */
    static Object remote(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Opens Camera Log, taps Add Production and saves {@code title} alone; returns the list. */
    static ListView addProduction(PocketAC activity, String title, int rowsAfter) {
        drawer(activity, 1);
        shadowOf(activity).clickMenuItem(30);
        LogNewProduction add = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        type(add, R.id.production_title_field, title);
        shadowOf(add).clickMenuItem(1);
        return rows(activity, R.id.production_list, rowsAfter);
    }

    /** Add Production Day: Day {@code number} at {@code location}, on {@code date} (year, month, day) if given. */
    static void addDay(PocketAC activity, String number, String location, int... date) {
        shadowOf(activity).clickMenuItem(1);
        LogNewProductionDay add = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        if (date.length == 3) {
            ((DatePicker) add.findViewById(R.id.datePicker)).updateDate(date[0], date[1] - 1, date[2]);
        }
        type(add, R.id.production_day, number);
        type(add, R.id.location_field, location);
        shadowOf(add).clickMenuItem(1);
    }

    /**
     * PocketAC, drawer "Camera Log", a new production with {@code cams} cameras and the column flags
     * {@code columns} (film or digital, camera report mode on or off), a new Day 1, and a tap on it:
     * the day's log as the app opens it.
     */
    static ActivityController<CameraLog> openDay(int cams, String columns, boolean film, boolean report) {
        return openDay(null, cams, columns, film, report);
    }

    /** As above, with {@code user} signed in first when there is one. */
    static ActivityController<CameraLog> openDay(FirebaseUser user, int cams, String columns, boolean film, boolean report) {
        PocketAC activity = main = start();
        if (user != null) {
            FirebaseAuth.getInstance().updateCurrentUser(user);
        }
        drawer(activity, 1);
        shadowOf(activity).clickMenuItem(30);
        LogNewProduction production = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        type(production, R.id.production_title_field, "Dune");
        type(production, R.id.director_field, "Denis Villeneuve");
        type(production, R.id.dp_field, "Greig Fraser");
        ((Spinner) production.findViewById(R.id.num_cam)).setSelection(cams - 1);
        production.findViewById(film ? R.id.radioFilm : R.id.radioDigital).performClick();
        ((CheckBox) production.findViewById(R.id.camera_report_mode)).setChecked(report);
        enter(production, R.id.columns_button, columns);
        shadowOf(production).clickMenuItem(1);
        click(rows(activity, R.id.production_list, 1), 0);
        return openDay("1", 0);
    }

    /** Adds Day {@code number} to the production on screen and opens the day in row {@code row}. */
    static ActivityController<CameraLog> openDay(String number, int row) {
        addDay(main, number, "");
        return openLog(main, Integer.parseInt(number), row);
    }

    /** Taps row {@code row} of the {@code days} days on screen: that day's log, as the app opens it. */
    static ActivityController<CameraLog> openLog(PocketAC activity, int days, int row) {
        click(rows(activity, R.id.production_day_list, days), row);
        ActivityController<CameraLog> log = Robolectric.buildActivity(CameraLog.class, started(activity).intent).setup();
        idle();
        return log;
    }

    /** Filter by camera: dialog row {@code position} (0 no filter, 1 A Cam, ...). */
    static void filter(Activity log, int position) {
        shadowOf(log).clickMenuItem(3);
        pick(position);
    }

    /** Add Shot on the log; LogNewShot as the app starts it, with roll and scene typed. */
    static LogNewShot addShot(ActivityController<CameraLog> log, String roll, String scene) {
        shadowOf(log.get()).clickMenuItem(0);
        LogNewShot shot = open(LogNewShot.class, started(log.get()).intent);
        type(shot, R.id.roll, roll);
        type(shot, R.id.scene, scene);
        return shot;
    }

    /** Saves the shot and hands its result back to the log. */
    static void save(ActivityController<CameraLog> log, Activity shot) {
        shadowOf(shot).clickMenuItem(1);
        handBack(log.get(), shot);
    }

    /** Logs a shot with roll, scene and the footage or clip typed on its keypad. */
    static void shotWith(ActivityController<CameraLog> log, String roll, String scene, String footage) {
        LogNewShot shot = addShot(log, roll, scene);
        enter(shot, R.id.footage, TakeKeypad.class, footage);
        save(log, shot);
    }

    /** The log's rows on screen, checked to be {@code count}. */
    static ListView shots(Activity log, int count) {
        return rows(log, R.id.camera_log_listview, count);
    }
}
