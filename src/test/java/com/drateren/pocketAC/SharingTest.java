/*
 * Exercises sign-in, syncing the local camera log with the remote tree, membership and invites.
 * Every test starts from a PocketAC activity kept for teardown. Another device is simulated by
 * signing out, clearing the last invite id and emptying the three local log tables, while the
 * remote tree keeps its data. Asserts read remote paths under productions, days, shots, groups,
 * users and firebase_invites, keyed by the node keys that onlyKey finds. changedByAnother sleeps
 * briefly so that a remote change carries a later modified time than the local edits before it.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.drateren.pocketAC.AppTestSupport.addDay;
import static com.drateren.pocketAC.AppTestSupport.addProduction;
import static com.drateren.pocketAC.AppTestSupport.addShot;
import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.confirm;
import static com.drateren.pocketAC.AppTestSupport.destroy;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.handBack;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.longPress;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.openLog;
import static com.drateren.pocketAC.AppTestSupport.remote;
import static com.drateren.pocketAC.AppTestSupport.resume;
import static com.drateren.pocketAC.AppTestSupport.rows;
import static com.drateren.pocketAC.AppTestSupport.shots;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a camera log through the sign-in and Realtime Database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Activities to destroy after the test, in the order they were kept.
     */
    private final List<PocketAC> kept = new ArrayList<>();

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
        // The loop runs over a copy because close() removes entries from kept.
        for (PocketAC activity : new ArrayList<>(kept))
            close(activity);
    }

    private void close(PocketAC activity) {
        // Removing the activity first means the teardown will not destroy, a second time, a screen
        // that a test already closed.
        kept.remove(activity);
        destroy(activity);
    }

    /** Drawer "Camera Log", then the production list's Sign In, typed into the sign-in screen. */
    private static void signIn(PocketAC activity, String email, String name) {
        drawer(activity, 1);
        // Menu item 31 reads Sign In while signed out and Sign Out while signed in, as the first
        // test checks.
        shadowOf(activity).clickMenuItem(31);
        signInOn(activity, email, name);
    }

    /** Types {@code email} and {@code name} into the sign-in screen that {@code activity} started last. */
    private static void signInOn(Activity activity, String email, String name) {
        // The form is the first child of the content view. Its children are read by position:
        // e-mail, name, then the submit control.
        SignInActivity screen = open(SignInActivity.class, started(activity).intent);
        ViewGroup form = (ViewGroup) screen.findViewById(android.R.id.content);
        form = (ViewGroup) form.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        // Hands the sign-in result back to the activity that started the screen.
        handBack(activity, screen);
    }

    private static String status(Activity activity) {
        TextView status = (TextView) activity.findViewById(R.id.status);
        // Returns null while the status view is hidden, so tests can assert that nobody is shown
        // as signed in.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    /** Another device: its camera log database holds nothing yet, and it has opened no invite. */
    private static void otherDevice() {
        FirebaseAuth.getInstance().signOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("PocketAC", 0).edit().remove("lastInviteId").commit();
        // The helper is built on the application context. Deleting every row of the three tables
        // leaves the remote tree untouched.
        SQLiteDatabase db = new CameraLogDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"productions", "production_days", "shots"})
            db.delete(table, null, null);
        db.close();
    }

    /** Ann signs in on the production list and adds "Dune"; its key in the remote tree. */
    private static String annAddsDune(PocketAC activity) {
        signIn(activity, "ann@example.com", "Ann");
        addProduction(activity, "Dune", 1);
        // Dune must be the only child under productions, which holds only while the remote tree
        // has no other production.
        return onlyKey("productions");
    }

    private static String onlyKey(String path) {
        // Fails unless the node has exactly one child, then returns that child's key.
        Map<?, ?> node = (Map<?, ?>) remote(path);
        assertEquals(1, node.size());
        return (String) node.keySet().iterator().next();
    }

    @Test
    public void signInAndOutFromTheProductionList() {
        PocketAC activity = kept(start());
        // A name is asked for, as the e-mail is: without one nobody is signed in.
        signIn(activity, "ann@example.com", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The mixed-case e-mail is stored lowercased in the user record, as the asserts below
        // show.
        signIn(activity, "Ann@Example.com", "Ann");
        FirebaseUser ann = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> record = (Map<?, ?>) remote("users/" + ann.getUid());
        assertEquals("Ann", record.get("name"));
        assertEquals("ann@example.com", record.get("email"));
        assertEquals("Signed in as Ann", status(activity));
        assertEquals("Sign Out", shadowOf(activity).getOptionsMenu().findItem(31).getTitle().toString());

        shadowOf(activity).clickMenuItem(31);
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(status(activity));
        assertEquals("Sign In", shadowOf(activity).getOptionsMenu().findItem(31).getTitle().toString());

        // A new e-mail account that the sign-in service has not verified yet is sent the e-mail and signed out.
        shadowOf(activity).clickMenuItem(31);
        SignInActivity screen = open(SignInActivity.class, started(activity).intent);
        // The current user is swapped for an unverified one before the screen returns OK, so the
        // result handling sees an unverified account.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("cy", "Cy", "cy@example.com", false));
        screen.setResult(Activity.RESULT_OK);
        handBack(activity, screen);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Email verification has been sent. Please click the link in the email", ShadowToast.getTextOfLatestToast());
        assertNull(status(activity));
    }

    /** Another member changes {@code path}: the remote tree gets {@code key} = {@code value}, a little later. */
    private static void changedByAnother(String path, String key, String value) throws InterruptedException {
        // The 5 ms pause makes the server timestamp later than any local modified time written
        // just before it.
        Thread.sleep(5);
        Map<String, Object> change = new HashMap<>();
        change.put(key, value);
        change.put("modified", ServerValue.TIMESTAMP);
        // updateChildren writes only the given key and modified; the node's other children keep
        // their values.
        FirebaseDatabase.getInstance().getReference(path).updateChildren(change);
        // Idling lets the app's listeners apply the change before the caller asserts.
        idle();
    }

    /** Taps the first production, adds Day 1 at Stage 5 and logs roll A001, scene 12 in it; back on the days. */
    private static void addDayAndShot(PocketAC activity) {
        // Expects exactly one production in the list and taps it; openLog then opens the new day's
        // log.
        click(rows(activity, R.id.production_list, 1), 0);
        addDay(activity, "1", "Stage 5");
        ActivityController<CameraLog> log = openLog(activity, 1, 0);
        // Menu item 1 on the new-shot screen saves the shot.
        shadowOf(addShot(log, "A001", "12")).clickMenuItem(1);
        // The log is paused, stopped and destroyed so that it is closed before the days screen is
        // used again.
        log.pause().stop().destroy();
    }

    @Test
    public void logMadeOfflineSyncsAndComesBack() throws InterruptedException {
        // The production, day and shot all exist before sign-in, so signing in has to upload them.
        PocketAC activity = kept(start());
        addProduction(activity, "Dune", 1);
        addDayAndShot(activity);

        signIn(activity, "ann@example.com", "Ann");
        String production = onlyKey("productions");
        assertEquals("Dune", remote("productions/" + production + "/title"));
        assertEquals("Ann", remote("groups/" + production + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/name"));
        String dayKey = onlyKey("days/" + production);
        assertEquals("Stage 5", remote("days/" + production + "/" + dayKey + "/location"));
        // A day made while signed out has an empty modifiedUsername.
        assertEquals("", remote("days/" + production + "/" + dayKey + "/modifiedUsername"));
        String shotPath = "shots/" + production + "/" + dayKey + "/" + onlyKey("shots/" + production + "/" + dayKey);
        assertEquals("12", remote(shotPath + "/scene"));

        // Ann's other device, and what the other members change, come back into its database.
        otherDevice();
        signIn(activity, "ann@example.com", "Ann");
        changedByAnother("productions/" + production, "title", "Dune: Part Two");
        // The remote title change reaches the list row without the list being reopened.
        assertEquals("Dune: Part Two", text(rows(activity, R.id.production_list, 1), 0, R.id.production));
        click(rows(activity, R.id.production_list, 1), 0);
        // Long-press position 10 on a day opens its edit form.
        longPress(activity, rows(activity, R.id.production_day_list, 1), 0, 10);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        type(day, R.id.location_field, "Dunes");
        shadowOf(day).clickMenuItem(1);
        // A saved local edit is written to the remote day node.
        assertEquals("Dunes", remote("days/" + production + "/" + dayKey + "/location"));
        changedByAnother("days/" + production + "/" + dayKey, "location", "Desert");
        assertEquals("Desert", text(rows(activity, R.id.production_day_list, 1), 0, R.id.location));
        ActivityController<CameraLog> log = openLog(activity, 1, 0);
        changedByAnother(shotPath, "scene", "12A");
        // The roll comes from the download and the scene from the later remote change.
        ListView shots = shots(log.get(), 1);
        assertEquals("A001", text(shots, 0, R.id.roll));
        assertEquals("12A", text(shots, 0, R.id.scene));
    }

    @Test
    public void editsMadeOfflineWinWhenNewer() throws InterruptedException {
        PocketAC activity = kept(start());
        String production = annAddsDune(activity);
        addDayAndShot(activity);
        String dayPath = "days/" + production + "/" + onlyKey("days/" + production);
        String shots = "shots/" + production + "/" + onlyKey("days/" + production);
        String shotPath = shots + "/" + onlyKey(shots);
        assertEquals("Stage 5", remote(dayPath + "/location"));
        assertEquals("A001", remote(shotPath + "/roll"));

        // While signed out, edits reach only the local database. The sleep makes their modified
        // times later than the uploaded ones.
        FirebaseAuth.getInstance().signOut();
        Thread.sleep(5);
        longPress(activity, rows(activity, R.id.production_day_list, 1), 0, 10);
        LogNewProductionDay day = open(LogNewProductionDay.class, shadowOf(activity).getNextStartedActivity());
        type(day, R.id.location_field, "Desert");
        shadowOf(day).clickMenuItem(1);
        ActivityController<CameraLog> log = openLog(activity, 1, 0);
        // Long-press position 0 on a shot marks it; after sync the remote good field reads 1.
        longPress(log.get(), shots(log.get(), 1), 0, 0);
        log.pause().stop().destroy();
        drawer(activity, 1);
        longPress(activity, rows(activity, R.id.production_list, 1), 0, 2);
        LogNewProduction edit = open(LogNewProduction.class, shadowOf(activity).getNextStartedActivity());
        type(edit, R.id.production_title_field, "Dune: Part Two");
        shadowOf(edit).clickMenuItem(1);

        // Each remote value is checked once its level has been opened: the production after
        // sign-in, the day after tapping the production, and the shot after opening the log.
        signIn(activity, "ann@example.com", "Ann");
        assertEquals("Dune: Part Two", remote("productions/" + production + "/title"));
        click(rows(activity, R.id.production_list, 1), 0);
        assertEquals("Desert", remote(dayPath + "/location"));
        openLog(activity, 1, 0);
        assertEquals("1", remote(shotPath + "/good"));
    }

    /** Bo, signed in on the production list of his device, accepts the invite to {@code production} that Ann sent. */
    private static void boJoins(PocketAC activity, String production) {
        otherDevice();
        signIn(activity, "bo@example.com", "Bo");
        // The invite screen takes the production id, title, inviter and date as extras. Using the
        // current time keeps the invite from counting as expired.
        AcceptInvite accept = open(AcceptInvite.class, new Intent(activity, AcceptInvite.class).putExtra("productionId", production)
                .putExtra("title", "Dune").putExtra("inviter", "Ann").putExtra("date", System.currentTimeMillis()));
        accept.findViewById(R.id.accept_button).performClick();
        idle();
    }

    /** The members screen of the first production, opened from the list's Users, as the user sees it. */
    private static ActivityController<CameraLogUserList> members(PocketAC activity) {
        longPress(activity, rows(activity, R.id.production_list, 1), 0, 3);
        // The members screen is built through a controller with setup(), so callers can pause and
        // stop it later.
        ActivityController<CameraLogUserList> users = Robolectric.buildActivity(CameraLogUserList.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        return users;
    }

    /** The names on the members screen, and their remove buttons by name. */
    private static Map<String, View> shownMembers(CameraLogUserList users) {
        idle();
        RecyclerView list = (RecyclerView) users.findViewById(R.id.user_list);
        // The RecyclerView is measured and laid out at 480 by 800 so that its rows exist as
        // children that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        Map<String, View> members = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Entries are keyed by name, so two members with the same name would collapse into one
            // entry.
            members.put(((TextView) row.findViewById(R.id.name)).getText().toString(), row.findViewById(R.id.remove));
        }
        return members;
    }

    @Test
    public void ownerListsAndRemovesMembers() {
        PocketAC activity = kept(start());
        String production = annAddsDune(activity);
        boJoins(activity, production);
        // Bo is still signed in after boJoins, so this is his uid.
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        otherDevice();
        signIn(activity, "ann@example.com", "Ann");

        CameraLogUserList users = members(activity).get();
        Map<String, View> shown = shownMembers(users);
        assertEquals(2, shown.size());
        // The owner's own remove button is hidden.
        assertEquals(View.GONE, shown.get("Ann").getVisibility());
        shown.get("Bo").performClick();
        confirm();
        assertEquals(1, shownMembers(users).size());
        // Removing Bo clears both his group entry and his user record's productions.
        assertNull(remote("groups/" + production + "/" + bo));
        assertNull(remote("users/" + bo + "/productions"));
    }

    @Test
    public void memberLeavesAProduction() {
        PocketAC activity = kept(start());
        String production = annAddsDune(activity);
        boJoins(activity, production);
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        longPress(activity, rows(activity, R.id.production_list, 1), 0, 5);
        // For a member, position 5 removes the member from the production. The user's production
        // entry is then set to false rather than removed.
        assertEquals("Remove yourself as a user of Dune.", confirm());
        assertNull(remote("groups/" + production + "/" + bo));
        assertEquals(Boolean.FALSE, remote("users/" + bo + "/productions/" + production));
        drawer(activity, 1);
        // The production disappears from Bo's list.
        rows(activity, R.id.production_list, 0);

        otherDevice();
        signIn(activity, "ann@example.com", "Ann");
        // Ann's members screen now lists only her.
        assertEquals(1, shownMembers(members(activity).get()).size());
    }

    /** The invite screen, checked to be started once among the screens started since the last call. */
    private static AcceptInvite inviteShown() {
        Intent shown = null;
        int count = 0;
        // Drains every activity start recorded on the application since the last drain, counting
        // only starts of AcceptInvite.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AcceptInvite.class.getName())) {
                shown = next;
                count++;
            }
        }
        // Requiring exactly one start catches the invite screen being opened twice.
        assertEquals(1, count);
        return open(AcceptInvite.class, shown);
    }

    @Test
    public void declinedExpiredAndOwnInvites() {
        PocketAC owner = kept(start());
        annAddsDune(owner);
        ActivityController<CameraLogUserList> users = members(owner);
        users.get().findViewById(R.id.add).performClick();
        CreateInvite create = open(CreateInvite.class, shadowOf(users.get()).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        Intent sms = shadowOf(create).getNextStartedActivity();
        String body = sms.getStringExtra("sms_body");
        Uri link = Uri.parse(body.substring(body.indexOf("http://")));
        assertEquals(onlyKey("firebase_invites"), link.getQueryParameter("log"));
        // The members screen is paused and stopped before the link is opened.
        users.pause().stop();

        // The owner is already a member.
        kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        AcceptInvite invite = inviteShown();
        assertTrue(invite.isFinishing());
        assertEquals("Already in this production!", ShadowToast.getTextOfLatestToast());

        // Bo declines; coming back to PocketAC doesn't show the invite again.
        otherDevice();
        signIn(owner, "bo@example.com", "Bo");
        PocketAC guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        invite = inviteShown();
        assertTrue(invite.findViewById(R.id.accept_button).isEnabled());
        invite.findViewById(R.id.decline_button).performClick();
        // Two resumes check that the declined invite is not offered again on later returns either.
        resume(guest);
        resume(guest);
        assertNull(shadowOf(guest).getNextStartedActivity());

        // Bo closes the app; when the invite was sent eight days ago, the link has expired.
        close(guest);
        String hash = link.getQueryParameter("log");
        // Backdating the invite's date by eight days puts it past its expiry.
        FirebaseDatabase.getInstance().getReference("firebase_invites/" + hash + "/" + onlyKey("firebase_invites/" + hash)
                + "/date").setValue(System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, link)));
        invite = inviteShown();
        assertFalse(invite.findViewById(R.id.accept_button).isEnabled());
        assertEquals("Sorry this invite has expired. Have Ann send another invite.", ShadowToast.getTextOfLatestToast());

        // With nobody signed in, the members screen lists nobody and closes cleanly.
        FirebaseAuth.getInstance().signOut();
        // With an empty ownerUid and nobody signed in, the screen must show no rows.
        ActivityController<CameraLogUserList> nobody = Robolectric.buildActivity(CameraLogUserList.class,
                new Intent().putExtra("firebaseProductionId", hash).putExtra("ownerUid", "")).setup();
        assertEquals(0, shownMembers(nobody.get()).size());
        nobody.pause().stop().destroy();
    }

    @Test
    public void inviteByEmailAndAccept() {
        PocketAC owner = kept(start());
        String production = annAddsDune(owner);
        CameraLogUserList users = members(owner).get();
        users.findViewById(R.id.add).performClick();
        CreateInvite create = open(CreateInvite.class, shadowOf(users).getNextStartedActivity());
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        share.getListView().performItemClick(null, 0, 0);
        idle();
        Intent email = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The pattern stops the link at whitespace or the start of a tag in the e-mail body.
        Matcher link = Pattern.compile("http://app\\.example/invites\\?invite=[^\\s<]+").matcher(
                email.getCharSequenceExtra(Intent.EXTRA_TEXT));
        link.find();
        String hash = onlyKey("firebase_invites");
        String inviteId = onlyKey("firebase_invites/" + hash);
        // The link carries the invite id and the hash as its invite and log query parameters.
        assertEquals("http://app.example/invites?invite=" + inviteId + "&log=" + hash, link.group());
        assertEquals("Ann", remote("firebase_invites/" + hash + "/" + inviteId + "/inviter"));

        otherDevice();
        PocketAC guest = kept(open(PocketAC.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))));
        // Opening the link with nobody signed in asks for confirmation first; the invite screen
        // shows after sign-in.
        confirm();
        signInOn(guest, "bo@example.com", "Bo");
        AcceptInvite accept = inviteShown();
        assertEquals("Ann has invited you to join 'Dune'", text(accept, R.id.invite_text));
        accept.findViewById(R.id.accept_button).performClick();
        idle();
        String bo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Bo", remote("groups/" + production + "/" + bo + "/name"));
        assertEquals(Boolean.TRUE, remote("users/" + bo + "/productions/" + production));
        // Accepting removes the whole firebase_invites node, since it held only this invite.
        assertNull(remote("firebase_invites"));
        drawer(guest, 1);
        // Dune now shows in Bo's production list.
        assertEquals("Dune", text(rows(guest, R.id.production_list, 1), 0, R.id.production));
    }
}
