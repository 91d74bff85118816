/*
 * Hosts the app's main screen: a navigation drawer (or, on large tablets, a permanently shown
 * list) whose rows swap list fragments into the left pane and open settings for the last row.
 * onCreate picks the theme, builds the drawer, detects phone or tablet layout, then runs upgrade
 * and consent checks; onResume records the version, reads any pending invite link and registers a
 * Firebase auth listener that onPause removes. Layout and theme flags are also written to the
 * "PocketAC" preferences for other screens to read. Invite ids saved from a dynamic link are
 * checked against the realtime database and open AcceptInvite once a signed-in user is present.
 * Static helpers convert distances between feet, millimetres and metres.
 */
package com.drateren.pocketAC;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PocketAC extends AppCompatActivity {

    /**
     * Holds feet per millimetre, so the helpers divide by it to get millimetres: 10 ft /
     * 0.0032808399 ≈ 3048 mm.
     */
    private static final double ftToMM = 0.0032808399; // convert ft to mm
    /**
     * Holds millimetres per foot, so the helpers divide by it to get feet: 609.6 mm / 304.8 = 2
     * ft.
     */
    private static final double mmToFt = 304.8;       // mm to ft

    /**
     * Static and assigned in each onCreate, so it always refers to the drawer list of the most
     * recently created instance.
     */
    public static ListView mDrawerList;                // drawer listView
    public static CharSequence mTitle;
    public static ActionBarDrawerToggle mDrawerToggle;
    /**
     * Only requestCode matched in onRequestPermissionsResult for the storage permission asked in
     * performUpdates.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 122;
    /**
     * Order is the contract for the whole drawer: an index here is the position that
     * DrawerItemClickListener and selectItem switch on, and the icon index in populateList.
     * Entries 2 and 7 are drawn as dividers, with their text hidden, by the adapter in onCreate.
     */
    private final String[] mDrawerStrings = new String[]{"Tools", "Camera Log", "Reference",
            "Cameras", "Film Stocks", "Filters", "Lenses", "Help", "About Pocket AC", "Settings"};
    private final CharSequence mDrawerTitle = "Pocket AC";  // drawer title
    private DrawerLayout mDrawerLayout;
    /**
     * App state shared with other screens lives here, while user-chosen options are read from the
     * default preferences in onCreate.
     */
    private SharedPreferences settings;             // settings directory
    /**
     * Last drawer section shown as content; selectItem re-checks this row after every click, so
     * the highlight stays on it when Settings opens another activity.
     */
    private int mPosition = 0;                      // mDrawerList position stored here
    /**
     * Set by the first back press at the root of the back stack; a second press while true
     * finishes the activity. Cleared by a pop and by onResume.
     */
    private boolean doubleBack = false;
    private boolean isLight = false;

    /**
     * True when the layout has a visible right_fragment pane, that is, the two-pane landscape
     * layout.
     */
    private boolean isTablet = false;
    /**
     * True when the layout has no DrawerLayout; mDrawerToggle is then never created, so every
     * toggle use is guarded by this flag.
     */
    private boolean isLargeTablet = false;

    /**
     * Request code for the sign-in screen started from the invite dialog, matched in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 1;

    /**
     * Request code for the consent screen started by checkGdpr, matched in onActivityResult.
     */
    private static final int GDPR = 2; // for GDPR request code

    private FirebaseAuth firebaseAuth;
    /**
     * Added in onResume and removed in onPause, so it only acts while the activity is in the
     * foreground.
     */
    private FirebaseAuth.AuthStateListener authStateListener;


    /**
     * Order matters here: the theme must be set before super.onCreate and setContentView so the
     * inflated views use it, and isLight must be known before populateList picks icons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        settings = getSharedPreferences("PocketAC", MODE_PRIVATE);

        // theme_option 1 is light theme
        // theme_option 2 is dark theme

        if (sPref.getString("theme_option", "2").equals("1")) {
            // Mirrors the chosen theme into app state, where other screens can read it without
            // parsing the string option.
            settings.edit().putBoolean("isLight", true).apply();
            setTheme(R.style.Theme_Light_3);
            isLight = true;
        } else {
            settings.edit().putBoolean("isLight", false).apply();
            setTheme(R.style.Theme_Dark_3);
            isLight = false;
        }

        // Crashlytics
        if (sPref.getBoolean("send_crashes", true)) {
            // Crash reporting starts only when the user's option is on; it defaults to on when the
            // option was never set.
            Fabric.with(this, new Crashlytics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pocketac);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Rows come from populateList as maps whose "title" and "image" keys bind to the row's
        // text and image views.
        SimpleAdapter adapter = new SimpleAdapter(this,
                populateList(),
                R.layout.drawer_row,
                new String[]{"title", "image"},
                new int[]{R.id.row_text, R.id.row_img}) {

            // Divider rows and normal rows share recycled views, so every branch sets each
            // property it touches.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the Item from ListView
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(R.id.row_text);
                ImageView img = (ImageView) view.findViewById(R.id.row_img);
                View divider = view.findViewById(R.id.divider);
                LinearLayout rowContainer = (LinearLayout) view.findViewById(R.id.drawer_row_container);
                // The first time a row view is seen, its layout height is cached in the tag; later
                // normal rows restore it after a divider row has shrunk the view.
                if (rowContainer.getTag() == null) {
                    rowContainer.setTag(rowContainer.getLayoutParams().height);
                }

                // Positions 2 and 7 become thin dividers: text and icon hidden, divider shown.
                if (position == 2 || position == 7) {

                    rowContainer.getLayoutParams().height = 48;

                    tv.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);

                    divider.setVisibility(View.VISIBLE);
                    // Assigning a click listener, even null, marks the view clickable, so it
                    // consumes the tap and the ListView's item listener is not reached for divider
                    // rows.
                    view.setOnClickListener(null);
                } else {
                    // Rows are recycled through convertView, so a normal row must undo the
                    // visibility, height and clickability that a divider row set.
                    rowContainer.getLayoutParams().height = (Integer) rowContainer.getTag();
                    // Clears the clickable state a divider row left on a recycled view, so taps
                    // reach the ListView's item listener again.
                    view.setClickable(false);
                    tv.setTextSize(16);
                    tv.setVisibility(View.VISIBLE);
                    img.setVisibility(View.VISIBLE);

                    divider.setVisibility(View.GONE);
                }
                return view;
            }
        };

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Activity title saved so onDrawerClosed can put it back after the drawer showed
        // mDrawerTitle.
        mTitle = getTitle();

        // Drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A null DrawerLayout means the large-tablet layout with the list always visible; no
        // toggle is made there and the action bar gets a fixed title instead.
        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                    R.string.drawer_close) {
                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    if (getSupportActionBar() != null) {
                        setTitle(mTitle);
                    }
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (getSupportActionBar() != null) {
                        setTitle(mDrawerTitle);
                    }
                }
            };
            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // Written on both branches so the stored flag never keeps a value from a different
            // layout.
            settings.edit().putBoolean("isLargeTablet", false).apply();
        } else {
            isLargeTablet = true;
            settings.edit().putBoolean("isLargeTablet", true).apply();
            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setTitle(" Pocket AC");
            }
        }

        // figure out if tablet device based on layout, if tablet then put it in landscape mode
        View tabletLayout = findViewById(R.id.right_fragment);
        // if tablet landscape
        if (tabletLayout != null && tabletLayout.getVisibility() == View.VISIBLE) {
            settings.edit().putBoolean("isTablet", true).apply();
            // lock to landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
        } else {
            settings.edit().putBoolean("isTablet", false).apply();
            // lock to portrait orientation only for mobile
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Start-up content is the tools list, the same fragment as drawer position 0.
        CalculatorListFragment calcFrag = new CalculatorListFragment();

        // On recreation the fragment manager restores the old fragments, so adding again would
        // stack a duplicate. The add goes on the back stack, which is why checkBackKeyPress only
        // pops when more than one entry exists.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().addToBackStack(null)
                    .add(R.id.left_fragment, calcFrag)
                    .commit();
        }

        // Highlights the first row to match the tools list shown at start-up.
        mDrawerList.setItemChecked(0, true);

        // set up the action bar
        ActionBar mActionBar = getSupportActionBar();

        // With a drawer, the home button is enabled so the toggle can open it from the action bar;
        // without one, the action bar shows the app icon instead.
        if ((mActionBar != null) && (!isLargeTablet)) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        } else if ((mActionBar != null) && (isLargeTablet)) {
            mActionBar.setDisplayOptions(10);
            mActionBar.setIcon(R.drawable.ic_pocketac);
        }

        // perform on upgrade actions
        performUpdates();

        // check if user has opted in to GDPR
        checkGdpr();

        // Kept in a field for onResume, onPause and the invite code, which all use the same
        // instance.
        firebaseAuth = FirebaseAuth.getInstance();

        firebaseAuth = FirebaseAuth.getInstance();

        // Signed-in users whose email is not yet verified are sent a verification email and signed
        // straight out, so only verified accounts stay signed in.
        authStateListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    if (!user.isEmailVerified()) {
                        // The success toast appears when the send completes, which may be after
                        // the sign-out below has already run.
                        user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(), "Email verification has been sent. Please click the link in the email", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // Sign-out triggers this listener again, but with no user, so the branch
                        // does not repeat.
                        FirebaseAuth.getInstance().signOut();
                        invalidateOptionsMenu();
                    }
                }
            }
        };
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Maps a tap to a section; the row is unchecked here and selectItem checks mPosition
         * afterwards.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // Position 9, Settings, opens another activity, so it is not stored and the highlight
            // stays on the section still showing.
            if (position < 9) {
                mPosition = position;
            }

            mDrawerList.setItemChecked(position, false);
            selectItem(position);
        }
    }

    /**********************
     * Helpers
     **********************/
    // drawer menu handler
    private void selectItem(int position) {
        // Every content case clears the back stack before the replace, so each section starts from
        // a single entry and back from it goes to the exit prompt.
        Fragment calcFrag;
        switch (position) {
            // open calculators
            case 0:
                calcFrag = new CalculatorListFragment();

                // Must run before replaceFragment; clearing afterwards would pop the new fragment
                // too.
                clearBackStack();
                replaceFragment(calcFrag);
                break;
            // open camera logs
            case 1:

                calcFrag = new ProductionListFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            // open cameras
            case 3:

                calcFrag = new CameraListFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            // open film stocks
            case 4:

                calcFrag = new FilmStockListFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            // open filters
            case 5:

                calcFrag = new FilterListFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            //open lens reference
            case 6:
                calcFrag = new LensReferenceFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            case 8:
                calcFrag = new AboutFragment();

                clearBackStack();
                replaceFragment(calcFrag);
                break;
            // Reached for position 9 and for any index without its own case, including the divider
            // positions 2 and 7, and opens the settings activity.
            default:
                Intent intent = new Intent(this, Prefs.class);
                startActivity(intent);
                break;
        }

        // Highlight the selected item and close the drawer
        mDrawerList.setItemChecked(mPosition, true);
        // On large tablets there is no DrawerLayout to close.
        if (!isLargeTablet) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Each replacement is added to the back stack, so with the start-up entry the count becomes 2
     * and back returns to the previous list.
     */
    private void replaceFragment(Fragment calcFrag) {
        getFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.left_fragment, calcFrag)
                .commit();
    }

    // handling back key press
    @Override
    public void onBackPressed() {
        // With a drawer open, back only closes it; otherwise it goes to the shared back-stack
        // handling.
        if (!isLargeTablet) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                checkBackKeyPress();
            }
        } else {
            checkBackKeyPress();
        }
    }

    /**
     * Pops one fragment while more than one entry exists; at the root, the first press shows a
     * prompt and sets doubleBack, the second finishes. Example: stack [tools, detail] pops to
     * [tools]; then two presses exit.
     */
    private void checkBackKeyPress() {

        ActionBar actionBar = getSupportActionBar();

        // if currently displaying detail fragment add back button
        if (!isTablet && actionBar != null) {
            // Returns the action bar to its drawer state in case a detail screen had replaced the
            // drawer icon with an up arrow.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Greater than one because the first entry holds the root list; popping it would leave the
        // left pane empty.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
            doubleBack = false;
        } else if (doubleBack) {
            finish();
        } else {
            this.doubleBack = true;
            Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pops every back-stack entry and, on tablets, removes the right-pane detail, so a newly
     * chosen section does not sit on top of the old one's screens.
     */
    private void clearBackStack() {

        ActionBar actionBar = getSupportActionBar();

        // if currently displaying detail fragment add back button
        if (!isTablet && actionBar != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping to the first entry's id inclusively removes all entries in one call: [tools,
            // detail, detail] becomes empty, leaving the pane free for replaceFragment.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // On two-pane layouts the detail pane is not on the back stack, so it is removed
        // separately to avoid showing the old section's detail beside the new list.
        if (isTablet) {
            Fragment rightFrag = getFragmentManager().findFragmentById(R.id.right_fragment);

            if (rightFrag != null) {
                getFragmentManager().beginTransaction().remove(rightFrag).commit();
            }
        }
    }

    // populate ListView drawer
    private ArrayList<HashMap<String, String>> populateList() {

        // dynamically add icons based on light theme
        int[] images;

        // Icons follow the theme and are ordered to match mDrawerStrings; the entries at 2 and 7
        // exist only to keep indexes aligned, since those rows hide their icon.
        if (isLight) {
            images = new int[]{R.drawable.ic_drawer_aperture_light,
                    R.drawable.ic_drawer_pencil_light,
                    R.drawable.ic_drawer_pencil_light,
                    R.drawable.ic_drawer_camera_light,
                    R.drawable.ic_drawer_stocks_light,
                    R.drawable.ic_drawer_filters_light,
                    R.drawable.ic_drawer_lens_pl_light,
                    R.drawable.ic_mountain_light,
                    R.drawable.ic_drawer_about_light,
                    R.drawable.ic_drawer_settings_light};
        } else {
            images = new int[]{R.drawable.ic_drawer_aperture,
                    R.drawable.ic_drawer_pencil,
                    R.drawable.ic_drawer_pencil,
                    R.drawable.ic_drawer_camera,
                    R.drawable.ic_drawer_stocks,
                    R.drawable.ic_drawer_filters,
                    R.drawable.ic_drawer_lens_pl,
                    R.drawable.ic_mountain,
                    R.drawable.ic_drawer_about_dark,
                    R.drawable.ic_drawer_settings};
        }
        // Each row in the ListView holds a String and an Integer for image
        ArrayList<HashMap<String, String>> myList = new ArrayList<>();

        // Iterates over mDrawerStrings, so images needs at least as many entries; both hold ten
        // now.
        for (int i = 0; i < mDrawerStrings.length; i++) {

            HashMap<String, String> map = new HashMap<>();
            map.put("title", mDrawerStrings[i]);
            // Stored as text because the maps are String to String; SimpleAdapter parses a numeric
            // string as a drawable resource id for an ImageView.
            map.put("image", Integer.toString(images[i]));

            myList.add(map);
        }
        return myList;
    }

    // fix titles
    @Override
    public void setTitle(CharSequence title) {

        // Routes titles to the support action bar, which is the bar this activity shows.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Syncs the toggle icon with the drawer's open or closed state once restored state is applied;
     * skipped when no toggle exists.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (!isLargeTablet) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * Passes configuration changes on to the toggle so its icon matches the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (!isLargeTablet) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    // on upgrade actions
    private void performUpdates() {

        // The stored version is written in onResume, which runs after this, so the comparison sees
        // the version from the last run. A first install compares against the "1.0.1" default.
        String oldVersion = settings.getString("version", "1.0.1");
        String newVersion = getResources().getString(R.string.version);

        // Runs at most once per version change: temp-folder cleanup, via the permission request if
        // needed, plus the changelog dialog.
        if (!oldVersion.equals(newVersion)) {

            // check android version, if android M then need to requestPermission
            if (Build.VERSION.SDK_INT >= 23) {
                // first ask for permissions
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // permission not granted yet, request it
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    // Permission already held, so the cleanup runs now; otherwise it runs from
                    // onRequestPermissionsResult once granted.
                    deleteTempOnUpgrade();
                }
            } else {
                deleteTempOnUpgrade();
            }
            // version has changed, display new stuff dialog
            displayWhatsNew();
        }
    }

    /**
     * Launches the consent screen until it returns RESULT_OK; onActivityResult then stores
     * shownGdpr, and any other result closes this activity.
     */
    private void checkGdpr() {

        boolean shownGdpr = settings.getBoolean("shownGdpr", false);

        if (!shownGdpr) {

            Intent gdpr = new Intent(this, Gdpr.class);
            startActivityForResult(gdpr, GDPR);
        }
    }

    // delete temp folder on upgrade
    private void deleteTempOnUpgrade() {
        // MAKE SURE EXTERNAL STORAGE IS AVAILABLE
        final String state = Environment.getExternalStorageState();
        String folder;
        // The folder is on shared storage, so nothing is attempted unless the storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // Any exception while checking or deleting is only printed, so a failed cleanup
                // never stops start-up.
                folder = Environment.getExternalStorageDirectory() + "/PocketAC/.temp";

                boolean foldExist = new File(folder).exists();

                if (foldExist) {
                    File file = new File(folder);
                    deleteRecursive(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("File not accessible");
        }
    }

    // delete files recursively
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children go first because a directory can only be deleted once it is empty.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // The boolean result is not checked, so a file that cannot be deleted is left in place
        // silently.
        fileOrDirectory.delete();
    }

    // getting permission result  by putting your code in onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // grantResults can be empty when the request was interrupted, so the length is checked
            // before reading the first result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteTempOnUpgrade();
            } else {
                // On denial the cleanup is skipped, and the version written in onResume means it
                // is not retried on the next start.
                Toast.makeText(this,
                        "Write access denied. Please turn on WRITE permissions for Pocket AC to " +
                                "use allow it to email camera logs.",
                        Toast.LENGTH_LONG).show();
                // Permission Denied
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {

        // Resets the last-handled invite to the same default saveEmailInvite reads, so after a
        // restart the same invite link is treated as new again.
        settings.edit().putString("lastInviteId", "1").apply();

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Recorded on every resume, so performUpdates in the next onCreate sees no change until
        // the version resource differs.
        settings.edit().putString("version", getResources().getString(R.string.version)).apply();

        // A back press from a previous visit must not count toward the exit double press.
        doubleBack = false;

        super.onResume();

        // Runs on every resume, so a link that arrives while the activity was in the background is
        // still read.
        saveEmailInvite();

        // Covers a user who was already signed in, or has just signed in via onActivityResult,
        // which runs before onResume.
        if (firebaseAuth.getCurrentUser() != null) {
            checkSavedInvite();
        }

        // Balanced by the removal in onPause, so the listener is registered at most once at a
        // time.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * Handles both the sign-in screen and the consent screen; the two request codes are checked
     * independently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            if (resultCode == RESULT_OK) {

                Toast.makeText(this, "Signed in!", Toast.LENGTH_SHORT).show();

                // add name if signed in with email
                final FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {

                    // Reads the user's node once to tell a returning user from a new one before
                    // writing.
                    FirebaseDatabaseHolder.getDatabase()
                            .getReference()
                            .child("users")
                            .child(user.getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    FirebaseDatabase database = FirebaseDatabaseHolder.getDatabase();

                                    // see if user exists, update, create if new
                                    Map<String, Object> userValues = new HashMap<>();

                                    // Placeholder that the database server replaces with its own
                                    // time on write, so device clock differences do not matter.
                                    userValues.put("last_login", ServerValue.TIMESTAMP);

                                    String userName = user.getDisplayName();

                                    // Email sign-ins may have no display name, so the email is
                                    // used as the name when it is null or empty.
                                    if (userName == null || userName.equals("")) {
                                        userName = user.getEmail();
                                    }
                                    userValues.put("name", userName);

                                    // An existing user gets only the changed fields merged,
                                    // keeping created and email; a new user gets the full record
                                    // written with setValue.
                                    if (dataSnapshot.exists()) {
                                        database.getReference().child("users").child(user.getUid()).updateChildren(userValues);
                                    } else {
                                        userValues.put("created", ServerValue.TIMESTAMP);

                                        // Stored in lower case so the same address always produces
                                        // the same value whatever case it was typed in.
                                        userValues.put("email", user.getEmail().toLowerCase());

                                        database.getReference().child("users").child(user.getUid()).setValue((Object) userValues);
                                    }
                                    // onResume, which follows this result, checks for a saved invite
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Signed out!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Log in failed. Check internet connection!", Toast.LENGTH_SHORT).show();
            }
        }

        // Declining consent closes the activity, so it is asked again on the next launch.
        if (requestCode == GDPR) {
            if (resultCode == RESULT_OK) {
                settings.edit().putBoolean("shownGdpr", true).apply();
            } else {
                finish();
            }
        }

    }

    // Whats new notification, shown only after update
    private void displayWhatsNew() {

        // The dialog shows the first two changelog entries joined without a separator, so the
        // array must hold at least two.
        String[] whatsNew = getResources().getStringArray(R.array.changelog);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.whats_new));

        String message = whatsNew[0] + whatsNew[1];

        alert.setMessage(message)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }


    //*******************************************************************
    // Read invite details from a pending dynamic link
    //*******************************************************************
    private void saveEmailInvite() {

        // Reads the link from the intent that started the activity; a null result means no link,
        // and failures are only logged.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(this.getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {

                            // Extract invite; the link is read once, so a later resume doesn't save it again
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            getIntent().setData(null);

                            // Save invite details from the deep link
                            settings.edit().putString("inviteId", deepLink.getQueryParameter("invite"))
                                    .apply();
                            // Both values must be non-empty for checkSavedInvite to look the
                            // invite up.
                            settings.edit().putString("inviteProductionId", deepLink.getQueryParameter("log"))
                                    .apply();

                            // if user is currently logged in
                            if (firebaseAuth.getCurrentUser() != null) {
                                // retrieve last invite Id
                                String lastInviteId = settings.getString("lastInviteId", "1");

                                // if not same invite
                                if (!(lastInviteId.equals(deepLink.getQueryParameter("invite")))) {
                                    // save invite to Id, and retrieve production
                                    settings.edit().putString("lastInviteId", deepLink.getQueryParameter("invite"))
                                            .apply();

                                    // Only a different invite id triggers the lookup: a stored
                                    // "abc" and a link carrying "abc" again skip it, so the same
                                    // invite is not reopened on each resume.
                                    checkSavedInvite();
                                }
                            } else {
                                // need user to sign in
                                AlertDialog.Builder alert = new AlertDialog.Builder(PocketAC.this);

                                // The invite ids are already saved above, so after sign-in the
                                // onResume that follows finds a user and calls checkSavedInvite.
                                alert.setTitle("Sign-In/register for an account to join production");
                                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Canceled.
                                    }
                                });
                                // The sign-in screen offers email and password only, and its
                                // result arrives in onActivityResult under RC_SIGN_IN.
                                alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Start sign in/sign up activity
                                        startActivityForResult(
                                                AuthUI.getInstance()
                                                        .createSignInIntentBuilder()
                                                        .setIsSmartLockEnabled(false)
                                                        .setAvailableProviders(Arrays.asList(
                                                                new AuthUI.IdpConfig.Builder("password").build()))
                                                        .setTheme(R.style.LoginTheme)
                                                        .setTosUrl("http://app.example/terms/")
                                                        .build(),
                                                RC_SIGN_IN);

                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are logged only; the screen carries on without invite data.
                        Log.w("GoT", "getDynamicLink:onFailure", e);
                    }
                });
    }

    // if they have a saved invite then go to accept invite activity
    // clear the saved values if the invite has expired
    private void checkSavedInvite() {

        // Open accept invite activity . . . .
        String inviteId = settings.getString("inviteId", "");
        // Empty strings mean no pending invite; the expired branch below writes them back to
        // empty.
        String productionId = settings.getString("inviteProductionId", "");

        // if all exist
        if (!productionId.isEmpty() && !inviteId.isEmpty()) {

            // show the progress dialog
            final ProgressDialog dialog = new ProgressDialog(this);
            // The dialog is dismissed on both the data and the cancelled paths of the listener
            // below.
            dialog.setMessage("Retrieving invitation");
            dialog.show();

            // get the data
            FirebaseDatabaseHolder.getDatabase()
                    .getReference()
                    .child("firebase_invites")
                    .child(productionId)
                    .child(inviteId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // A missing node is treated as an expired invite and the stored ids
                            // are cleared, so later resumes do not look it up again.
                            if (dataSnapshot.exists()) {
                                // get the invite details and go to Accept invite Activity
                                Invite invite = dataSnapshot.getValue(Invite.class);

                                // A node that cannot be mapped to Invite opens nothing and keeps
                                // the stored ids.
                                if (invite != null) {
                                    Intent inviteIntent = new Intent(getApplicationContext(), AcceptInvite.class);

                                    inviteIntent.putExtra("productionId", invite.getProductionId());
                                    inviteIntent.putExtra("title", invite.getTitle());
                                    inviteIntent.putExtra("inviter", invite.getInviter());
                                    inviteIntent.putExtra("date", invite.getDate());

                                    startActivity(inviteIntent);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Sorry this invite has expired.",
                                        Toast.LENGTH_LONG)
                                        .show();
                                settings.edit().putString("inviteId", "").apply();
                                settings.edit().putString("inviteProductionId", "").apply();
                            }

                            // Runs for both the found and the expired case, so the dialog never
                            // stays up after a result.
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // The stored ids are kept here, so the lookup is tried again on the
                            // next resume.
                            Toast.makeText(getApplicationContext(), "Check your internet connection!", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (!isLargeTablet) {
            // Lets the toggle handle the home button first, opening or closing the drawer; not
            // done on large tablets, which have no toggle.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        // Handle your other action bar items...
        super.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();

    }

    //***************************************
    //     Helpers
    //***************************************

    // Metric conversions and vice versa
    public static double convertFeetToMM(double feet) {
        // Divides by feet per millimetre: 1 ft / 0.0032808399 ≈ 304.8 mm.
        return feet / ftToMM;
    }

    public static double convertFeettoM(double feet) {
        // Same as the millimetre conversion then divided by 1000: 10 ft gives ≈ 3048 mm, so ≈
        // 3.048 m.
        return feet / ftToMM / 1000;
    }

    public static double convertMMToM(double mm) {
        return mm / 1000;
    }

    public static double convertMMtoFeet(double mm) {
        // Divides by millimetres per foot: 3048 mm / 304.8 = 10 ft.
        return mm / mmToFt;
    }

    public static double convertMToMM(double m) {
        return m * 1000;
    }

    public static double convertMtoFeet(double m) {
        // Converts to millimetres first, then to feet: 1 m = 1000 mm, and 1000 / 304.8 ≈ 3.281 ft.
        return (m * 1000) / mmToFt;
    }
}
