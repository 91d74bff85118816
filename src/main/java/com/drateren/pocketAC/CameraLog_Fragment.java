/*
 * Shows one production day's shot log as a list and lets the user add shots and takes, filter by
 * camera, and circle, slate, edit, delete or email entries. Rows come from
 * ProductionContentProvider.CONTENT_URI_3 through a CursorLoader whose selection is built from
 * dayId and filterCameraString. The context menu re-runs the same selection and order, so a list
 * position maps to the same row. New takes are built in logNewTake by copying the last visible row
 * for a camera, incrementing its take and giving it the next day-wide row number. When a user is
 * signed in, the same data is written under shots/production/day in Firebase Realtime Database,
 * and a child listener attached in onResume and removed in onPause follows remote changes. Column
 * visibility, camera count and report mode come from the "Productions" preferences; the camera
 * filter is saved to "CameraLog" preferences in onDestroy and restored in onCreate.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as its own loader callback, so the loader with id CAMERA_LOG_LIST_LOADER feeds the adapter
 * built in onCreateView.
 */
public class CameraLog_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so the value is shared by every instance of this fragment; true while the day has no
     * visible shot. Read by the Add Take guard and by getRow, which returns 1 without querying
     * while it is set.
     */
    public static boolean firstShot;
    private SimpleCursorAdapter adapter;
    /**
     * Local id of the production day. It is read from "Production_Days_Fragment" preferences in
     * onCreate and again in onCreateLoader, and spliced into every selection string.
     */
    private long dayId;
    private ListView cameraLogListView;
    private TextView filterWarning;
    private static final int CAMERA_LOG_LIST_LOADER = 1;
    /**
     * When true, takes are tracked: the Add Take and Circle Take items, the take column and the
     * take header appear, and the delete prompt shows the take.
     */
    private boolean cameraReportMode = false;

    /**
     * Visibility of the optional columns. The defaults equal the "pColumns" default string parsed
     * in onResume, so they hold until that string has exactly 12 tokens. clipCol also decides
     * whether Add Take opens a footage keypad or logs footage "0" directly.
     */
    private boolean clipCol = false;
    private boolean descriptionCol = true;
    private boolean lensCol = true;
    private boolean stopCol = true;
    private boolean focusCol = true;
    private boolean heightCol = true;
    private boolean stockCol = true;
    private boolean filterCol = true;
    private boolean tiltCol = false;
    private boolean panCol = false;
    private boolean rollCol = false;
    private boolean notesCol = true;
    /**
     * Request code for every activity started for a result; onActivityResult tells them apart by
     * keypadType, not by this code.
     */
    private static final int GET_CODE = 0;
    /**
     * Which activity the pending result comes from: 0 new shot, 1 single-camera take keypad, 2
     * multi-camera take keypad. Saved in onSaveInstanceState so a recreated fragment still knows
     * how to read the result.
     */
    private int keypadType = 0;
    /**
     * True only when the production has more than one camera; it gates the filter menu, the camera
     * prompts and roll coloring.
     */
    private boolean multiCam = false;
    private boolean filterCamera = false;
    /**
     * SQL suffix appended to the list's selection: "" for no filter, or " AND camera = N" for
     * camera N from 1 to 5. The filter dialog keeps it in step with filterCamera and
     * filterCameraIndex.
     */
    private String filterCameraString = "";
    /**
     * Camera number used for the filter banner and for new shots and takes outside multi-camera
     * logging; reset to 1 when the filter is cleared.
     */
    private int filterCameraIndex = 1;
    /**
     * Setup count from the last finished load; written to the local day record and, in onDestroy,
     * to Firebase.
     */
    private int shotCount = 0;
    /**
     * Start of the current rate window, or the time until which Add Take is refused after a burst;
     * see updateSpamCounter.
     */
    private long spamCounterTimestamp = 0;
    private int spamCounter = 0;

    /**
     * App-wide "PocketAC" preferences, read here for the light or dark icon choice.
     */
    private SharedPreferences gSettings;
    /**
     * "CameraLog" preferences that hold the camera filter between fragment instances.
     */
    private SharedPreferences settings;
    /**
     * "Productions" preferences: camera count, column string, film flag, report mode and the
     * production's Firebase id.
     */
    private SharedPreferences pSettings;

    //Firebase/GoogleSignIn
    private FirebaseAuth firebaseAuth;
    /**
     * Firebase key of the day. When it is empty, onDestroy skips the remote day update.
     */
    private String firebaseDayId;
    private String firebaseProductionId = "";
    private FirebaseDatabase firebaseDatabase;
    /**
     * Node shots/production/day that the child listener is registered on; detachDatabaseListener
     * removes the listener from this same reference.
     */
    private DatabaseReference shotsDatabaseReference;
    /**
     * Non-null exactly while a listener is registered, which keeps attachDatabaseListener from
     * adding a second one.
     */
    private ChildEventListener childEventListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keypadType", keypadType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores which keypad was open, so a result delivered after recreation is routed
        // correctly in onActivityResult.
        if (savedInstanceState != null)
            keypadType = savedInstanceState.getInt("keypadType", 0);
        setHasOptionsMenu(true);
        // Starts the list loader before the camera filter is read below. onResume calls
        // restartLoader, so the list shown after resume uses the restored filter.
        getLoaderManager().initLoader(CAMERA_LOG_LIST_LOADER, null, this);

        gSettings = getActivity().getSharedPreferences("PocketAC", 0);
        pSettings = getActivity().getSharedPreferences("Productions", 0);
        settings = getActivity().getSharedPreferences("CameraLog", 0);

        // The saved filter is restored only for multi-camera productions. With one camera the
        // filter stays off and new shots use camera 1.
        if (pSettings.getInt("pNumCams", 1) > 1) {
            multiCam = true;
            filterCamera = settings.getBoolean("filter", false);
            filterCameraString = settings.getString("filterCameraString", "");
            filterCameraIndex = settings.getInt("filterCameraIndex", 1);
        }

        // Defaults to true, so take tracking is on unless the production turns it off.
        cameraReportMode = pSettings.getBoolean("pCameraReportMode", true);

        SharedPreferences prefs = getActivity().getSharedPreferences("Production_Days_Fragment", 0);
        // Falls back to day id 1 if no day was stored.
        dayId = prefs.getLong("dayId", 1);
        firebaseDayId = prefs.getString("dayFirebaseId", "");

        firebaseProductionId = pSettings.getString("pFirebaseId", "1");

        //Initialize Firebase
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_report_v3, container, false);

        cameraLogListView = (ListView) view.findViewById(R.id.camera_log_listview);
        filterWarning = (TextView) view.findViewById(R.id.filter_warning);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(cameraLogListView);

        // columns and layouts are parallel: entry i of columns fills the view at entry i of
        // layouts, so misc6, misc7 and misc8 land in the tilt, pan and roll-angle views. Both
        // arrays must change together.
        String[] columns = new String[] {"roll", "scene", "description", "lens", "aperture", "focus", "height", "stock", "filters", "remarks", "take", "pickup", "footage", "misc6", "misc7", "misc8", "ser", "camera"};
        int[] layouts = new int[] {R.id.roll, R.id.scene, R.id.description, R.id.lens, R.id.aperture, R.id.focus, R.id.height, R.id.stock, R.id.filter, R.id.remarks, R.id.take, R.id.pu, R.id.footage, R.id.tilt, R.id.pan, R.id.rollangle, R.id.ser, R.id.camera};

        // The adapter starts with no cursor; onLoadFinished swaps one in.
        adapter = new SimpleCursorAdapter(view.getContext(), R.layout.camera_report_row, null, columns, layouts, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Runs first so the camera and pickup text views hold this row's values before the
                // checks below read or overwrite them.
                super.bindView(view, context, cursor);

                //Row background colors based on lightMode setting
                SharedPreferences prefs = getActivity().getSharedPreferences("PocketAC", 0);
                // Index 20 of the loader projection is "good". A value of "1" marks a circled
                // take, drawn with the circle background of the current light or dark theme.
                if (cursor.getString(20).equals("1")) {
                    if (prefs.getBoolean("isLight", false))
                        view.setBackgroundColor(getResources().getColor(R.color.camera_log_row_circle_light));
                    else
                        view.setBackgroundColor(getResources().getColor(R.color.camera_log_row_circle_dark));
                }
                else {
                    if (prefs.getBoolean("isLight", false))
                        view.setBackgroundColor(getResources().getColor(R.color.camera_log_row_bg_light));
                    else
                        view.setBackgroundColor(getResources().getColor(R.color.camera_log_row_bg_dark));
                }

                // Index 12 is "pickup" in the loader projection.
                if (cursor.getString(12).equals("0")) {
                    TextView pickup = (TextView) view.findViewById(R.id.pu);
                    // A pickup of "0" is shown as blank rather than as the digit.
                    pickup.setText("");
                }

                // colorRolls reads the camera text that super.bindView has just set.
                if (multiCam)
                    colorRolls(view);

                // Runs on every bind because ListView recycles row views, so each row must get the
                // current column flags again.
                toggleColumns(view);
            }
        };

        cameraLogListView.setAdapter(adapter);
        // ALWAYS_SCROLL keeps the list pinned to its last row as rows are added. Context actions
        // switch it to NORMAL so the list stays where the user was.
        cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        //EmptyView
        TextView empty = (TextView) view.findViewById(R.id.empty_list_text);
        empty.setText(R.string.empty_shot_list);
        empty.setTextSize(16);
        empty.setPadding(0, 8, 0, 0);
        cameraLogListView.setEmptyView(empty);
        // ListView switches the empty view's visibility itself when the adapter's content changes;
        // hiding it here keeps it off screen until data arrives.
        empty.setVisibility(View.GONE);

        toggleFilterWarning(); //Show filter warning if shots are being filtered by camera

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SharedPreferences prefs = getActivity().getSharedPreferences("Production_Days_Fragment", 0);
        // Re-read because this runs on every restartLoader, so the stored day is picked up each
        // time the loader is rebuilt.
        dayId = prefs.getLong("dayId", 1);

        String [] projection = new String[] {"_id", "roll", "scene", "description", "lens", "aperture", "focus", "height", "stock", "filters", "remarks", "take", "pickup", "footage", "misc6", "misc7", "misc8", "ser", "row", "camera", "good"};
        // Only visible rows of the day are listed, since deleted shots have visible = 0.
        // filterCameraString, such as " AND camera = 2", narrows the list to one camera. The query
        // in onContextItemSelected must use this same selection and order.
        String selection = "visible = 1 AND production_day_id = " + dayId + filterCameraString;
        // Sorting by row gives log order; getRow gives each new take the highest row plus 1, so it
        // lands last.
        return new CursorLoader(getActivity(), ProductionContentProvider.CONTENT_URI_3, projection, selection, null, "row ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data){
        // swapCursor does not close the previous cursor; the loader owns it.
        adapter.swapCursor(data);

        String [] projection1 = new String[] {"take"};
        // Each setup is counted by its first take. For example, takes 1,2,3 and 1,2 give 2 setups.
        // The whole day is counted, whatever camera the view is filtered to.
        String selection1 = "visible = 1 AND production_day_id = " + dayId + " AND take = 1";
        Cursor cursor1 = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection1, selection1, null, null);
        // shotCount keeps its previous value if the query returns null.
        if (cursor1 != null) {
            shotCount = cursor1.getCount();
            cursor1.close();
        }

        ContentValues values = new ContentValues();
        values.put("setups", shotCount);
        // Stores the count in the day's "setups" column, addressed by the static
        // ProductionDaysFragment.rowid rather than by dayId.
        Uri uri2 = Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(ProductionDaysFragment.rowid));
        getActivity().getContentResolver().update(uri2, values, null, null);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the static edit flag that the Edit context item sets before opening LogNewShot,
        // so coming back here ends edit mode.
        ProductionListFragment.editMode = false;

        // A comma list of twelve 0/1 flags in the order clip, description, lens, stop, focus,
        // height, stock, filter, tilt, pan, roll, notes. The default turns on everything except
        // clip, tilt, pan and roll.
        String visibleColumns = pSettings.getString("pColumns", "0,1,1,1,1,1,1,1,0,0,0,1");
        StringTokenizer st = new StringTokenizer(visibleColumns, ",");

        int i = 0;
        int tokenSize = st.countTokens();
        String token[] = new String[tokenSize];
        // A string with any other token count is ignored, and the previous flags stay in force.
        if (tokenSize == 12) {
            while (st.hasMoreTokens()) {
                token[i] = st.nextToken();
                i++;
            }
            // Any token other than "1", including "true", hides the column.
            clipCol = token[0].equals("1");
            descriptionCol = token[1].equals("1");
            lensCol = token[2].equals("1");
            stopCol = token[3].equals("1");
            focusCol = token[4].equals("1");
            heightCol = token[5].equals("1");
            stockCol = token[6].equals("1");
            filterCol = token[7].equals("1");
            tiltCol = token[8].equals("1");
            panCol = token[9].equals("1");
            rollCol = token[10].equals("1");
            notesCol = token[11].equals("1");
        }

        // Headers are updated here. Row containers follow as bindView runs toggleColumns on each
        // rebind after the restart below.
        toggleHeaders(getView());

        String [] projection = new String[] {"_id"};
        // Rows are numbered across all cameras of the day, so the camera filter is left out here.
        String selection = "visible = 1 AND production_day_id = " + dayId;
        Cursor cursor1 = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, null);
        // firstShot is set from the day's rows here, and cleared when a shot is saved or the
        // Firebase listener reports a new shot. It keeps Add Take from running before any shot
        // exists and lets getRow skip its query.
        if (cursor1 != null){
            firstShot = cursor1.getCount() <= 0;
            cursor1.close();
        }

        toggleFilterWarning(); //Show filter warning if shots are being filtered by camera

        // Reloads with the current dayId and filter. This also rebinds rows, so new column
        // settings take effect.
        getLoaderManager().restartLoader(CAMERA_LOG_LIST_LOADER, null, this);
        // Rebuilds the action bar items, which depend on multiCam and cameraReportMode.
        getActivity().invalidateOptionsMenu();

        //Attach database reference listener
        if (firebaseAuth.getCurrentUser() != null)
            attachDatabaseListener();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Reports this screen name to Firebase Analytics on each resume.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "CameraLog_Fragment", "CameraLog_Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the attach in onResume, so no remote updates reach a paused fragment.
        detachDatabaseListener();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Saves the filter state so the next instance restores it in onCreate, provided the
        // production still has several cameras.
        settings.edit().putBoolean("filter", filterCamera).apply();
        settings.edit().putString("filterCameraString", filterCameraString).apply();
        settings.edit().putInt("filterCameraIndex", filterCameraIndex).apply();

        // Runs only when signed in and the day has a Firebase key; otherwise the update path would
        // hold an empty child.
        if (firebaseAuth.getCurrentUser() != null && firebaseDayId != null && !firebaseDayId.equals("")) {
            Map<String, Object> modifiedDay = new HashMap<>();
            // ServerValue.TIMESTAMP is replaced by the server's time when written, so the value
            // does not depend on the device clock.
            modifiedDay.put("modified", ServerValue.TIMESTAMP);
            // shotCount is the value from the last finished load, or 0 if none finished.
            modifiedDay.put("setups", shotCount);
            FirebaseDatabaseHolder.getDatabase().getReference().child("days")
                    .child(firebaseProductionId).child(firebaseDayId).updateChildren(modifiedDay);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Show light or dark mode icons
        boolean mode = gSettings.getBoolean("isLight", false);

        // Item ids are what onOptionsItemSelected switches on: 0 Add Shot, 1 Add Take, 2 Reorder,
        // 3 Filter, 4 Email Log. The order argument matches the id.
        menu.add(0, 0, 0, "Add Shot").setIcon(mode ? R.drawable.ic_action_add_light : R.drawable.ic_action_add_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 2, 2, "Reorder").setIcon(mode ? R.drawable.ic_action_reorder_light : R.drawable.ic_action_reorder_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 4, 4, "Email Log").setIcon(mode ? R.drawable.ic_action_attach_light : R.drawable.ic_action_attach_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Add Take exists only when takes are tracked, and Filter only when there is more than one
        // camera.
        if (cameraReportMode)
            menu.add(0, 1, 1, "Add Take").setIcon(mode ? R.drawable.ic_action_add_take_light : R.drawable.ic_action_add_take_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (multiCam)
            menu.add(0, 3, 3, "Filter").setIcon(mode ? R.drawable.ic_action_filter_light : R.drawable.ic_action_filter)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case 0:
                // Unfiltered multi-camera logging first asks which cameras are shooting. A
                // filtered or single-camera log goes straight to the shot form for
                // filterCameraIndex, which is 1 when unfiltered.
                if (multiCam && filterCamera == false) {
                    intent = new Intent(getActivity(), LogNewShotMultiStart.class);
                    intent.putExtra("numCams", pSettings.getInt("pNumCams", 1));
                    startActivityForResult(intent, GET_CODE);
                } else {
                    intent = new Intent(getActivity(), LogNewShot.class);
                    intent.putExtra("cameraIndex", filterCameraIndex);
                    startActivityForResult(intent, GET_CODE);
                }
                // keypadType 0 means a successful result only re-enables auto-scroll.
                keypadType = 0;
                break;
            case 1:
                // Guard set in onResume and cleared when a shot arrives, because a take needs an
                // earlier shot to copy.
                if (firstShot) {
                    Toast.makeText(getActivity(), "No shots logged yet", Toast.LENGTH_SHORT).show();
                } else {
                    // spamCounterTimestamp lies in the future only while a block set by
                    // updateSpamCounter is active.
                    if (spamCounterTimestamp > System.currentTimeMillis()) {
                        Toast.makeText(getActivity(), "Too many takes logged. Try again in 20 seconds.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (multiCam && filterCamera == false) {
                            // Takes repeat the cameras that logged the scene of the day's last
                            // row. With no rows the list is empty, and nothing is logged.
                            ArrayList<Integer> cameras = findCamerasFromLastShot();
                            // With the clip column on, footage is asked for each camera. The
                            // boolean extras mark which of cameras 1 to 5 shot that scene.
                            if (clipCol) {
                                intent = new Intent(getActivity(), LogNewTakeMulti.class);
                                intent.putExtra("numCams", pSettings.getInt("pNumCams", 1));
                                // pFilm "1" titles the prompt "Footage"; any other value titles it
                                // "Clip".
                                if (pSettings.getString("pFilm", "0").equals("1"))
                                    intent.putExtra("title", "Footage");
                                else
                                    intent.putExtra("title", "Clip");
                                intent.putExtra("aCam", cameras.contains(1));
                                intent.putExtra("bCam", cameras.contains(2));
                                intent.putExtra("cCam", cameras.contains(3));
                                intent.putExtra("dCam", cameras.contains(4));
                                intent.putExtra("eCam", cameras.contains(5));
                                startActivityForResult(intent, GET_CODE);
                                // onActivityResult reads this when the keypad returns, to know the
                                // result holds per-camera extras.
                                keypadType = 2;
                            } else { //No need to start keypad, only need to find the camera of the last shot
                                // Without a clip column, each camera gets a take with footage "0"
                                // at once.
                                for (int camera : cameras)
                                    logNewTake("0", camera);
                            }
                        } else {
                            // Filtered or single camera: one take for filterCameraIndex.
                            // TakeKeypad returns its value in the result intent's action, which
                            // onActivityResult passes on as footage.
                            if (clipCol) {
                                intent = new Intent(getActivity(), TakeKeypad.class);
                                if (pSettings.getString("pFilm", "0").equals("1"))
                                    intent.putExtra("title", "Footage");
                                else
                                    intent.putExtra("title", "Clip");
                                startActivityForResult(intent, GET_CODE);
                                keypadType = 1;
                            } else {
                                logNewTake("0", filterCameraIndex);
                            }
                        }
                    }
                }
                break;
            case 2:
                intent = new Intent(getActivity(), CameraLogSort.class);
                intent.putExtra("multiCam", multiCam);
                startActivity(intent);
                break;
            case 3: //Show the filter dialog if multiple cameras exist
                // Options start as no filter plus A and B. Counts 3 to 5 extend the list, and any
                // other count keeps the three-entry list.
                CharSequence options[] = {"No filter", "A Cam", "B Cam"};
                switch (pSettings.getInt("pNumCams", 1)) {
                    case 3:
                        options = new CharSequence[]{"No filter", "A Cam", "B Cam", "C Cam"};
                        break;
                    case 4:
                        options = new CharSequence[]{"No filter", "A Cam", "B Cam", "C Cam", "D Cam"};
                        break;
                    case 5:
                        options = new CharSequence[]{"No filter", "A Cam", "B Cam", "C Cam", "D Cam", "E Cam"};
                        break;
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setTitle("Filter by Camera");
                final android.app.AlertDialog.Builder builder1 = builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // Dialog position equals the camera number, and 0 means no filter. For
                        // example, position 3 sets " AND camera = 3" and index 3.
                        switch(pos) {
                            case 0:
                                filterCamera = false;
                                filterCameraString = "";
                                filterCameraIndex = 1;
                                break;
                            case 1:
                                filterCamera = true;
                                filterCameraString = " AND camera = 1";
                                filterCameraIndex = 1;
                                break;
                            case 2:
                                filterCamera = true;
                                filterCameraString = " AND camera = 2";
                                filterCameraIndex = 2;
                                break;
                            case 3:
                                filterCamera = true;
                                filterCameraString = " AND camera = 3";
                                filterCameraIndex = 3;
                                break;
                            case 4:
                                filterCamera = true;
                                filterCameraString = " AND camera = 4";
                                filterCameraIndex = 4;
                                break;
                            case 5:
                                filterCamera = true;
                                filterCameraString = " AND camera = 5";
                                filterCameraIndex = 5;
                                break;

                        }
                        // The banner and the loader both read the new fields, so the list is
                        // queried again with the new selection at once.
                        toggleFilterWarning();
                        getLoaderManager().restartLoader(CAMERA_LOG_LIST_LOADER, null, CameraLog_Fragment.this);
                    }
                });
                android.app.AlertDialog alert1 = builder1.create();
                // Cancelling the dialog leaves the filter unchanged.
                alert1.setCancelable(true);
                alert1.setCanceledOnTouchOutside(true);
                alert1.show();

                break;

            case 4: //Send log via email
                // The email choice goes only to EmailLog and does not change the on-screen filter.
                // Position 0 sends index 0 and an empty suffix for all cameras.
                if (multiCam) {
                    CharSequence options3[] = {"All Cameras", "A Cam", "B Cam"};
                    switch (pSettings.getInt("pNumCams", 1)) {
                        case 3:
                            options3 = new CharSequence[]{"All Cameras", "A Cam", "B Cam", "C Cam"};
                            break;
                        case 4:
                            options3 = new CharSequence[]{"All Cameras", "A Cam", "B Cam", "C Cam", "D Cam"};
                            break;
                        case 5:
                            options3 = new CharSequence[]{"All Cameras", "A Cam", "B Cam", "C Cam", "D Cam", "E Cam"};
                            break;
                    }

                    android.app.AlertDialog.Builder builder3 = new android.app.AlertDialog.Builder(getActivity());
                    builder3.setTitle("Cameras for Log");
                    final android.app.AlertDialog.Builder builder4 = builder3.setItems(options3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int pos) {

                            int filterIndex = 0;
                            String filterString = "";

                            switch (pos) {
                                case 0:
                                    filterString = "";
                                    break;
                                case 1:
                                    filterString = " AND camera = 1";
                                    filterIndex = 1;
                                    break;
                                case 2:
                                    filterString = " AND camera = 2";
                                    filterIndex = 2;
                                    break;
                                case 3:
                                    filterString = " AND camera = 3";
                                    filterIndex = 3;
                                    break;
                                case 4:
                                    filterString = " AND camera = 4";
                                    filterIndex = 4;
                                    break;
                                case 5:
                                    filterString = " AND camera = 5";
                                    filterIndex = 5;
                                    break;
                            }

                            Intent emailIntent = new Intent(getActivity(), EmailLog.class);
                            emailIntent.putExtra("filterCameraIndex", filterIndex);
                            emailIntent.putExtra("filterCameraString", filterString);
                            startActivity(emailIntent);

                        }
                    });
                    android.app.AlertDialog alert3 = builder4.create();
                    alert3.setCancelable(true);
                    alert3.setCanceledOnTouchOutside(true);
                    alert3.show();

                } else {
                    // Single camera: EmailLog is started with no filter extras.
                    intent = new Intent(getActivity(), EmailLog.class);
                    startActivity(intent);
                }
                break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, other request codes and null data are ignored.
        if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (keypadType == 0)
                cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // Single keypad: the footage comes back as the intent action.
            if (keypadType == 1)
                logNewTake(data.getAction(), filterCameraIndex);

            if (keypadType == 2) {
                // Cameras are looked up again from the last shot. The extras aCam to eCam carry
                // footage for cameras 1 to 5.
                ArrayList<Integer> cameras = findCamerasFromLastShot();
                if (cameras.contains(1))
                    logNewTake(data.getStringExtra("aCam"), 1);
                if (cameras.contains(2))
                    logNewTake(data.getStringExtra("bCam"), 2);
                if (cameras.contains(3))
                    logNewTake(data.getStringExtra("cCam"), 3);
                if (cameras.contains(4))
                    logNewTake(data.getStringExtra("dCam"), 4);
                if (cameras.contains(5))
                    logNewTake(data.getStringExtra("eCam"), 5);
            }
            // Reset so a later result counts as a new shot unless another keypad is started.
            keypadType = 0;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Entry options");
        // Ids are read in onContextItemSelected: 0 Circle Take, 1 Insert Slate, 2 Edit, 3 Delete,
        // 4 Sync Info. Sync Info gets order 3, so it sits above Delete.
        if (cameraReportMode)
            menu.add(0, 0, 0, "Circle Take");
        menu.add(0, 1, 1, "Insert Slate");
        menu.add(0, 2, 2, "Edit");
        menu.add(0, 3, 4, "Delete");
        // Sync Info is offered only to a signed-in user; the creator names it shows are stored by
        // logNewTake only for signed-in users.
        if (firebaseAuth.getCurrentUser() != null)
            menu.add(0, 4, 3, "Sync Info");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the tapped row's position in the list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final String roll, scene, take, filters, tilt, pan, rollangle, remarks, stock, aperture, focus, lens;
        final long rowDelete;

        // Index map used below: 0 roll, 1 scene, 2 filters, 3 take, 4 ser, 5 pickup, 6 _id, 7 to 9
        // misc6 to misc8, 10 row, 11 lens, 12 aperture, 13 focus, 14 stock, 15 remarks, 16
        // firebase_day_id, 17 firebase_shot_id, 18 firebase_production_id, 19 created, 20
        // createdUsername, 21 modified, 22 modifiedUsername.
        String [] projection = new String[] {"roll", "scene", "filters",
                "take", "ser", "pickup", "_id", "misc6",
                "misc7", "misc8", "row", "lens", "aperture",
                "focus", "stock", "remarks", "firebase_day_id", "firebase_shot_id",
                "firebase_production_id", "created", "createdUsername",
                "modified", "modifiedUsername"};
        // Same selection and sort as onCreateLoader, so info.position finds the row the list
        // shows. Changing one without the other would act on the wrong shot.
        String selection = "visible = 1 AND production_day_id = " + dayId + filterCameraString;
        Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, "row ASC");
        if (cursor != null && cursor.moveToPosition(info.position)) {
            roll = cursor.getString(0);
            scene = cursor.getString(1);
            filters = cursor.getString(2);
            // The take label joins take, ser and pickup with no separator; it is used by the slate
            // and the delete prompt.
            take = cursor.getString(3) + cursor.getString(4) + cursor.getString(5);
            // misc6 to misc8 are the tilt, pan and roll-angle values, matching the list binding.
            tilt = cursor.getString(7);
            pan = cursor.getString(8);
            rollangle = cursor.getString(9);
            // rowDelete is the row's _id and is used by every action, not only Delete.
            rowDelete = cursor.getLong(6);
            lens = cursor.getString(11);
            aperture = cursor.getString(12);
            focus = cursor.getString(13);
            stock = cursor.getString(14);
            remarks = cursor.getString(15);

            // NORMAL keeps the list from jumping to the end when the action changes rows.
            cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

            switch (item.getItemId()) {
                case 0: //Circle take
                    ContentValues values = new ContentValues();
                    // bindView draws rows whose good is "1" in the circle color.
                    values.put("good", "1");
                    values.put("modified", System.currentTimeMillis());
                    // The local modified value is device time in milliseconds, while Firebase gets
                    // a server timestamp.
                    getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_3, values, "_id=" + rowDelete, null);

                    Map<String, Object> modifiedShot = new HashMap<>();
                    modifiedShot.put("good", "1");
                    modifiedShot.put("modified", ServerValue.TIMESTAMP);

                    //Stamp the user who modified the record
                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    if (firebaseUser != null) {
                        String userId = firebaseUser.getUid();
                        String userName = firebaseUser.getDisplayName();
                        // Falls back to the account email when there is no display name.
                        if (userName == null || userName.equals(""))
                            userName = firebaseUser.getEmail();
                        modifiedShot.put("modifiedUid", userId);
                        modifiedShot.put("modifiedUsername", userName);
                    }

                    // The remote update is skipped for shots with no Firebase key. The path
                    // shots/production/day/shot is taken from the row's own ids.
                    if (cursor.getString(17) != null && !cursor.getString(17).equals(""))
                        FirebaseDatabaseHolder.getDatabase().getReference().child("shots")
                                .child(cursor.getString(18)).child(cursor.getString(16)).child(cursor.getString(17)).updateChildren(modifiedShot);

                    break;
                case 1: //Insert slate
                    // final so the dialog listener below can add the multicam flag and start it
                    // later.
                    final Intent intent = new Intent(getActivity(), Slate.class);
                    intent.putExtra("roll", roll);
                    intent.putExtra("scene", scene);
                    intent.putExtra("filters", filters);
                    intent.putExtra("take", take);
                    intent.putExtra("tilt", tilt);
                    intent.putExtra("pan", pan);
                    intent.putExtra("rollangle", rollangle);

                    if (pSettings.getString("pFilm", "0").equals("1"))
                        intent.putExtra("film", true);
                    else
                        intent.putExtra("film", false);

                    intent.putExtra("clipCol", clipCol);
                    intent.putExtra("cameraReportMode", cameraReportMode);

                    intent.putExtra("lens", lens);
                    intent.putExtra("aperture", aperture);
                    intent.putExtra("focus", focus);
                    intent.putExtra("stock", stock);
                    intent.putExtra("remarks", remarks);

                    intent.putExtra("rowId", rowDelete);

                    // Unfiltered multi-camera logs ask whether the slate covers this camera only
                    // or all cameras; otherwise it covers this camera only.
                    if (multiCam && filterCamera == false) {
                        CharSequence options2[] = {"This Camera Only", "All Cameras"};
                        android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(getActivity());
                        builder2.setTitle("Slate for...");
                        android.app.AlertDialog.Builder builder3 = builder2.setItems(options2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int pos) {
                                switch (pos) {
                                    case 0:
                                        intent.putExtra("multicam", false);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        intent.putExtra("multicam", true);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });

                        android.app.AlertDialog alert2 = builder3.create();
                        alert2.setCancelable(true);
                        alert2.setCanceledOnTouchOutside(true);
                        alert2.show();
                    } else {
                        intent.putExtra("multicam", false);
                        startActivity(intent);
                    }

                    break;
                case 2:
                    // Static flag set before opening the form in edit mode; onResume clears it
                    // when this screen shows again.
                    ProductionListFragment.editMode = true;
                    Intent editIntent = new Intent(getActivity(), LogNewShot.class);
                    // Passes the _id of the row to edit.
                    editIntent.putExtra("editRow", rowDelete);
                    startActivity(editIntent);
                    break;
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Delete shot?");
                    // The take is shown only when takes are tracked.
                    if (cameraReportMode)
                        builder.setMessage("Roll: " + roll + ", Scene: " + scene + ", Take: " + take);
                    else
                        builder.setMessage("Roll: " + roll + ", Scene: " + scene);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            // Runs only after confirmation; Cancel does nothing.
                            deleteEntry(rowDelete);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    break;
                case 4: //Show last modified and created dates and users
                    // Shown only when the row has a creator name, which logNewTake stores for
                    // signed-in users and leaves empty otherwise.
                    if (!cursor.getString(20).equals("")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle("Sync Info");

                        Calendar c = java.util.Calendar.getInstance(Locale.ENGLISH);
                        // created is read as epoch milliseconds; the same Calendar is reused for
                        // modified below.
                        c.setTimeInMillis(cursor.getLong(19));
                        String message = "Created by " + cursor.getString(20) + " on " + DateFormat.format("dd-MMM-yyyy hh:mm:ss", c).toString();

                        // The modified line is added only when a modifying user is recorded.
                        if (cursor.getString(22) != null && !cursor.getString(22).equals("")) {
                            c.setTimeInMillis(cursor.getLong(21));
                            message += "\nModified by " + cursor.getString(22) + " on " + DateFormat.format("dd-MMM-yyyy hh:mm:ss", c).toString();
                        }

                        builder1.setMessage(message);

                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                            }
                        });
                        builder1.show();
                    }
                    break;
            }

            // Closed after the switch; the dialogs above have already copied what they need into
            // final strings.
            cursor.close();
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Soft delete: the row stays with visible = 0, so every query that filters on visible = 1
     * drops it.
     */
    private void deleteEntry(long rowId) {
        ContentValues values = new ContentValues();
        values.put("visible", 0);
        values.put("modified", System.currentTimeMillis());
        String whereClause = "_id=" + rowId;
        getActivity().getContentResolver().update(ProductionContentProvider.CONTENT_URI_3, values, whereClause, null);

        // The Firebase copy is hidden the same way. The ids are read back from the local row after
        // the update, which changed only visible and modified.
        if (firebaseAuth.getCurrentUser() != null) {
            //Fetch the correct IDs from the DB
            String[] projection = new String[]{"firebase_day_id",
                    "firebase_shot_id", "firebase_production_id"};
            Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, whereClause, null, "row ASC");
            if (cursor != null && cursor.moveToFirst()) {
                Map<String, Object> modifiedShot = new HashMap<>();
                modifiedShot.put("visible", 0);
                modifiedShot.put("modified", ServerValue.TIMESTAMP);
                // Shots saved while signed out have an empty firebase_shot_id and are hidden only
                // locally.
                if (cursor.getString(1) != null && !cursor.getString(1).equals(""))
                    firebaseDatabase.getReference().child("shots").child(cursor.getString(2))
                            .child(cursor.getString(0)).child(cursor.getString(1)).updateChildren(modifiedShot);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // The toast shows whether or not a Firebase update was sent.
        Toast.makeText(getActivity(), "Shot Deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the distinct camera numbers that logged the same scene as the day's last row, in
     * ascending order. Example: if the last row is scene 12 and scene 12 has rows on cameras 2, 1
     * and 2, the sorted query yields 1, 2, 2 and the list is [1, 2]. Returns an empty list when
     * the day has no visible rows.
     */
    private ArrayList<Integer> findCamerasFromLastShot() {
        ArrayList<Integer> cameras = new ArrayList<>();

        //Find the last shot's row, find the cameras/scenes in that row
        String [] projection = new String[] {"scene"};
        String selection = "visible = 1 AND production_day_id = " + dayId;
        Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, "row ASC");

        // moveToLast on a row ASC cursor lands on the highest row, which is the last logged shot.
        if (cursor != null && cursor.moveToLast() ) {
            String[] projection1 = new String[]{"camera"};
            String selection1 = "visible = 1 AND production_day_id = " + dayId
                    + " AND scene = " + DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(0)));
            Cursor cursor1 = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection1, selection1, null, "camera ASC");

            if (cursor1 != null && cursor1.moveToFirst()) {
                do {
                    // contains skips repeats, since the scene can have many rows per camera.
                    if (!cameras.contains(cursor1.getInt(0)))
                        cameras.add(cursor1.getInt(0));
                } while (cursor1.moveToNext());
            }
            if (cursor1 != null)
                cursor1.close();
        }
        if (cursor != null)
            cursor.close();

        return cameras;
    }

    //logNewTake is passed footage for that camera and the last shot/filter camera
    private void logNewTake(String footage, int camera) {

        String [] projection = new String[] {"roll", "scene", "description", "lens", "aperture", "focus", "height", "stock", "filters", "remarks", "take", "misc6", "misc7", "misc8", "pickup", "ser", "row", "firebase_day_id", "firebase_production_id"};
        // Filtered by the camera argument, so each camera continues its own take numbers.
        String selection = "visible = 1 AND production_day_id = " + dayId + " AND camera = " + camera;
        Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, "row ASC");
        if (cursor != null && cursor.moveToLast()) {
            ContentValues values = new ContentValues();
            values.put("production_day_id", dayId);
            // The Firebase ids come from the copied row, not from this fragment's fields.
            values.put("firebase_production_id", cursor.getString(18));
            values.put("firebase_day_id", cursor.getString(17));
            values.put("created", System.currentTimeMillis());
            values.put("modified", System.currentTimeMillis());
            values.put("visible", 1);
            values.put("camera", camera);

            values.put("roll", cursor.getString(0));
            values.put("scene", cursor.getString(1));
            values.put("description", cursor.getString(2));
            values.put("lens", cursor.getString(3));
            values.put("aperture", cursor.getString(4));
            values.put("focus", cursor.getString(5));
            values.put("height", cursor.getString(6));
            values.put("stock", cursor.getString(7));
            values.put("filters", cursor.getString(8));
            values.put("remarks", cursor.getString(9));
            values.put("misc6", cursor.getString(11));
            values.put("misc7", cursor.getString(12));
            values.put("misc8", cursor.getString(13));

            // take must hold a decimal integer; parseInt throws NumberFormatException otherwise.
            String take = String.valueOf(Integer.parseInt(cursor.getString(10)) + 1); //parse is to cast to int to increment, then back as string
            values.put("take", take);
            // pickup and ser are carried over from the copied row unchanged.
            values.put("pickup", cursor.getString(14));
            values.put("footage", footage);

            values.put("good", "0");
            // getRow returns one past the day's highest row across all cameras, so the take goes
            // to the end of the log.
            values.put("row", getRow());
            values.put("ser", cursor.getString(15));

            //Send the DB object to Firebase if user is logged in
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            // Signed in: the same values go to Firebase, and the generated key is stored in the
            // local row so later edits can reach the remote copy.
            if (firebaseUser != null) {
                Map<String, Object> newShot = new HashMap<>();
                newShot.put("firebase_production_id", cursor.getString(18)); //productionFirebaseId
                newShot.put("firebase_day_id", cursor.getString(17)); //dayFirebaseId

                newShot.put("created", ServerValue.TIMESTAMP);
                newShot.put("modified", ServerValue.TIMESTAMP);
                newShot.put("visible", 1);
                newShot.put("camera", camera);

                newShot.put("roll", values.getAsString("roll"));
                newShot.put("scene", values.getAsString("scene"));
                newShot.put("description", values.getAsString("description"));
                newShot.put("lens", values.getAsString("lens"));
                newShot.put("aperture", values.getAsString("aperture"));
                newShot.put("focus", values.getAsString("focus"));
                newShot.put("height", values.getAsString("height"));
                newShot.put("stock", values.getAsString("stock"));
                newShot.put("filters", values.getAsString("filters"));
                newShot.put("remarks", values.getAsString("remarks"));
                newShot.put("misc6", values.getAsString("misc6"));
                newShot.put("misc7", values.getAsString("misc7"));
                newShot.put("misc8", values.getAsString("misc8"));

                newShot.put("take", values.getAsString("take"));
                newShot.put("pickup", values.getAsString("pickup"));
                newShot.put("footage", values.getAsString("footage"));

                newShot.put("good", values.getAsString("good"));
                newShot.put("row", values.getAsInteger("row"));
                newShot.put("ser", values.getAsString("ser"));

                String userId = firebaseUser.getUid();
                String userName = firebaseUser.getDisplayName();
                if (userName == null || userName.equals(""))
                    userName = firebaseUser.getEmail();
                newShot.put("createdUid", userId);
                newShot.put("createdUsername", userName);
                // Modifier fields start empty; Sync Info checks them before adding a modified
                // line.
                newShot.put("modifiedUid", "");
                newShot.put("modifiedUsername", "");

                DatabaseReference newShotRef = FirebaseDatabaseHolder.getDatabase().getReference().child("shots")
                        .child(cursor.getString(18)).child(cursor.getString(17));
                // push() makes a new unique key on the client, and setValue then writes the shot
                // under it.
                String newShotFirebaseId = newShotRef.push().getKey();
                newShotRef.child(newShotFirebaseId).setValue(newShot);

                values.put("firebase_shot_id", newShotFirebaseId);
                values.put("createdUid", userId);
                values.put("createdUsername", userName);
                values.put("modifiedUid", "");
                values.put("modifiedUsername", "");

            } else { //User is not logged in, pad SQlite row
                // An empty firebase_shot_id is what deleteEntry and Circle Take check to skip the
                // remote update.
                values.put("firebase_shot_id", "");
                values.put("createdUid", "");
                values.put("createdUsername", "");
                values.put("modifiedUid", "");
                values.put("modifiedUsername", "");
            }

            // The insert happens only inside this branch; the transcript mode and rate counter
            // below run even when nothing was inserted.
            getActivity().getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, values);
            Toast.makeText(getActivity(), "Logged new take", Toast.LENGTH_SHORT).show();

        }
        if (cursor != null)
            cursor.close();
        // Re-enables auto-scroll so the new take at the end comes into view.
        cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Counted once per camera, so a multi-camera Add Take covering three cameras adds 3.
        updateSpamCounter();
    }

    /**
     * Applies the column flags to the header row. The header is looked up first, and nothing
     * happens if the layout lacks it.
     */
    private void toggleHeaders(View view){

        LinearLayout header = (LinearLayout) view.findViewById(R.id.camera_report_header);
        if (header != null) {
            TextView tk = (TextView) view.findViewById(R.id.header_take);
            TextView cl = (TextView) view.findViewById(R.id.header_clip);
            TextView des = (TextView) view.findViewById(R.id.header_description);
            TextView le = (TextView) view.findViewById(R.id.header_lens);
            TextView st = (TextView) view.findViewById(R.id.header_aperture);
            TextView fo = (TextView) view.findViewById(R.id.header_focus);
            TextView he = (TextView) view.findViewById(R.id.header_height);
            TextView ss = (TextView) view.findViewById(R.id.header_stock);
            TextView fi = (TextView) view.findViewById(R.id.header_filter);
            TextView ti = (TextView) view.findViewById(R.id.header_tilt);
            TextView pa = (TextView) view.findViewById(R.id.header_pan);
            TextView ro = (TextView) view.findViewById(R.id.header_rollangle);
            TextView no = (TextView) view.findViewById(R.id.header_remarks);

            cl.setVisibility(clipCol ? View.VISIBLE : View.GONE);
            des.setVisibility(descriptionCol ? View.VISIBLE : View.GONE);
            le.setVisibility(lensCol ? View.VISIBLE : View.GONE);
            st.setVisibility(stopCol ? View.VISIBLE : View.GONE);
            fo.setVisibility(focusCol ? View.VISIBLE : View.GONE);
            he.setVisibility(heightCol ? View.VISIBLE : View.GONE);
            ss.setVisibility(stockCol ? View.VISIBLE : View.GONE);
            fi.setVisibility(filterCol ? View.VISIBLE : View.GONE);
            ti.setVisibility(tiltCol ? View.VISIBLE : View.GONE);
            pa.setVisibility(panCol ? View.VISIBLE : View.GONE);
            ro.setVisibility(rollCol ? View.VISIBLE : View.GONE);
            no.setVisibility(notesCol ? View.VISIBLE : View.GONE);

            // The take header follows cameraReportMode rather than a column flag.
            tk.setVisibility(cameraReportMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the same flags to one list row's containers. Unlike toggleHeaders there is no null
     * check, so camera_report_row must contain every container id.
     */
    private void toggleColumns(View view){

        View tk = (View) view.findViewById(R.id.take_container);
        View cl = (View) view.findViewById(R.id.clip_container);
        View des = (View) view.findViewById(R.id.description_container);
        View le = (View) view.findViewById(R.id.lens_container);
        View st = (View) view.findViewById(R.id.aperture_container);
        View fo = (View) view.findViewById(R.id.focus_container);
        View he = (View) view.findViewById(R.id.height_container);
        View ss = (View) view.findViewById(R.id.stock_container);
        View fi = (View) view.findViewById(R.id.filter_container);
        View ti = (View) view.findViewById(R.id.tilt_container);
        View pa = (View) view.findViewById(R.id.pan_container);
        View ro = (View) view.findViewById(R.id.rollangle_container);
        View no = (View) view.findViewById(R.id.remarks_container);

        cl.setVisibility(clipCol ? View.VISIBLE : View.GONE);
        des.setVisibility(descriptionCol ? View.VISIBLE : View.GONE);
        le.setVisibility(lensCol ? View.VISIBLE : View.GONE);
        st.setVisibility(stopCol ? View.VISIBLE : View.GONE);
        fo.setVisibility(focusCol ? View.VISIBLE : View.GONE);
        he.setVisibility(heightCol ? View.VISIBLE : View.GONE);
        ss.setVisibility(stockCol ? View.VISIBLE : View.GONE);
        fi.setVisibility(filterCol ? View.VISIBLE : View.GONE);
        ti.setVisibility(tiltCol ? View.VISIBLE : View.GONE);
        pa.setVisibility(panCol ? View.VISIBLE : View.GONE);
        ro.setVisibility(rollCol ? View.VISIBLE : View.GONE);
        no.setVisibility(notesCol ? View.VISIBLE : View.GONE);

        // The take column follows cameraReportMode, as in the header.
        tk.setVisibility(cameraReportMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Tints the roll text by camera number "1" to "5"; any other text leaves the color unchanged.
     */
    private void colorRolls(View view){
        TextView camera = (TextView) view.findViewById(R.id.camera);
        TextView roll = (TextView) view.findViewById(R.id.roll);
        switch (camera.getText().toString()) {
            case "1" :
                roll.setTextColor(ContextCompat.getColor(getActivity(), R.color.acam_red));
                break;
            case "2" :
                roll.setTextColor(ContextCompat.getColor(getActivity(), R.color.bcam_color));
                break;
            case "3" :
                roll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ccam_color));
                break;
            case "4" :
                roll.setTextColor(ContextCompat.getColor(getActivity(), R.color.dcam_color));
                break;
            case "5" :
                roll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecam_color));
                break;
        }
    }

    /**
     * Next row number for the whole day: the highest visible row plus 1, so rows up to 7 give 8.
     * Returns 1 while firstShot is set or when the query finds no row.
     */
    private long getRow(){
        if (firstShot)
            return 1;

        String [] projection = new String[] {"row"};
        String selection = "visible = 1 AND production_day_id = " + dayId;
        // DESC puts the highest row first, so one moveToFirst is enough.
        Cursor cursor = getActivity().getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, "row DESC");    //descending, grab most recent and increment
        if (cursor != null && cursor.moveToFirst()) {
            int lastRow = cursor.getInt(0) + 1;
            cursor.close();
            return lastRow;
        }
        if (cursor != null)
            cursor.close();

        return 1;
    }

    /**
     * Builds and registers the listener once per attach. onChildAdded also fires for every
     * existing child when a listener is first added, which is why it checks local storage.
     */
    private void attachDatabaseListener() {
        firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
        // The path uses firebaseProductionId and firebaseDayId from onCreate.
        shotsDatabaseReference = firebaseDatabase.getReference().child("shots").child(firebaseProductionId).child(firebaseDayId);

        if (childEventListener == null) {
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    Shot newShot = dataSnapshot.getValue(Shot.class);
                    // A shot for which Shot.checkIfShotExistsInSQLite returns false counts as new:
                    // the list scrolls to show it, and firstShot is cleared so Add Take works. A
                    // known shot switches to NORMAL so replays do not move the list.
                    if (newShot != null && !newShot.checkIfShotExistsInSQLite(getActivity(), dataSnapshot.getKey(), dayId)) { //If new Shot
                        cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        if (firstShot)
                            firstShot = false;
                    }
                    else
                        cameraLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Shot modifiedShot = dataSnapshot.getValue(Shot.class);
                    // Changes are handed to Shot.updateShotFromFirebase with the remote key.
                    if (modifiedShot != null)
                        modifiedShot.updateShotFromFirebase(getActivity(), dataSnapshot.getKey());
                }

                // Deletes in this code are updates to visible = 0, which arrive through
                // onChildChanged, not here.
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
            shotsDatabaseReference.addChildEventListener(childEventListener);
        }
    }

    /**
     * Nulling the field lets the next attachDatabaseListener register a fresh listener.
     */
    private void detachDatabaseListener() {
        if (childEventListener != null) {
            shotsDatabaseReference.removeEventListener(childEventListener);
            childEventListener = null;
        }
    }

    /**
     * Shows the banner only while filtering. The default branch covers camera 1 and any index
     * outside 2 to 5.
     */
    private void toggleFilterWarning() {
        if (filterCamera) {
            filterWarning.setVisibility(View.VISIBLE);
            switch (filterCameraIndex){
                case 2 :
                    filterWarning.setBackgroundColor(Color.argb(255, 56, 75, 224));
                    filterWarning.setText(R.string.showing_b_cam);
                    break;
                case 3 :
                    filterWarning.setBackgroundColor(Color.argb(255, 16, 183, 91));
                    filterWarning.setText(R.string.showing_c_cam);
                    break;
                case 4 :
                    filterWarning.setBackgroundColor(Color.argb(255, 216, 110, 23));
                    filterWarning.setText(R.string.showing_d_cam);
                    break;
                case 5 :
                    filterWarning.setBackgroundColor(Color.argb(255, 158, 23, 216));
                    filterWarning.setText(R.string.showing_e_cam);
                    break;
                default :
                    filterWarning.setBackgroundColor(Color.argb(255, 216, 23, 23));
                    filterWarning.setText(R.string.showing_a_cam);
                    break;
            }

        } else {
            filterWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Rate limit for takes: counts calls in a window that starts at the first counted call. An
     * eleventh call within 10 seconds of that start blocks Add Take for 20 seconds from now and
     * resets the count. Example: a first take at t=0 stores 0, and ten more by t=6000 reach count
     * 11; 0+10000 > 6000, so the block lasts until t=26000.
     */
    private void updateSpamCounter() {
        spamCounter++;
        if (spamCounter == 1) {
            // max keeps a block that is still running, for example when the remaining cameras of
            // the same Add Take are counted right after a block was set.
            spamCounterTimestamp = Math.max(spamCounterTimestamp, System.currentTimeMillis());
        }
        else if (spamCounter > 10) {
            if (spamCounterTimestamp + 10000 > System.currentTimeMillis()) {
                spamCounterTimestamp = System.currentTimeMillis() + 20000; //block new takes for the next 20 seconds
                spamCounter = 0;
            } else {
                // More than 10 calls spread over more than 10 seconds: the count starts over.
                spamCounter = 0;
            }
        } else {
            // A window older than 10 seconds is dropped, and the next call starts a new one.
            if (spamCounterTimestamp + 10000 < System.currentTimeMillis())
                spamCounter = 0;
        }
    }

}
