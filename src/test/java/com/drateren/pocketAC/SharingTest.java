package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: sharing a camera log through the sign-in and Realtime Database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private final List<PocketAC> kept = new ArrayList<>();

    @Before
    public void tasksOnTheMainLooper() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private PocketAC kept(PocketAC activity) {
        kept.add(activity);
        return activity;
    }

    /**
     * The remote tree outlives the test: the screens are closed, so that the listeners they leave behind (a
     * production's value listener is never removed) find them gone when the next test clears the tree.
     */
    @After
    public void closeScreens() {
        for (PocketAC activity : new ArrayList<>(kept))
            close(activity);
    }

    private void close(PocketAC activity) {
        kept.remove(activity);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
    }

    /** The value at {@code path} of the remote tree, as a map for a node. */
    private static Object remote(String path) {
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

    /**
     * Goes to the background while {@code next} runs, takes the result of {@code request} when there is one, and
     * comes back, as Android does.
     */
    private static void away(Activity activity, ShadowActivity.IntentForResult request, Activity next) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        if (request != null)
            shadowOf(activity).receiveResult(request.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        idle();
    }

    /** The production list's Sign In, typed into the sign-in screen. */
    private static void signIn(PocketAC activity, String email, String name) {
        shadowOf(activity).clickMenuItem(31);
        signInOn(activity, email, name);
    }

    /** Types {@code email} and {@code name} into the sign-in screen that {@code activity} started last. */
    private static void signInOn(Activity activity, String email, String name) {
        ShadowActivity.IntentForResult request = started(activity);
        SignInActivity screen = open(SignInActivity.class, request.intent);
        ViewGroup form = (ViewGroup) screen.findViewById(android.R.id.content);
        form = (ViewGroup) form.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        away(activity, request, screen);
    }

    private static String status(Activity activity) {
        TextView status = (TextView) activity.findViewById(R.id.status);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    /** Long-presses row {@code position} of the list {@code listId} and picks context menu item {@code item}. */
    private static void longPress(Activity activity, int listId, final int position, int item) {
        final ListView list = (ListView) activity.findViewById(listId);
        shadowOf(list).populateItems();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position,
                        list.getItemIdAtPosition(position));
            }
        });
        idle();
    }

    /** The production list's Add Production, saved with {@code title} alone. */
    private static void addProduction(PocketAC activity, String title) {
        shadowOf(activity).clickMenuItem(30);
        LogNewProduction add = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.production_title_field)).setText(title);
        shadowOf(add).clickMenuItem(1);
        idle();
    }

    /** Another device: its camera log database holds nothing yet, and it has opened no invite. */
    private static void otherDevice() {
        FirebaseAuth.getInstance().signOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("PocketAC", 0).edit().remove("lastInviteId").commit();
        SQLiteDatabase db = new CameraLogDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"productions", "production_days", "shots"})
            db.delete(table, null, null);
        db.close();
    }

    private static String onlyKey(String path) {
        Map<?, ?> node = (Map<?, ?>) remote(path);
        assertEquals(1, node.size());
        return (String) node.keySet().iterator().next();
    }

    @Test
    public void signInAndOutFromTheProductionList() {
        PocketAC activity = kept(start());
        drawer(activity, 1);
        signIn(activity, "Ann@Example.com", "Ann");
        FirebaseUser ann = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> record = (Map<?, ?>) remote("users/" + ann.getUid());
        assertEquals("Ann", record.get("name"));
        assertEquals("ann@example.com", record.get("email"));
        assertEquals("Signed in as Ann", status(activity));
        assertEquals("Sign Out", shadowOf(activity).getOptionsMenu().findItem(31).getTitle().toString());

        shadowOf(activity).clickMenuItem(31);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(status(activity));
        assertEquals("Sign In", shadowOf(activity).getOptionsMenu().findItem(31).getTitle().toString());

        // A new e-mail account that the sign-in service has not verified yet is sent the e-mail and signed out.
        shadowOf(activity).clickMenuItem(31);
        ShadowActivity.IntentForResult request = started(activity);
        SignInActivity screen = open(SignInActivity.class, request.intent);
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("cy", "Cy", "cy@example.com", false));
        screen.setResult(Activity.RESULT_OK);
        away(activity, request, screen);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Email verification has been sent. Please click the link in the email", ShadowToast.getTextOfLatestToast());
        assertNull(status(activity));
    }

    /** The list {@code listId} on screen, its rows laid out. */
    private static ListView list(Activity activity, int listId) {
        idle();
        ListView list = (ListView) activity.findViewById(listId);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Taps the only day: the day's log, as the app opens it. */
    private static ActivityController<CameraLog> openDay(PocketAC activity) {
        click(list(activity, R.id.production_day_list), 0);
        ActivityController<CameraLog> log = Robolectric.buildActivity(CameraLog.class, started(activity).intent).setup();
        idle();
        return log;
    }

    /** Another member changes {@code path}: the remote tree gets {@code key} = {@code value}, a little later. */
    private static void changedByAnother(String path, String key, String value) throws InterruptedException {
        Thread.sleep(5);
        Map<String, Object> change = new HashMap<>();
        change.put(key, value);
        change.put("modified", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference(path).updateChildren(change);
        idle();
    }

    /** Taps the first production, adds Day 1 at Stage 5 and logs roll A001, scene 12 in it; back on the days. */
    private static void addDayAndShot(PocketAC activity) {
        click(list(activity, R.id.production_list), 0);
        shadowOf(activity).clickMenuItem(1);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) day.findViewById(R.id.production_day)).setText("1");
        ((EditText) day.findViewById(R.id.location_field)).setText("Stage 5");
        shadowOf(day).clickMenuItem(1);
        ActivityController<CameraLog> log = openDay(activity);
        shadowOf(log.get()).clickMenuItem(0);
        LogNewShot shot = open(LogNewShot.class, started(log.get()).intent);
        ((EditText) shot.findViewById(R.id.roll)).setText("A001");
        ((EditText) shot.findViewById(R.id.scene)).setText("12");
        shadowOf(shot).clickMenuItem(1);
        log.pause().stop().destroy();
    }

    @Test
    public void logMadeOfflineSyncsAndComesBack() throws InterruptedException {
        PocketAC activity = kept(start());
        drawer(activity, 1);
        addProduction(activity, "Dune");
        addDayAndShot(activity);

        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        String production = onlyKey("productions");
        assertEquals("Dune", remote("productions/" + production + "/title"));
        assertEquals("Ann", remote("groups/" + production + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/name"));
        String dayKey = onlyKey("days/" + production);
        assertEquals("Stage 5", remote("days/" + production + "/" + dayKey + "/location"));
        assertEquals("", remote("days/" + production + "/" + dayKey + "/modifiedUsername"));
        String shotPath = "shots/" + production + "/" + dayKey + "/" + onlyKey("shots/" + production + "/" + dayKey);
        assertEquals("12", remote(shotPath + "/scene"));

        // Ann's other device, and what the other members change, come back into its database.
        otherDevice();
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        changedByAnother("productions/" + production, "title", "Dune: Part Two");
        assertEquals("Dune: Part Two", text(list(activity, R.id.production_list), 0, R.id.production));
        click(list(activity, R.id.production_list), 0);
        longPress(activity, R.id.production_day_list, 0, 10);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) day.findViewById(R.id.location_field)).setText("Dunes");
        shadowOf(day).clickMenuItem(1);
        assertEquals("Dunes", remote("days/" + production + "/" + dayKey + "/location"));
        changedByAnother("days/" + production + "/" + dayKey, "location", "Desert");
        assertEquals("Desert", text(list(activity, R.id.production_day_list), 0, R.id.location));
        ActivityController<CameraLog> log = openDay(activity);
        changedByAnother(shotPath, "scene", "12A");
        ListView shots = list(log.get(), R.id.camera_log_listview);
        assertEquals("A001", text(shots, 0, R.id.roll));
        assertEquals("12A", text(shots, 0, R.id.scene));
    }

    @Test
    public void editsMadeOfflineWinWhenNewer() throws InterruptedException {
        PocketAC activity = kept(start());
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        addProduction(activity, "Dune");
        addDayAndShot(activity);
        String production = onlyKey("productions");
        String dayPath = "days/" + production + "/" + onlyKey("days/" + production);
        String shots = "shots/" + production + "/" + onlyKey("days/" + production);
        String shotPath = shots + "/" + onlyKey(shots);
        assertEquals("Stage 5", remote(dayPath + "/location"));
        assertEquals("A001", remote(shotPath + "/roll"));

        FirebaseAuth.getInstance().signOut();
        Thread.sleep(5);
        longPress(activity, R.id.production_day_list, 0, 10);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) day.findViewById(R.id.location_field)).setText("Desert");
        shadowOf(day).clickMenuItem(1);
        ActivityController<CameraLog> log = openDay(activity);
        list(log.get(), R.id.camera_log_listview);
        longPress(log.get(), R.id.camera_log_listview, 0, 0);
        log.pause().stop().destroy();
        drawer(activity, 1);
        longPress(activity, R.id.production_list, 0, 2);
        LogNewProduction edit = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.production_title_field)).setText("Dune: Part Two");
        shadowOf(edit).clickMenuItem(1);

        signIn(activity, "ann@example.com", "Ann");
        assertEquals("Dune: Part Two", remote("productions/" + production + "/title"));
        click(list(activity, R.id.production_list), 0);
        assertEquals("Desert", remote(dayPath + "/location"));
        openDay(activity);
        assertEquals("1", remote(shotPath + "/good"));
    }

    /** Bo, signed in on the production list of his device, accepts the invite to {@code production} that Ann sent. */
    private static void boJoins(PocketAC activity, String production) {
        otherDevice();
        drawer(activity, 1);
        signIn(activity, "bo@example.com", "Bo");
        AcceptInvite accept = open(AcceptInvite.class, new Intent(activity, AcceptInvite.class).putExtra("productionId", production)
                .putExtra("title", "Dune").putExtra("inviter", "Ann").putExtra("date", System.currentTimeMillis()));
        accept.findViewById(R.id.accept_button).performClick();
        idle();
    }

    /** The members screen of the first production, opened from the list's Users, as the user sees it. */
    private static ActivityController<CameraLogUserList> members(PocketAC activity) {
        longPress(activity, R.id.production_list, 0, 3);
        ActivityController<CameraLogUserList> users = Robolectric.buildActivity(CameraLogUserList.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        return users;
    }

    /** The names on the members screen, and their remove buttons by name. */
    private static Map<String, View> shownMembers(CameraLogUserList users) {
        idle();
        RecyclerView list = (RecyclerView) users.findViewById(R.id.user_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        Map<String, View> members = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            members.put(((TextView) row.findViewById(R.id.name)).getText().toString(), row.findViewById(R.id.remove));
        }
        return members;
    }

    @Test
    public void ownerListsAndRemovesMembers() {
        PocketAC activity = kept(start());
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        addProduction(activity, "Dune");
        String production = onlyKey("productions");
        boJoins(activity, production);
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        otherDevice();
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");

        CameraLogUserList users = members(activity).get();
        Map<String, View> shown = shownMembers(users);
        assertEquals(2, shown.size());
        assertEquals(View.GONE, shown.get("Ann").getVisibility());
        shown.get("Bo").performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, shownMembers(users).size());
        assertNull(remote("groups/" + production + "/" + bo));
        assertNull(remote("users/" + bo + "/productions"));
    }

    @Test
    public void memberLeavesAProduction() {
        PocketAC activity = kept(start());
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        addProduction(activity, "Dune");
        String production = onlyKey("productions");
        boJoins(activity, production);
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        longPress(activity, R.id.production_list, 0, 5);
        AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove yourself as a user of Dune.", shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(remote("groups/" + production + "/" + bo));
        assertEquals(Boolean.FALSE, remote("users/" + bo + "/productions/" + production));
        drawer(activity, 1);
        assertEquals(0, list(activity, R.id.production_list).getAdapter().getCount());

        otherDevice();
        drawer(activity, 1);
        signIn(activity, "ann@example.com", "Ann");
        assertEquals(1, shownMembers(members(activity).get()).size());
    }

    /** The invite screen, checked to be started once among the screens started since the last call. */
    private static AcceptInvite inviteShown() {
        Intent shown = null;
        int count = 0;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AcceptInvite.class.getName())) {
                shown = next;
                count++;
            }
        }
        assertEquals(1, count);
        return open(AcceptInvite.class, shown);
    }

    @Test
    public void declinedExpiredAndOwnInvites() {
        PocketAC owner = kept(start());
        drawer(owner, 1);
        signIn(owner, "ann@example.com", "Ann");
        addProduction(owner, "Dune");
        ActivityController<CameraLogUserList> users = members(owner);
        users.get().findViewById(R.id.add).performClick();
        CreateInvite create = open(CreateInvite.class, shadowOf(users.get()).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        Intent sms = shadowOf(create).getNextStartedActivity();
        String body = sms.getStringExtra("sms_body");
        Uri link = Uri.parse(body.substring(body.indexOf("http://")));
        assertEquals(onlyKey("firebase_invites"), link.getQueryParameter("log"));
        users.pause().stop();

        // The owner is already a member.
        kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        AcceptInvite invite = inviteShown();
        assertTrue(invite.isFinishing());
        assertEquals("Already in this production!", ShadowToast.getTextOfLatestToast());

        // Bo declines; coming back to PocketAC doesn't show the invite again.
        otherDevice();
        drawer(owner, 1);
        signIn(owner, "bo@example.com", "Bo");
        PocketAC guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        invite = inviteShown();
        assertTrue(invite.findViewById(R.id.accept_button).isEnabled());
        invite.findViewById(R.id.decline_button).performClick();
        away(guest, null, invite);
        away(guest, null, invite);
        assertNull(shadowOf(guest).getNextStartedActivity());

        // Bo closes the app; when the invite was sent eight days ago, the link has expired.
        close(guest);
        String hash = link.getQueryParameter("log");
        FirebaseDatabase.getInstance().getReference("firebase_invites/" + hash + "/" + onlyKey("firebase_invites/" + hash)
                + "/date").setValue(System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        invite = inviteShown();
        assertFalse(invite.findViewById(R.id.accept_button).isEnabled());
        assertEquals("Sorry this invite has expired. Have Ann send another invite.", ShadowToast.getTextOfLatestToast());

        // With nobody signed in, the members screen lists nobody and closes cleanly.
        FirebaseAuth.getInstance().signOut();
        ActivityController<CameraLogUserList> nobody = Robolectric.buildActivity(CameraLogUserList.class,
                new Intent().putExtra("firebaseProductionId", hash).putExtra("ownerUid", "")).setup();
        assertEquals(0, shownMembers(nobody.get()).size());
        nobody.pause().stop().destroy();
    }

    @Test
    public void inviteByEmailAndAccept() {
        PocketAC owner = kept(start());
        drawer(owner, 1);
        signIn(owner, "ann@example.com", "Ann");
        addProduction(owner, "Dune");
        String production = onlyKey("productions");
        CameraLogUserList users = members(owner).get();
        users.findViewById(R.id.add).performClick();
        CreateInvite create = open(CreateInvite.class, shadowOf(users).getNextStartedActivity());
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        share.getListView().performItemClick(null, 0, 0);
        idle();
        Intent email = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        Matcher link = Pattern.compile("http://app\\.example/invites\\?invite=[^\\s<]+").matcher(
                email.getCharSequenceExtra(Intent.EXTRA_TEXT));
        link.find();
        String hash = onlyKey("firebase_invites");
        String inviteId = onlyKey("firebase_invites/" + hash);
        assertEquals("http://app.example/invites?invite=" + inviteId + "&log=" + hash, link.group());
        assertEquals("Ann", remote("firebase_invites/" + hash + "/" + inviteId + "/inviter"));

        otherDevice();
        PocketAC guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        signInOn(guest, "bo@example.com", "Bo");
        AcceptInvite accept = inviteShown();
        assertEquals("Ann has invited you to join 'Dune'", ((TextView) accept.findViewById(R.id.invite_text)).getText().toString());
        accept.findViewById(R.id.accept_button).performClick();
        idle();
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Bo", remote("groups/" + production + "/" + bo + "/name"));
        assertEquals(Boolean.TRUE, remote("users/" + bo + "/productions/" + production));
        assertNull(remote("firebase_invites"));
        drawer(guest, 1);
        idle();
        ListView list = (ListView) guest.findViewById(R.id.production_list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dune", ((TextView) list.getChildAt(0).findViewById(R.id.production)).getText().toString());
    }
}
