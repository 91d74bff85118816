package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: starting PocketAC as its launcher does, the drawer and list rows a user taps, and the
 * keypad results that come back as the result Intent's action.
 */
final class AppTestSupport {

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

    /** Starts PocketAC as the launcher does, on whatever the stored settings say. */
    static PocketAC launch() {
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

    /** The activity that {@code from} started last for a result; fails if there is none. */
    static ShadowActivity.IntentForResult started(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", next);
        return next;
    }

    /** Hands {@code value} back to {@code from} the way the keypads do: as the result Intent's action. */
    static void keypad(Activity from, ShadowActivity.IntentForResult request, String value) {
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent(value));
        idle();
    }

    /** Taps view {@code id} of {@code activity}'s screen, then its fragment's keypad with {@code value}. */
    static void enter(Activity activity, int id, String value) {
        activity.findViewById(id).performClick();
        idle();
        keypad(activity, started(activity), value);
    }

    /** Builds {@code cls} with {@code intent} as the app starts it, and returns the created activity. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }
}
