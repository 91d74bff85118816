/*
 * Lists the productions stored through the content provider (rows with visible = 1) and keeps them
 * in step with a Firebase Realtime Database for the signed-in user. A CursorLoader feeds a
 * SimpleCursorAdapter. Tapping a row copies its fields into the "Productions" preferences and
 * opens ProductionDaysFragment, and a long press offers details, edit, users, email and delete. In
 * onResume, for a signed-in user, a child listener on the user's "productions" access map attaches
 * one value listener per accessible production, which inserts or reconciles the local row by
 * modified time, and SyncOfflineTask pushes local productions, days and shots that have no
 * Firebase id yet. onPause removes all of these listeners, including the auth state listener added
 * in onResume, and the local is_owner column decides edit rights and what a delete does remotely.
 */
package com.drateren.pocketAC;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own loader callback and list click handler, so CursorLoader results and row taps
 * come straight back into this class. The list and menus work with the local _id, while remote
 * work is keyed by the Firebase production id kept in each row's firebase_id column.
 */
public class ProductionListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Id handed to initLoader; the LoaderManager uses the same id to find this loader again when
     * the fragment is recreated.
     */
    private static final int PRODUCTION_LIST_LOADER = 1;
    /**
     * Built in onCreate with no cursor; onLoadFinished and onLoaderReset swap cursors into it, and
     * onCreateView attaches it to the list.
     */
    private SimpleCursorAdapter adapter;
    private ListView productionListView;
    /**
     * The "Productions" preferences: onItemClick writes the chosen row's fields here under keys
     * such as pName and pId, and onPause clears the firstRun flag here.
     */
    private SharedPreferences settings;
    /**
     * The "PocketAC" preferences, read for isLight (row layout and icons), isTablet (two-pane
     * behaviour) and isLargeTablet (action bar title).
     */
    private SharedPreferences gSettings;
    /**
     * Static, so it can be read without a reference to this fragment. onResume resets it to false,
     * and the Edit context item sets it to true just before opening LogNewProduction with an
     * editRow extra.
     */
    public static boolean editMode;
    /**
     * Points at the "productions" node; assigned in attachDatabaseListener and used to add and
     * remove the per-production value listeners.
     */
    private DatabaseReference productionDatabaseReference;
    /**
     * Points at users/<uid>/productions, whose children map each Firebase production id to true
     * while the user has access and to false once access is withdrawn.
     */
    private DatabaseReference userDatabaseReference;
    private FirebaseAuth.AuthStateListener authStateListener;
    private TextView statusText;
    /**
     * Static connection flag set by the .info/connected listener; it starts as true and changes
     * only once that listener reports.
     */
    public static boolean isConnected = true;
    private boolean first = true;
    private FirebaseAuth firebaseAuth;
    /**
     * Request code for the FirebaseUI sign-in activity, matched in onActivityResult. It shares its
     * value with the loader id, but the two belong to unrelated APIs.
     */
    private static final int RC_SIGN_IN = 1;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Null means not attached. attachDatabaseListener registers a new listener only while this is
     * null, and detachDatabaseListeners sets it back to null, so each resume and pause pair adds
     * and removes at most one.
     */
    private ChildEventListener childEventListener;
    /**
     * Assigned in attachConnectionListener and cleared with its listener in
     * detachDatabaseListeners; a null listener field means nothing is attached.
     */
    private DatabaseReference connectionRef;
    private ValueEventListener connectionEventListener;
    /**
     * Maps a Firebase production key to the ValueEventListener attached on productions/<key>. One
     * listener can then be dropped when its access entry changes, all of them can be dropped in
     * onPause, and a key never collects a second listener when its access entry fires again.
     */
    private final Map<String, ValueEventListener> productionValueListeners = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Mode 0 is Context.MODE_PRIVATE. These preferences are read before the adapter is built
        // because the light flag chooses the row layout.
        gSettings = getActivity().getSharedPreferences("PocketAC", 0);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Cursor columns paired by index with the view ids below: title goes to R.id.production,
        // camera to R.id.camera, and so on. Each name must also appear in the projection from
        // onCreateLoader, or the adapter cannot find the column.
        String[] from = {"title", "camera", "aspect", "director", "dp"};

        int[] to = {R.id.production, R.id.camera, R.id.aspect, R.id.director, R.id.dp};

        // Reuses the loader with this id if one exists, otherwise calls onCreateLoader; its
        // results reach the adapter through onLoadFinished.
        getLoaderManager().initLoader(PRODUCTION_LIST_LOADER, null, this);

        // Both row layouts are bound with the same from and to arrays. The null cursor stays until
        // the loader delivers, and flag 0 leaves cursor updates to the loader.
        if (gSettings.getBoolean("isLight", false)) {
            adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.production_row_light, null, from, to, 0);
        } else {
            adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.production_row, null, from, to, 0);
        }

        settings = getActivity().getSharedPreferences("Productions", 0);

        firebaseAuth = FirebaseAuth.getInstance();

        // Registered in onResume and removed in onPause through detachDatabaseListeners. A
        // signed-in user whose email is not verified gets a verification email and is signed out
        // at once, so only the verified branch shows the signed-in name here.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in

                    if (user.isEmailVerified()) {
                        // statusText comes from onCreateView, and this listener is added only in
                        // onResume, so the view exists by the time it runs.
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Signed in as " + user.getDisplayName());
                    } else {
                        //verify email
                        user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Sent on each auth callback that sees an unverified user; the
                                // toast appears only when the send succeeds, and a failure passes
                                // silently.
                                if (task.isSuccessful()) {
                                    Toast.makeText(getActivity(), "Email verification has been sent. Please click the link in the email", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // user not verified
                        FirebaseAuth.getInstance().signOut();
                        // The signOut above causes another auth callback with no user, which takes
                        // the signed-out branch below and hides the status line again.
                        statusText.setVisibility(View.GONE);
                        statusText.setText("Signed out");
                    }

                } else {
                    // User is signed out
                    statusText.setVisibility(View.GONE);
                    statusText.setText("Signed out");
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assumes the host is an AppCompatActivity. On a large tablet the title is left alone;
        // otherwise the action bar and the static PocketAC.mTitle get the same text so they stay
        // in step.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (!gSettings.getBoolean("isLargeTablet", false)) {
                PocketAC.mTitle = "Camera Log";
                actionBar.setTitle("Camera Log");
            }
        }

        // Passing false keeps the inflater from attaching the view; the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.productions, container, false);
        // Get ListView object from xml
        productionListView = (ListView) view.findViewById(R.id.production_list);

        // Shared with the auth state listener and the .info/connected listener, which both change
        // its text, colour and visibility.
        statusText = (TextView) view.findViewById(R.id.status);

        // Long-press opens the entry options menu
        registerForContextMenu(productionListView);
        // Assign adapter to ListView
        productionListView.setAdapter(adapter);
        // Row taps go to onItemClick; long presses go to the context menu registered above.
        productionListView.setOnItemClickListener(this);

        // On tablets single-choice mode lets showProduction keep the tapped row checked while its
        // days fill the right pane. On phones the list is replaced, so no row needs to stay
        // checked.
        if (gSettings.getBoolean("isTablet", false)) {
            productionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            productionListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        if (gSettings.getBoolean("isTablet", false)) {
        }

        // The empty-list message is set up in code. Hiding it right after setEmptyView stops it
        // showing before the loader has delivered; the ListView shows it again when a cursor
        // swapped into the adapter has no rows.
        TextView emptyElement = (TextView) view.findViewById(R.id.empty_list_text);
        emptyElement.setText(R.string.empty_production_list);
        emptyElement.setTextSize(16);
        emptyElement.setPadding(0, 8, 0, 0);
        productionListView.setEmptyView(emptyElement);
        emptyElement.setVisibility(View.GONE);


        if (first) {
            first = false;
        }

        // firstRun stays true until onPause writes false, so this dialog appears on each view
        // creation until the fragment has been paused once.
        if (settings.getBoolean("firstRun", true)) {
            firstRunLogDialog();
        }

        return view;
    }

    /**
     * Only rows with visible = 1 are listed, because deleteEntry and the Firebase listeners hide
     * productions by setting visible to 0 instead of deleting them. _id is required by
     * CursorAdapter, and it becomes the id passed to onItemClick and used by the context menu.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection = {"_id",
                "title",
                "camera",
                "aspect",
                "director",
                "dp"};

        return new CursorLoader(getActivity(), ProductionContentProvider.CONTENT_URI_1,
                projection, "visible = 1", null, null);
    }

    /**
     * swapCursor hands back the previous cursor without closing it; the CursorLoader owns the
     * cursors it delivers and closes old ones itself.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * Drops the adapter's reference before the loader closes the cursor it delivered.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Reads the whole row for the tapped _id, writes its fields into the "Productions"
     * preferences, then opens that production's days. Cursor indexes follow the projection below:
     * 0 _id, 1 title, 2 director, 3 dp, 4 film, 5 num_cam, 6 report, 7 firebase_id, 8 columns.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String[] projection = {"_id",
                "title",
                "director",
                "dp",
                "film",
                "num_cam",
                "report",
                "firebase_id",
                "columns"};

        // Any exception from the query, the preference writes or showProduction ends in the same
        // toast.
        try {
            Cursor cursor = getActivity().getContentResolver().query(
                    Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, String.valueOf(id))
                    , projection, null, null, null);

            if (cursor != null) {
                try {
                    // If the id matches no row, nothing is written here, though showProduction
                    // below still runs.
                    if (cursor.moveToFirst()) {

                        // Each value goes through its own editor and apply call, so each is
                        // committed separately and asynchronously.
                        settings.edit().putString("pName", cursor.getString(1)).apply();
                        settings.edit().putString("pDirector", cursor.getString(2)).apply();
                        settings.edit().putString("pDP", cursor.getString(3)).apply();
                        settings.edit().putString("pFilm", cursor.getString(4)).apply();
                        settings.edit().putInt("pNumCams", cursor.getInt(5)).apply();
                        settings.edit().putLong("pId", cursor.getLong(0)).apply();
                        // report becomes a boolean: 1 turns camera report mode on, and any other
                        // value turns it off.
                        settings.edit().putBoolean("pCameraReportMode", cursor.getInt(6) == 1).apply();
                        settings.edit().putString("pFirebaseId", cursor.getString(7)).apply();
                        settings.edit().putString("pColumns", cursor.getString(8)).apply();
                    }
                } finally {
                    // The finally block closes the cursor even when a getter throws; the outer
                    // catch then shows the toast.
                    cursor.close();
                }
            }
            showProduction(position);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Could not find productions table. Please contact developer at support at app.example if problem persists."
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Item ids are 30 (add), 31 (sign in or out) and 32 (about), handled in onOptionsItemSelected,
     * and the order values 0, 2 and 3 place them. Item 31's title is chosen from the current user
     * each time the menu is built, which is why sign-in, sign-out and row selection call
     * invalidateOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.add(0, 30, 0, "Add Production")
                .setIcon(gSettings.getBoolean("isLight", false)
                        ? R.drawable.ic_action_add_light : R.drawable.ic_action_add_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem
                        .SHOW_AS_ACTION_WITH_TEXT);

        menu.add(0, 32, 3, "About")
                .setIcon(gSettings.getBoolean("isLight", false)
                        ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The Sign In or Sign Out title is fixed when the menu is built and changes only on the
        // next rebuild.
        if (firebaseAuth.getCurrentUser() == null) {
            menu.add(0, 31, 2, "Sign In")
                    .setIcon(gSettings.getBoolean("isLight", false)
                            ? R.drawable.ic_action_sign_out_light : R.drawable.ic_action_sign_out)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem
                            .SHOW_AS_ACTION_WITH_TEXT);
        } else {
            menu.add(0, 31, 2, "Sign Out")
                    .setIcon(gSettings.getBoolean("isLight", false)
                            ? R.drawable.ic_action_sign_in_light : R.drawable.ic_action_sign_in)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem
                            .SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Ids 30 and 31 break out to the final super call, while 32 returns true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case 30:
                // No editRow extra is passed, so LogNewProduction starts a new production;
                // editMode is already false from onResume.
                Intent i = new Intent(getActivity(), LogNewProduction.class);
                startActivity(i);
                break;

            case 31:
                if (firebaseAuth.getCurrentUser() == null) {

                    // FirebaseUI sign-in limited to the email-and-password provider, with Smart
                    // Lock turned off; the outcome comes back to onActivityResult under
                    // RC_SIGN_IN.
                    startActivityForResult(
                            ((AuthUI.SignInIntentBuilder) AuthUI.getInstance().createSignInIntentBuilder().setIsSmartLockEnabled(false))
                                    .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.Builder("password").build()))
                                    .setTheme(R.style.LoginTheme)
                                    .setTosUrl("http://app.example/terms/")
                                    .build()
                            , RC_SIGN_IN);

                } else {
                    // Signing out asks first because shared productions stay unreachable until the
                    // user signs in again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Are you sure you want to Sign Out?");
                    builder.setMessage("All productions being shared with you will be inaccessible until you sign back in.");

                    builder.setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The auth state listener also sees this sign-out and hides the status
                            // line, and invalidateOptionsMenu swaps Sign Out for Sign In.
                            FirebaseAuth.getInstance().signOut();
                            Toast.makeText(getActivity(), "Signed out!", Toast.LENGTH_SHORT).show();
                            getActivity().invalidateOptionsMenu();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
                break;

            case 32:
                // Shows the about text with a single OK button that just closes the dialog.
                android.support.v7.app.AlertDialog.Builder ab = new android.support.v7.app.AlertDialog.Builder(getActivity());
                ab.setTitle(getString(R.string.log_title));
                ab.setMessage(getString(R.string.about_cameralog));
                ab.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ab.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only RC_SIGN_IN is handled. Activity results arrive before onResume, so after a successful
     * sign-in the onResume that follows finds the user and attaches the Firebase listeners and the
     * offline sync.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            // RESULT_OK is read through the activity instance, but it is a constant of Activity.
            if (resultCode == getActivity().RESULT_OK) {

                Toast.makeText(getActivity(), "Signed in!", Toast.LENGTH_SHORT).show();

                final FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // A single read of users/<uid> decides whether the account record already
                    // exists.
                    DatabaseReference tempDatabaseReference =
                            FirebaseDatabaseHolder.getDatabase().getReference().child("users").child(user.getUid());

                    tempDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // The same database instance from FirebaseDatabaseHolder serves the
                            // users, productions, groups, days and shots writes in this class.
                            final FirebaseDatabase usersFirebaseDatabase = FirebaseDatabaseHolder.getDatabase();

                            final Map<String, Object> userInfoUpdate = new HashMap<>();
                            // ServerValue.TIMESTAMP is a placeholder the server replaces with its
                            // own time, so the stored value does not depend on the device clock.
                            userInfoUpdate.put("last_login", ServerValue.TIMESTAMP);
                            // An empty or missing user.getDisplayName() falls back to user.getEmail(). The sync
                            // methods use the same rule.
                            String username = user.getDisplayName();
                            if (username == null || username.equals("")) {
                                username = user.getEmail();
                            }
                            userInfoUpdate.put("name", username);

                            // Both branches write name and last_login; only a new record also gets
                            // created and email.
                            if (dataSnapshot.exists()) {
                                //user exists, just say hello
                                usersFirebaseDatabase.getReference().child("users").child(user.getUid()).updateChildren(userInfoUpdate);

                            } else {
                                //user is new, let's create the account.
                                userInfoUpdate.put("created", ServerValue.TIMESTAMP);
                                // Stored in lower case, so the same address typed with different
                                // capitals gives one stored value.
                                userInfoUpdate.put("email", user.getEmail().toLowerCase());

                                // A new user's record is written whole with setValue. The
                                // existing-user branch passes the Map to updateChildren, so only
                                // the listed fields change there.
                                usersFirebaseDatabase.getReference().child("users").child(user.getUid()).setValue((Object) userInfoUpdate);

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // Rebuilds the menu so item 31 now reads Sign Out; this runs without waiting for
                // the users write above.
                getActivity().invalidateOptionsMenu();

            } else if (resultCode == getActivity().RESULT_CANCELED) {

                // A cancelled sign-in leaves the user signed out and rebuilds the menu.
                Toast.makeText(getActivity(), "Signed out!", Toast.LENGTH_SHORT).show();
                getActivity().invalidateOptionsMenu();


            } else {
                // Any other result code is reported as a failed log-in.
                Toast.makeText(getActivity(), "Log in failed. Check internet connection!", Toast.LENGTH_SHORT).show();
                getActivity().invalidateOptionsMenu();

            }

        }
    }

    /**
     * Runs on each return to the list. Firebase work starts only for a user already signed in at
     * this point; the auth listener added below does not start it for a later sign-in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing edit mode here means an Add launched next is not taken for an edit.
        editMode = false;

        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            attachDatabaseListener(user);
            attachConnectionListener(user);
            // A new SyncOfflineTask runs on every resume with a user; rows already given a
            // Firebase id no longer match its selections, so they are not pushed again.
            new SyncOfflineTask().execute(user);
        }

        // Firebase calls an auth state listener once right after it is added, with the current
        // state, so the status line is refreshed on each resume.
        firebaseAuth.addAuthStateListener(authStateListener);

        // Records this screen as "Productions" for analytics on each resume.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Productions", "Productions");

    }

    @Override
    public void onPause() {
        // Removes every listener attached in onResume, including the auth state listener.
        super.onPause();
        detachDatabaseListeners();
        // After the first pause the first-run dialog in onCreateView no longer appears.
        settings.edit().putBoolean("firstRun", false).apply();
    }

    /**
     * Shows the first-run help text; OK just closes it.
     */
    private void firstRunLogDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.log_firstrun));

        builder.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // User clicked OK
                    }
                });
        builder.show();
    }


    //============================Production Rows==========================================//

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 1 to 5 are matched in onContextItemSelected.
        menu.setHeaderTitle("Entry options");
        menu.add(0, 1, 0, "Details");
        menu.add(0, 2, 0, "Edit");
        menu.add(0, 3, 0, "Users");
        menu.add(0, 4, 0, "Email Logs");
        menu.add(0, 5, 0, "Delete");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Maps the long-pressed position to the row's local _id and runs the chosen action. Details,
     * Edit, Email and Delete work from that id, while Users and the Firebase part of Email need a
     * signed-in user.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Boxed and final so the delete dialog's listener can still use it later; it is unboxed
        // when passed to the long parameters below.
        final Long productionId =
                productionListView.getItemIdAtPosition(info.position);

        final FirebaseUser user = firebaseAuth.getCurrentUser();
        switch (item.getItemId()) {

            case 1:
                Intent i = new Intent(getActivity(), ProductionDetails.class);
                // ProductionDetails receives the local _id under editRow.
                i.putExtra("editRow", productionId);
                startActivity(i);
                break;
            case 2:
                // Editing is allowed only when the local is_owner column is 1.
                if (isProductionOwner(productionId)) {
                    editMode = true;
                    Intent j = new Intent(getActivity(), LogNewProduction.class);
                    j.putExtra("editRow", productionId);
                    startActivity(j);
                } else {
                    Toast.makeText(getActivity(), "Only the original creator can edit production details.", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                // Opens the user list only for a signed-in user, passing the production's title,
                // Firebase id and creator uid; if the row is not found, nothing opens.
                if (user != null) {
                    String[] projection = {"title",
                            "firebase_id", "createdUid"};

                    Cursor cursor = getActivity().getContentResolver().
                            query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1,
                                    String.valueOf(productionId)), projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        Intent users = new Intent(getActivity(), CameraLogUserList.class);

                        users.putExtra("title", cursor.getString(0));
                        users.putExtra("firebaseProductionId", cursor.getString(1));
                        users.putExtra("ownerUid", cursor.getString(2));

                        startActivity(users);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    Toast.makeText(getActivity(), "You must be signed in to view users of this production.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                String[] emailProjection = {"title", "firebase_id"};
                try {
                    Cursor cursor =
                            getActivity().getContentResolver().query(
                                    Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1,
                                            String.valueOf(productionId))
                                    , emailProjection, null, null, null);
                    // EmailAllLogs opens at once. When someone is signed in,
                    // SyncProductionDataTask also starts pulling this production's days and shots
                    // from Firebase, with its Firebase id read before the cursor is closed below.
                    if (cursor != null && cursor.moveToFirst()) {
                        Intent email = new Intent(getActivity(), EmailAllLogs.class);
                        email.putExtra("editRow", productionId);
                        email.putExtra("productionName", cursor.getString(0));
                        startActivity(email);

                        if (user != null) {
                            new SyncProductionDataTask(productionId, cursor.getString(1)).execute();
                        }

                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "Error occurred emailing log. Please contact developer at support at app.example if problem persists."
                            , Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                String[] titleProjection = {"title"};
                try {
                    Cursor cursorDelete = getActivity().getContentResolver().query(
                            Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1,
                                    String.valueOf(productionId))
                            , titleProjection, null, null, null);

                    // The title is copied and the cursor closed before the dialog opens, so the
                    // dialog holds no open cursor.
                    if (cursorDelete != null && cursorDelete.moveToFirst()) {
                        String title = cursorDelete.getString(0);
                        cursorDelete.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Owners are warned that all data will be lost and other users that they
                        // only remove themselves, matching what deleteEntry does in each case.
                        if (isProductionOwner(productionId)) {
                            builder.setTitle("Delete Production?");
                            builder.setMessage("All data from " + title + " will be lost!");
                        } else {
                            builder.setTitle("Delete Production?");
                            builder.setMessage("Remove yourself as a user of " + title + ".");
                        }

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on confirmation; deleteEntry hides the row locally
                                // and, when signed in, updates Firebase.
                                deleteEntry(productionId);

                                // On tablets the right pane is removed so nothing of the deleted
                                // production stays shown; an empty pane has nothing to remove.
                                if (gSettings.getBoolean("isTablet", false)
                                        && getActivity().getFragmentManager().findFragmentById(R.id.right_fragment) != null) {
                                    FragmentTransaction transaction =
                                            getActivity().getFragmentManager().beginTransaction();

                                    transaction.remove(getActivity().getFragmentManager().findFragmentById(R.id.right_fragment));
                                    transaction.commit();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();

                    } else if (cursorDelete != null) {
                        cursorDelete.close();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "Error occurred deleting production. Please contact developer at support at app.example if problem persists."
                            , Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Each handled case also falls through to the superclass, whose default returns false.
        return super.onContextItemSelected(item);

    }

    /**
     * Hides the row locally by setting visible to 0, which drops it from the list through the
     * loader's selection, then updates Firebase when a user is signed in. The SQLite row itself
     * stays, so the Firebase listeners can still match it by firebase_id.
     */
    private void deleteEntry(long productionId) {

        ContentValues cv = new ContentValues();
        cv.put("visible", 0);
        // Done before any Firebase work, so the row disappears locally even when signed out or
        // offline.
        getActivity().getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, String.valueOf(productionId)), cv, null, null);

        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {

            String[] projection = {"firebase_id"};

            // Read after the local update, since only visible changed and firebase_id is still in
            // place.
            Cursor cursor = getActivity().getContentResolver().
                    query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, String.valueOf(productionId)), projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Owners mark the shared production invisible. Non-owners instead leave the group,
                // whose members list reads each entry as a member, and pass false to their users
                // "productions" entry, the value the child listener treats as lost access. They
                // also bump the production's modified time.
                if (TextUtils.isEmpty(cursor.getString(0))) {
                    // Made while signed out, so there is no remote copy to mark.
                } else if (isProductionOwner(productionId)) {
                    Map<String, Object> deleteProduction = new HashMap<>();
                    deleteProduction.put("visible", 0);
                    deleteProduction.put("modified", ServerValue.TIMESTAMP);

                    // Uses the firebaseDatabase field, which attachDatabaseListener assigns in
                    // onResume for a signed-in user.
                    firebaseDatabase.getReference().child("productions").child(cursor.getString(0)).updateChildren(deleteProduction);
                } else {
                    //remove user
                    firebaseDatabase.getReference().child("groups").child(cursor.getString(0)).child(user.getUid()).removeValue();
                    firebaseDatabase.getReference().child("users").child(user.getUid()).child("productions").child(cursor.getString(0)).setValue(false);
                    firebaseDatabase.getReference().child("productions").child(cursor.getString(0)).child("modified").setValue((Object) ServerValue.TIMESTAMP);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // Shown in every case, without waiting for any Firebase write to finish.
        Toast.makeText(getActivity(), "Production Deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the menu, then shows a new ProductionDaysFragment for the row whose fields
     * onItemClick has just stored. On tablets it fills the right pane with no back-stack entry and
     * the tapped row stays checked. On phones it replaces the list in the left pane and is added
     * to the back stack, so Back returns to the list.
     */
    private void showProduction(int position) {

        getActivity().invalidateOptionsMenu();

        ProductionDaysFragment productionDaysFragment = new ProductionDaysFragment();

        FragmentManager manager = getFragmentManager();

        if (gSettings.getBoolean("isTablet", false)) {

            productionListView.setItemChecked(position, true);

            manager.beginTransaction().replace(R.id.right_fragment, productionDaysFragment).commit();

        } else {
            manager.beginTransaction().addToBackStack(null).replace(R.id.left_fragment, productionDaysFragment).commit();

        }
    }

    //============================FIREBASE Methods==============================//

    private boolean productionExistsInSQLite(FilmReport p, String firebaseId) {
        // Decides whether a Firebase production already has a local row and reconciles the two
        // copies. Returns false only when the fragment is attached and no row has this
        // firebase_id, which makes the caller insert one; when detached it returns true, so
        // nothing is inserted.
        if (isAdded()) {
            // Cursor indexes follow this list: 0 title through 17 notes, then 18 modified, 19
            // visible, 20 to 22 misc1 to misc3, and 23 columns.
            String[] projection = {"title",
                    "camera",
                    "report",
                    "aspect",
                    "director",
                    "dp",
                    "company",
                    "lenses",
                    "fps",
                    "film",
                    "num_cam",
                    "operator",
                    "firstac",
                    "secondac",
                    "loader",
                    "firmware",
                    "resolution",
                    "notes",
                    "modified",
                    "visible",
                    "misc1",
                    "misc2",
                    "misc3",
                    "columns",
            };

            //check if production exists
            String selectClause = "firebase_id = ?";

            // Ordered by _id so that, if several rows share the Firebase id, the oldest is the one
            // compared.
            Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_1,
                    projection, selectClause, new String[]{firebaseId}, "_id ASC");

            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }
            cursor.moveToFirst();

            // A production visible remotely but hidden locally is copied down again so it returns
            // to the list; this can run as well as the modified-time update below.
            if (p.getVisible() == 1 && cursor.getInt(19) == 0) {
                updateProductionFromFirebase(p, firebaseId);
            }

            // The side with the newer modified time wins. A local 2000 against a remote 1500
            // pushes the local fields up, a local 1500 against a remote 2000 copies the remote
            // fields down, and equal times change nothing.
            if (cursor.getLong(18) < p.getModified()) {
                updateProductionFromFirebase(p, firebaseId);
            } else if (cursor.getLong(18) > p.getModified()) {
                Map<String, Object> updateProduction = new HashMap<String, Object>();

                // The pushed copy gets a server time, and the write changes the very node this
                // production's value listener watches, so onDataChange runs again and compares
                // against that server time.
                updateProduction.put("modified", ServerValue.TIMESTAMP);
                updateProduction.put("visible", cursor.getInt(19));
                updateProduction.put("title", cursor.getString(0));
                updateProduction.put("camera", cursor.getString(1));
                updateProduction.put("report", cursor.getInt(2));
                updateProduction.put("aspect", cursor.getString(3));
                // "file" is always sent as "N/A" rather than the local value.
                updateProduction.put("file", "N/A");
                updateProduction.put("director", cursor.getString(4));
                updateProduction.put("dp", cursor.getString(5));
                updateProduction.put("company", cursor.getString(6));
                updateProduction.put("lenses", cursor.getString(7));
                updateProduction.put("fps", cursor.getString(8));
                updateProduction.put("film", cursor.getString(9));
                updateProduction.put("num_cam", cursor.getInt(10));
                updateProduction.put("operator", cursor.getString(11));
                updateProduction.put("firstac", cursor.getString(12));
                updateProduction.put("secondac", cursor.getString(13));
                updateProduction.put("loader", cursor.getString(14));
                updateProduction.put("firmware", cursor.getString(15));
                updateProduction.put("resolution", cursor.getString(16));
                updateProduction.put("notes", cursor.getString(17));

                updateProduction.put("misc1", cursor.getString(20));
                updateProduction.put("misc2", cursor.getString(21));
                updateProduction.put("misc3", cursor.getString(22));
                updateProduction.put("columns", cursor.getString(23));

                FirebaseDatabaseHolder.getDatabase().getReference().child("productions").child(firebaseId).updateChildren(updateProduction);
            }
            cursor.close();
            // Returns true whenever the row exists, whichever reconcile branch ran.
            return true;
        }
        return true;
    }

    /**
     * Inserts a production first seen in Firebase. is_owner is 1 only when its createdUid equals
     * the current user's getUid(), and 0 when nobody is signed in. That column later decides edit
     * rights and delete behaviour.
     */
    private void logNewProductionFromFirebase(FilmReport production, String firebaseId) {

        // Takes every synced column from the remote copy plus the Firebase id, with "file" set to
        // "N/A".
        ContentValues values = new ContentValues();
        values.put("firebase_id", firebaseId);
        values.put("created", production.getCreated());
        values.put("createdUid", production.getCreatedUid());
        values.put("createdUsername", production.getCreatedUsername());
        values.put("modified", production.getModified());
        values.put("visible", production.getVisible());
        values.put("title", production.getTitle());
        values.put("camera", production.getCamera());
        values.put("report", production.getReport());
        values.put("aspect", production.getAspect());
        values.put("file", "N/A");
        values.put("director", production.getDirector());
        values.put("dp", production.getDp());
        values.put("company", production.getCompany());
        values.put("lenses", production.getLenses());
        values.put("fps", production.getFps());
        values.put("film", production.getFilm());
        values.put("num_cam", production.getNum_cam());
        values.put("operator", production.getOperator());
        values.put("firstac", production.getFirstac());
        values.put("secondac", production.getSecondac());
        values.put("loader", production.getLoader());
        values.put("firmware", production.getFirmware());
        values.put("resolution", production.getResolution());
        values.put("notes", production.getNotes());
        values.put("misc1", production.getMisc1());
        values.put("misc2", production.getMisc2());
        values.put("misc3", production.getMisc3());
        values.put("columns", production.getColumns());

        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            if (production.getCreatedUid().equals(user.getUid())) {
                values.put("is_owner", 1);
            } else {
                values.put("is_owner", 0);
            }
        } else {
            values.put("is_owner", 0);
        }

        // The loader lists the new row only when the remote visible value is 1.
        getActivity().getContentResolver().insert(ProductionContentProvider.CONTENT_URI_1, values);
        // One toast per inserted production, so a first sync of several productions shows several.
        Toast.makeText(getActivity(), "Synced new production", Toast.LENGTH_SHORT).show();
    }


    /**
     * Overwrites the synced fields of every local row with this firebase_id. created, createdUid,
     * createdUsername, file and is_owner are left as they are, so ownership set at insert time is
     * kept.
     */
    private void updateProductionFromFirebase(FilmReport production, String firebaseId) {
        ContentValues values = new ContentValues();
        values.put("modified", production.getModified());
        values.put("visible", production.getVisible());
        values.put("title", production.getTitle());
        values.put("camera", production.getCamera());
        values.put("report", production.getReport());
        values.put("aspect", production.getAspect());
        values.put("director", production.getDirector());
        values.put("dp", production.getDp());
        values.put("company", production.getCompany());
        values.put("lenses", production.getLenses());
        values.put("fps", production.getFps());
        values.put("film", production.getFilm());
        values.put("num_cam", production.getNum_cam());
        values.put("operator", production.getOperator());
        values.put("firstac", production.getFirstac());
        values.put("secondac", production.getSecondac());
        values.put("loader", production.getLoader());
        values.put("firmware", production.getFirmware());
        values.put("resolution", production.getResolution());
        values.put("notes", production.getNotes());
        values.put("misc1", production.getMisc1());
        values.put("misc2", production.getMisc2());
        values.put("misc3", production.getMisc3());
        values.put("columns", production.getColumns());

        getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, values, "firebase_id = ?", new String[]{firebaseId});
    }

    /**
     * Points the references at the current user's access map and attaches one child listener to
     * it. Firebase calls onChildAdded once for each existing entry and again for later ones, and
     * onChildChanged when an entry's value changes.
     */
    private void attachDatabaseListener(FirebaseUser user) {

        // The references are reassigned on every call, even when a child listener is already
        // attached.
        firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
        productionDatabaseReference = firebaseDatabase.getReference().child("productions");
        userDatabaseReference = firebaseDatabase.getReference().child("users").child(user.getUid()).child("productions");

        if (childEventListener == null) {
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    final String productionKey = dataSnapshot.getKey();
                    // a false entry means the user no longer has access to this production
                    if ((boolean) dataSnapshot.getValue()) {
                        removeProductionListener(productionKey);
                        productionValueListeners.put(productionKey, productionDatabaseReference.child(productionKey).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each remote change is turned into a FilmReport and either
                                // reconciled with the local row or inserted.
                                FilmReport p = dataSnapshot.getValue(FilmReport.class);
                                if (!productionExistsInSQLite(p, dataSnapshot.getKey())) {
                                    logNewProductionFromFirebase(p, dataSnapshot.getKey());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // Cancellation, as when read access to the production is refused,
                                // hides the local row unless this user owns it.
                                productionDatabaseReference.removeEventListener(this);
                                Log.w("OnCanelled", "pid key = " + productionKey);
                                if (!isProductionOwnerFirebase(productionKey)) {
                                    ContentValues values = new ContentValues();
                                    values.put("visible", 0);
                                    getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, values,
                                            "firebase_id = ?", new String[]{productionKey});
                                }
                            }
                        }));
                    } else {
                        // A false entry on first read hides the local row unless this user owns
                        // it, and no value listener is attached.
                        productionDatabaseReference.removeEventListener(this);
                        Log.w("OnCanelled2", "pid key = " + productionKey);
                        if (!isProductionOwnerFirebase(productionKey)) {
                            ContentValues values = new ContentValues();
                            values.put("visible", 0);
                            getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, values,
                                    "firebase_id = ?", new String[]{productionKey});
                        }
                    }

                }

                // Handles an access entry whose value changed, the same way onChildAdded handles a
                // new one.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    final String productionKey = dataSnapshot.getKey();
                    // a false entry means the user no longer has access to this production
                    if ((boolean) dataSnapshot.getValue()) {
                        removeProductionListener(productionKey);
                        productionValueListeners.put(productionKey, productionDatabaseReference.child(productionKey).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                FilmReport p = dataSnapshot.getValue(FilmReport.class);
                                if (!productionExistsInSQLite(p, dataSnapshot.getKey())) {
                                    logNewProductionFromFirebase(p, dataSnapshot.getKey());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                productionDatabaseReference.removeEventListener(this);
                                Log.w("OnCanelled3", "pid key = " + productionKey);
                                if (!isProductionOwnerFirebase(productionKey)) {
                                    ContentValues values = new ContentValues();
                                    values.put("visible", 0);
                                    getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, values,
                                            "firebase_id = ?", new String[]{productionKey});
                                }
                            }
                        }));
                    } else {
                        // On a change to false the production's value listener is dropped first,
                        // so later remote edits to it no longer reach SQLite.
                        removeProductionListener(productionKey);
                        productionDatabaseReference.removeEventListener(this);
                        Log.w("OnCanelled4", "pid key = " + productionKey);
                        if (!isProductionOwnerFirebase(productionKey)) {
                            ContentValues values = new ContentValues();
                            values.put("visible", 0);
                            getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_1, values,
                                    "firebase_id = ?", new String[]{productionKey});
                        }
                    }

                }

                // Removing an access entry outright changes nothing locally; only a false value
                // hides the row.
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            userDatabaseReference.addChildEventListener(childEventListener);
        }
    }

    /**
     * Undoes attachDatabaseListener, attachConnectionListener and the auth listener registration.
     * The child and connection listener fields are set back to null so the next onResume attaches
     * fresh ones.
     */
    private void detachDatabaseListeners() {
        if (childEventListener != null) {
            userDatabaseReference.removeEventListener(childEventListener);
            childEventListener = null;
        }
        if (connectionEventListener != null) {
            connectionRef.removeEventListener(connectionEventListener);
            connectionEventListener = null;
        }
        // Each stored value listener is removed from the production node it was added to, then the
        // map is emptied.
        for (Map.Entry<String, ValueEventListener> entry : productionValueListeners.entrySet()) {
            productionDatabaseReference.child(entry.getKey()).removeEventListener(entry.getValue());
        }
        productionValueListeners.clear();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * Drops the value listener stored for one key from both the map and Firebase; nothing happens
     * when none is stored.
     */
    private void removeProductionListener(String productionKey) {
        ValueEventListener listener = productionValueListeners.remove(productionKey);
        if (listener != null) {
            productionDatabaseReference.child(productionKey).removeEventListener(listener);
        }
    }

    /**
     * Listens on Firebase's .info/connected location, which reports whether the client holds a
     * connection, and mirrors it in the status line and the static isConnected flag.
     */
    private void attachConnectionListener(FirebaseUser user) {
        // Shows the connection state to the database in the status bar
        connectionRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        // The name is captured when the listener is built, so a later change of display name shows
        // only after a pause and resume rebuild it.
        final String username = user.getDisplayName();
        if (connectionEventListener == null) {
            connectionEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = snapshot.getValue(Boolean.class);
                    // Connected shows the user's name on green; disconnected shows the offline
                    // message on the accent colour, since writes made offline are sent once the
                    // connection returns.
                    if (connected) {
                        isConnected = true;
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Signed in as " + username);
                        statusText.setBackgroundColor(getResources().getColor(R.color.material_green_500));
                    } else {
                        isConnected = false;
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setBackgroundColor(getResources().getColor(R.color.accentColor));
                        statusText.setText("Not connected, but changes will be synced");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    System.err.println("Listener was cancelled");
                }
            };
            connectionRef.addValueEventListener(connectionEventListener);
        }
    }

    /**
     * Pushes one local production with no Firebase id, as read by SyncOfflineTask; indexes follow
     * its projection: 0 _id, 4 created, 6 visible, 7 title through 29 columns. Hidden rows are
     * skipped.
     */
    private void syncProductionToFirebase(Cursor cursor, FirebaseUser user) {
        if (cursor.getInt(6) == 1) {

            String uid = user.getUid();
            String username = user.getDisplayName();
            if (username == null || username.equals("")) {
                username = user.getEmail();
            }

            Map<String, Object> newProduction = new HashMap<>();
            //add user created info
            newProduction.put("createdUsername", username);
            newProduction.put("createdUid", uid);

            // The local creation time is kept, while modified is set by the server.
            newProduction.put("created", cursor.getLong(4));
            newProduction.put("modified", ServerValue.TIMESTAMP);
            newProduction.put("visible", 1);
            newProduction.put("title", cursor.getString(7));
            newProduction.put("camera", cursor.getString(8));
            newProduction.put("report", cursor.getInt(9));
            newProduction.put("aspect", cursor.getString(10));
            newProduction.put("file", cursor.getString(11));
            newProduction.put("director", cursor.getString(12));
            newProduction.put("dp", cursor.getString(13));
            newProduction.put("company", cursor.getString(14));
            newProduction.put("lenses", cursor.getString(15));
            newProduction.put("fps", cursor.getString(16));
            newProduction.put("film", cursor.getString(17));
            newProduction.put("num_cam", cursor.getInt(18));
            newProduction.put("operator", cursor.getString(19));
            newProduction.put("firstac", cursor.getString(20));
            newProduction.put("secondac", cursor.getString(21));
            newProduction.put("loader", cursor.getString(22));
            newProduction.put("firmware", cursor.getString(23));
            newProduction.put("resolution", cursor.getString(24));
            newProduction.put("notes", cursor.getString(25));
            newProduction.put("misc1", cursor.getString(26));
            newProduction.put("misc2", cursor.getString(27));
            newProduction.put("misc3", cursor.getString(28));
            newProduction.put("columns", cursor.getString(29));

            FirebaseDatabase firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            DatabaseReference productionDatabaseReference = firebaseDatabase.getReference().child("productions");
            // push() makes a unique key on the client without a round trip, so the same id can go
            // into all the places below at once, even offline.
            String productionID = productionDatabaseReference.push().getKey();

            DatabaseReference userProductions = firebaseDatabase.getReference().child("users").child(uid);

            // The user gets an access entry and an owned entry; the true access entry is what the
            // child listener acts on.
            userProductions.child("productions").child(productionID).setValue(true);
            userProductions.child("productions_owned").child(productionID).setValue(true);

            productionDatabaseReference.child(productionID).setValue((Object) newProduction);

            Map<String, Object> group = new HashMap<>();
            //The original owner is also considered a user
            group.put("name", username);
            group.put("uid", uid);
            group.put("joined", ServerValue.TIMESTAMP);

            // The creator is written into the production's group as a member too.
            firebaseDatabase.getReference().child("groups").child(productionID).child(uid).setValue((Object) group);

            // Writing firebase_id back means the row no longer matches firebase_id = '' and is not
            // pushed again. The local modified becomes the device time.
            ContentValues values = new ContentValues();
            values.put("modified", System.currentTimeMillis());
            values.put("firebase_id", productionID);
            values.put("createdUsername", username);
            values.put("createdUid", uid);

            //update sqlite firebase_id field;
            getActivity().getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1,
                    String.valueOf(cursor.getLong(0))), values, null, null);

        }
    }

    /**
     * Pushes one local day with no Firebase day id; indexes follow SyncOfflineTask's day
     * projection: 0 _id, 3 created, 5 visible, 6 month through 13 misc5, 14 the production's
     * firebase_id. A day is pushed only when visible and its production already has a Firebase id;
     * productions are pushed first in the same task, so days of a production pushed moments
     * earlier qualify in the same run.
     */
    private void syncProductionDayToFirebase(Cursor cursor, FirebaseUser user) {
        if (cursor.getInt(5) == 1 && !TextUtils.isEmpty(cursor.getString(14))) {
            //do only for visible days
            Map<String, Object> newDay = new HashMap<>();
            newDay.put("modified", ServerValue.TIMESTAMP);
            newDay.put("month", cursor.getString(6));
            newDay.put("day", cursor.getString(7));
            newDay.put("year", cursor.getString(8));
            newDay.put("daynumber", cursor.getString(9));
            newDay.put("setups", cursor.getInt(10));
            newDay.put("location", cursor.getString(11));
            newDay.put("misc4", cursor.getString(12));
            newDay.put("misc5", cursor.getString(13));

            newDay.put("firebase_production_id", cursor.getString(14));
            newDay.put("created", cursor.getLong(3));
            newDay.put("visible", 1);

            String uid = user.getUid();
            String username = user.getDisplayName();
            if (username == null || username.equals("")) {
                username = user.getEmail();
            }
            //add user created info
            newDay.put("createdUsername", username);
            newDay.put("createdUid", uid);
            // New remote days start with empty modified-by fields, and the same empty values go
            // into the local row.
            newDay.put("modifiedUid", "");
            newDay.put("modifiedUsername", "");

            FirebaseDatabase firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            DatabaseReference daysDatabaseReference = firebaseDatabase.getReference().child("days").child(cursor.getString(14));
            // Days are stored under days/<production id>/<day id>, again with a key made by
            // push().
            String dayID = daysDatabaseReference.push().getKey();
            daysDatabaseReference.child(dayID).setValue((Object) newDay);

            // The local row receives both Firebase ids, so it stops matching firebase_day_id = ''
            // and the shot pass can read its day id.
            ContentValues values = new ContentValues();
            values.put("modified", System.currentTimeMillis());
            values.put("firebase_production_id", cursor.getString(14));
            values.put("firebase_day_id", dayID);

            values.put("createdUsername", username);
            values.put("createdUid", uid);
            values.put("modifiedUid", "");
            values.put("modifiedUsername", "");

            //update sqlite firebase_day_id field;
            getActivity().getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2,
                    String.valueOf(cursor.getLong(0))), values, null, null);
        }
    }

    /**
     * Pushes one local shot with no Firebase shot id; indexes follow the shot projection: 0 _id, 1
     * the day's firebase_day_id, 2 created, 4 visible, 5 camera, 6 roll through 18 misc8, 19 take
     * to 22 good, 23 row, 24 ser, 25 the production's Firebase id. Only visible shots whose day
     * and production both have Firebase ids are pushed, and the days pass runs before this one in
     * the same task.
     */
    private void syncLogToFirebase(Cursor cursor, FirebaseUser user) {
        if (cursor.getInt(4) == 1 && !TextUtils.isEmpty(cursor.getString(1))
                && !TextUtils.isEmpty(cursor.getString(25))) {
            //do only for visible shots
            Map<String, Object> newLog = new HashMap<>();
            newLog.put("modified", ServerValue.TIMESTAMP);
            newLog.put("roll", cursor.getString(6));
            newLog.put("scene", cursor.getString(7));
            newLog.put("description", cursor.getString(8));
            newLog.put("lens", cursor.getString(9));
            newLog.put("aperture", cursor.getString(10));
            newLog.put("focus", cursor.getString(11));
            newLog.put("height", cursor.getString(12));
            newLog.put("stock", cursor.getString(13));
            newLog.put("filters", cursor.getString(14));
            newLog.put("remarks", cursor.getString(15));
            newLog.put("misc6", cursor.getString(16));
            newLog.put("misc7", cursor.getString(17));
            newLog.put("misc8", cursor.getString(18));

            newLog.put("take", cursor.getString(19));
            newLog.put("pickup", cursor.getString(20));
            newLog.put("footage", cursor.getString(21));
            newLog.put("good", cursor.getString(22));
            newLog.put("ser", cursor.getString(24));

            newLog.put("firebase_day_id", cursor.getString(1));
            newLog.put("created", cursor.getLong(2));
            newLog.put("visible", 1);
            newLog.put("camera", cursor.getInt(5));
            newLog.put("row", cursor.getInt(23));

            String uid = user.getUid();
            String username = user.getDisplayName();
            if (username == null || username.equals("")) {
                username = user.getEmail();
            }
            //add user created info
            newLog.put("createdUsername", username);
            newLog.put("createdUid", uid);
            newLog.put("modifiedUid", "");
            newLog.put("modifiedUsername", "");

            FirebaseDatabase firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            // Shots are nested as shots/<production id>/<day id>/<shot id>.
            DatabaseReference logDatabaseReference = firebaseDatabase.getReference().child("shots").
                    child(cursor.getString(25)).child(cursor.getString(1));
            String shotID = logDatabaseReference.push().getKey();
            logDatabaseReference.child(shotID).setValue((Object) newLog);

            // Writing firebase_shot_id back stops the row matching the shot selection next time.
            ContentValues values = new ContentValues();
            values.put("modified", System.currentTimeMillis());
            values.put("firebase_production_id", cursor.getString(25));
            values.put("firebase_day_id", cursor.getString(1));
            values.put("firebase_shot_id", shotID);

            values.put("createdUsername", username);
            values.put("createdUid", uid);
            values.put("modifiedUid", "");
            values.put("modifiedUsername", "");

            //update sqlite firebase_shot_id field;
            getActivity().getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_3,
                    String.valueOf(cursor.getLong(0))), values, null, null);
        }
    }

    /**
     * True only when the row with this _id exists and its is_owner is 1; a missing row or any
     * other value gives false. The cursor is closed on every path.
     */
    private boolean isProductionOwner(long productionId) {

        String[] projection = {"is_owner"};

        Cursor cursorModDelete = getActivity().getContentResolver().
                query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, String.valueOf(productionId)),
                        projection, null, null, null);
        if (cursorModDelete != null && cursorModDelete.moveToFirst()) {
            if (cursorModDelete.getInt(0) == 1) {
                cursorModDelete.close();
                return true;
            } else {
                cursorModDelete.close();
            }
        } else if (cursorModDelete != null) {
            cursorModDelete.close();
        }
        return false;
    }

    /**
     * The same check as isProductionOwner, but found by firebase_id and decided by the first
     * matching row.
     */
    private boolean isProductionOwnerFirebase(String firebaseId) {

        String[] projection = {"is_owner"};

        String selectClause = "firebase_id = ?";

        Cursor cursorModDelete = getActivity().getContentResolver().
                query(ProductionContentProvider.CONTENT_URI_1, projection, selectClause, new String[]{firebaseId}, null);
        if (cursorModDelete != null && cursorModDelete.moveToFirst()) {
            if (cursorModDelete.getInt(0) == 1) {
                cursorModDelete.close();
                return true;
            } else {
                cursorModDelete.close();
            }
        } else if (cursorModDelete != null) {
            cursorModDelete.close();
        }
        return false;
    }

    /**
     * Returns the local _id of the day with this Firebase day id, or 0 when no row matches; the
     * caller passes that value on unchanged.
     */
    private long getDayIdFromFirebaseId(String firebaseDayId) {
        String[] projection = {"_id"};

        String selectClause = "firebase_day_id = ?";

        Cursor cursorModDelete = getActivity().getContentResolver().
                query(ProductionContentProvider.CONTENT_URI_2, projection, selectClause, new String[]{firebaseDayId}, null);
        if (cursorModDelete != null && cursorModDelete.moveToFirst()) {
            long dayId = cursorModDelete.getLong(0);
            cursorModDelete.close();
            return dayId;
        } else if (cursorModDelete != null) {
            cursorModDelete.close();
        }

        return 0;
    }

    /**
     * Pushes every local production, day and shot that lacks a Firebase id, in that order, because
     * each day needs its production's id and each shot needs its day's id. The progress dialog is
     * shown and dismissed on the main thread around the background passes; Firebase sends the
     * queued writes on its own, so the dialog closes once the local passes finish.
     */
    private class SyncOfflineTask extends AsyncTask<FirebaseUser, Void, Void> {

        ProgressDialog progress;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(getActivity());
            progress.setMessage("Syncing offline entries");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * params[0] is the user passed to execute from onResume. Each pass selects rows whose id
         * column is the empty string and walks them in _id order.
         */
        @Override
        protected Void doInBackground(FirebaseUser... params) {
            String[] projection = {"_id",
                    "firebase_id",
                    "createdUid",
                    "createdUsername",
                    "created",
                    "modified",
                    "visible",
                    "title",
                    "camera",
                    "report",
                    "aspect",
                    "file",
                    "director",
                    "dp",
                    "company",
                    "lenses",
                    "fps",
                    "film",
                    "num_cam",
                    "operator",
                    "firstac",
                    "secondac",
                    "loader",
                    "firmware",
                    "resolution",
                    "notes",
                    "misc1",
                    "misc2",
                    "misc3",
                    "columns"
            };

            //check to see if the production has a firebase id
            Cursor firebaseCursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_1,
                    projection, "firebase_id = ''", null, "_id ASC");
            if (firebaseCursor != null) {
                if (firebaseCursor.moveToFirst()) {
                    do {
                        syncProductionToFirebase(firebaseCursor, params[0]);
                    } while (firebaseCursor.moveToNext());
                }
                firebaseCursor.close();
            }

            // The "firebase" path under the day and shot URIs serves projections that name columns
            // of both the child table and its parent, which is how the production and day Firebase
            // ids reach the sync methods.
            String[] projection3 = {"production_days._id",
                    "firebase_production_id",
                    "firebase_day_id",
                    "production_days.created",
                    "production_days.modified",
                    "production_days.visible",
                    "month",
                    "day",
                    "year",
                    "daynumber",
                    "setups",
                    "location",
                    "misc4",
                    "misc5",
                    "productions.firebase_id"
            };

            //check to see if the day has a firebase id
            Cursor dayCursor = getActivity().getContentResolver().query(
                    Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, "firebase"),
                    projection3, "firebase_day_id = ''", null, "production_days._id ASC");
            if (dayCursor != null) {
                if (dayCursor.moveToFirst()) {
                    do {
                        syncProductionDayToFirebase(dayCursor, params[0]);
                    } while (dayCursor.moveToNext());
                }
                dayCursor.close();
            }

            //Do the Shot Section
            String[] projection4 = {"shots._id",
                    "production_days.firebase_day_id",
                    "shots.created",
                    "shots.modified",
                    "shots.visible",
                    "camera",
                    "roll",
                    "scene",
                    "description",
                    "lens",
                    "aperture",
                    "focus",
                    "height",
                    "stock",
                    "filters",
                    "remarks",
                    "misc6",
                    "misc7",
                    "misc8",
                    "take",
                    "pickup",
                    "footage",
                    "good",
                    "row",
                    "ser",
                    "production_days.firebase_production_id"
            };

            //check to see if the shot has a firebase id
            Cursor shotCursor = getActivity().getContentResolver().query(
                    Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_3, "firebase"),
                    projection4, "firebase_shot_id = ''", null, "shots._id ASC");
            if (shotCursor != null) {
                if (shotCursor.moveToFirst()) {
                    do {
                        syncLogToFirebase(shotCursor, params[0]);
                    } while (shotCursor.moveToNext());
                }
                shotCursor.close();
            }
            return null;
        }
    }

    /**
     * Pulls one production's days and shots from Firebase into SQLite, using the local production
     * id and its Firebase id. doInBackground only registers a one-time read and returns; the
     * listener callbacks run later on the main thread, so the progress dialog is dismissed before
     * the data has arrived.
     */
    private class SyncProductionDataTask extends AsyncTask<String, Void, Void> {

        final long productionId;
        final String firebaseProductionId;

        ProgressDialog progress;

        SyncProductionDataTask(long productionId, String firebaseId) {
            this.productionId = productionId;
            this.firebaseProductionId = firebaseId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(getActivity());
            progress.setMessage("Syncing all production data");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
        }

        @Override
        protected Void doInBackground(String... params) {
            // pull all days of the production, then the shots of each day

            FirebaseDatabaseHolder.getDatabase().getReference().child("days").child(firebaseProductionId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child of days/<production id> is one day, keyed by its Firebase day id.
                    DataSnapshot getAllData = dataSnapshot;
                    for (DataSnapshot postSnapshot : getAllData.getChildren()) {
                        final ProductionDay productionDay = postSnapshot.getValue(ProductionDay.class);
                        if (productionDay != null) {
                            // Passes the day, its Firebase key and the local production id to
                            // ProductionDay.checkIfDayExistsInSQLite.
                            productionDay.checkIfDayExistsInSQLite(getActivity(),
                                    postSnapshot.getKey(), productionId);

                            // The day's shots are read once from shots/<production id>/<day id>,
                            // and the local day _id is looked up only when they arrive, after the
                            // day check above has run.
                            FirebaseDatabaseHolder.getDatabase().getReference().child("shots").child(firebaseProductionId).child(postSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // the snapshot key is the firebase day id
                                    long dayId = getDayIdFromFirebaseId(dataSnapshot.getKey());
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        Shot shot = postSnapshot.getValue(Shot.class);
                                        if (shot != null) {
                                            // Passes each shot, its Firebase key and the local day
                                            // id to Shot.checkIfShotExistsInSQLite.
                                            shot.checkIfShotExistsInSQLite(getActivity(), postSnapshot.getKey(), dayId);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Returns before any of the callbacks above has run.
            return null;
        }
    }

}
