/*
 * Lets the user drag the visible shots of the current production day into a new order and saves
 * that order locally and, for a signed-in user, to Firebase. The day id from the
 * "Production_Days_Fragment" preferences limits the content provider query, which is sorted by
 * "row". DragSortListView only changes the adapter's mapping of list positions to cursor rows;
 * nothing is written until the Save item calls persistChanges, which stores each shot's new
 * 1-based row and a modified time. Home leaves without saving. The multiCam extra and the camera
 * report mode preference only change how rows are drawn.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.HashMap;
import java.util.Map;

public class CameraLogSort extends AppCompatActivity {
    /**
     * Replaced by a fresh query in onResume and closed in onDestroy; cursors it replaces are
     * closed by changeCursor.
     */
    private Cursor logCursor;
    private ReorderAdapter mMAdapter;
    private FirebaseAuth firebaseAuth;

    /**
     * Taken from the "multiCam" intent extra; stays false when the intent has no extras.
     */
    private boolean multiCam = false;
    /**
     * Loaded in onResume, default true, and read in getView to decide whether the take field
     * shows.
     */
    private boolean cameraReportMode;

    /**
     * Falls back to day 1 when no day id has been saved.
     */
    private long dayId;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        SharedPreferences ShotPreferences = getSharedPreferences("PocketAC",
                MODE_PRIVATE);

        SharedPreferences Day_Preferences = getSharedPreferences("Production_Days_Fragment",
                MODE_PRIVATE);
        dayId = Day_Preferences.getLong("dayId", 1);

        boolean isLight = ShotPreferences.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.Theme_Light_3);
        } else {
            setTheme(R.style.Theme_Dark_3);
        }

        //Firebase
        firebaseAuth = FirebaseAuth.getInstance();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_log_sort);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            multiCam = extras.getBoolean("multiCam");
        }

        // displayItemList queries and builds the adapter here, and onResume, which runs right
        // after onCreate, queries again and swaps in that newer cursor.
        displayItemList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only the last cursor; the adapter's changeCursor already closed each earlier one.
        logCursor.close();
    }

    private void displayItemList() {

        // Each column name binds to the view id at the same index; the "camera" text bound here is
        // read back in getView to pick the roll color.
        String[] from = new String[]{"scene", "take", "ser", "pickup", "roll", "camera"};

        int[] to = new int[]{R.id.scene, R.id.take, R.id.ser, R.id.pu, R.id.roll,
                R.id.camera};

        String[] projection = {"_id", "roll", "scene", "description", "lens",
                "aperture", "focus", "height", "stock", "filters", "remarks",
                "take", "pickup", "footage", "misc6", "misc7",
                "misc8", "ser", "row", "camera",
                "firebase_day_id", "firebase_shot_id", "firebase_production_id"};

        // Get the Day ID
        String selection = "visible = 1 AND production_day_id = " + dayId;

        // Sorting by row ascending shows the saved order first, and the cursor positions
        // persistChanges walks follow this order.
        logCursor = getContentResolver().query(
                ProductionContentProvider.CONTENT_URI_3, projection,
                selection, null, "row ASC");

        // Built with a null cursor; the cursor is attached by changeCursor once the adapter is set
        // on the list.
        mMAdapter = new ReorderAdapter(this, R.layout.camera_log_sort_row, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView,
                        parent);

                // INVISIBLE rather than GONE, so the take field keeps its space and row layout
                // does not shift.
                if (!cameraReportMode) {
                    // If we are not in camera report mode ... hide the take display
                    View take_container = view.findViewById(R.id.take_container);
                    take_container.setVisibility(View.INVISIBLE);
                }

                // Only in multi-camera mode: the roll field is shown and its text colored by
                // camera number.
                if (multiCam) {
                    View roll_camera_container = view.findViewById(R.id.roll_container);
                    roll_camera_container.setVisibility(View.VISIBLE);

                    // Get the camera number
                    TextView camera_view = (TextView) view.findViewById(R.id.camera);
                    TextView roll_view = (TextView) view.findViewById(R.id.roll);

                    // Camera text other than "1" to "5" leaves camera_int at 0, which matches no
                    // case and leaves the roll text color unchanged.
                    int camera_int = 0;
                    String camera_string;
                    camera_string = camera_view.getText().toString();
                    switch (camera_string) {
                        case "1":
                            camera_int = 1;
                            break;
                        case "2":
                            camera_int = 2;
                            break;
                        case "3":
                            camera_int = 3;
                            break;
                        case "4":
                            camera_int = 4;
                            break;
                        case "5":
                            camera_int = 5;
                            break;
                    }
                    switch (camera_int) {
                        case 1: // "A" camera
                            roll_view.setTextColor(ContextCompat.getColor(CameraLogSort.this, R.color.acam_red));
                            break;
                        case 2: // "B" camera
                            roll_view.setTextColor(ContextCompat.getColor(CameraLogSort.this, R.color.bcam_color));
                            break;
                        case 3: // "C" camera
                            roll_view.setTextColor(ContextCompat.getColor(CameraLogSort.this, R.color.ccam_color));
                            break;
                        case 4: // "D" camera
                            roll_view.setTextColor(ContextCompat.getColor(CameraLogSort.this, R.color.dcam_color));
                            break;
                        case 5: // "E" camera
                            roll_view.setTextColor(ContextCompat.getColor(CameraLogSort.this, R.color.ecam_color));
                            break;
                    }

                }
                return view;
            }
        };

        DragSortListView item_list;
        item_list = (DragSortListView) findViewById(R.id.item_list);
        // Sets how fast the list scrolls while an item is dragged near its edge, using ssProfile
        // below.
        item_list.setDragScrollProfile(ssProfile);

        item_list.setAdapter(mMAdapter);

        mMAdapter.changeCursor(logCursor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SharedPreferences ssPref = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = ssPref.getBoolean("isLight", false);
        // Id 1 is the same id handled by case 1 in onOptionsItemSelected.
        menu.add(0, 1, 1, "Save").setIcon(isLight ? R.drawable.ic_action_save_light
                : R.drawable.ic_action_save_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        switch (item.getItemId()) {
            case 1:
                // Saving has to happen before finish, because the new order exists only in the
                // adapter's position mapping.
                mMAdapter.persistChanges();
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                finish();
                return true;

            // Leaves without persistChanges, so the stored row values are unchanged.
            case android.R.id.home:
                Toast.makeText(this, "Reorder cancelled", Toast.LENGTH_SHORT).show();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private final DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Above 0.8 the speed is the row count divided by 0.001, so 50 rows give 50000;
            // otherwise it grows linearly, so w = 0.5 gives 5.
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) mMAdapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        String[] projection = {"_id", "roll", "scene", "description", "lens",
                "aperture", "focus", "height", "stock", "filters", "remarks",
                "take", "pickup", "footage", "misc6", "misc7",
                "misc8", "ser", "row", "camera", "firebase_day_id", "firebase_shot_id", "firebase_production_id"};

        // Get the Day ID
        String selection = "visible = 1 AND production_day_id = " + dayId;

        logCursor = getContentResolver().query(
                ProductionContentProvider.CONTENT_URI_3, projection,
                selection, null, "row ASC");
        mMAdapter.changeCursor(logCursor);

        // Get the camera report mode preference
        SharedPreferences ProductionPreferences = getSharedPreferences("Productions", MODE_PRIVATE);
        // Defaults to true, so the take field shows unless the production has turned camera report
        // mode off.
        cameraReportMode = ProductionPreferences.getBoolean("pCameraReportMode", true);

    }

    private class ReorderAdapter extends SimpleDragSortCursorAdapter {

        public ReorderAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        /**
         * Walks the cursor in its stored row order and, for each row, asks the drag adapter where
         * that row now sits in the list.
         */
        public void persistChanges() {
            Cursor c = getCursor();
            // Moving to -1 lets the first moveToNext land on the first row, so no row is skipped.
            c.moveToPosition(-1);

            FirebaseDatabase firebaseDatabase = FirebaseDatabaseHolder.getDatabase();

            while (c.moveToNext()) {
                final int position = c.getPosition();
                // Maps a cursor position to its current list position; for example a shot at
                // cursor position 0 dragged to third place gives 2 and is stored as row 3.
                final int toRow = getListPosition(position);

                ContentValues dayValues = new ContentValues();

                // Stored rows are 1-based here, so the row dragged to the top gets 1, here and in
                // the Firebase copy below.
                dayValues.put("row", toRow + 1);
                dayValues.put("modified", System.currentTimeMillis());

                // Each shot is updated by its _id, taken from column 0 of the projection.
                getContentResolver().update(ProductionContentProvider.CONTENT_URI_3,
                        dayValues, "_id" + "=" + c.getInt(0), null);

                //Firebase >>>>>>>>>>>>>>>//
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // The local update has already run; Firebase is only written when a user is signed
                // in.
                if (user != null) {
                    String userID = user.getUid();
                    String displayName = user.getDisplayName();
                    // An empty or missing display name falls back to the account email.
                    if (displayName == null || displayName.equals("")) {
                        displayName = user.getEmail();
                    }

                    Map<String, Object> mShotValues = new HashMap<>();

                    mShotValues.put("row", toRow + 1);
                    // Firebase gets the server's timestamp, while the local row gets the device
                    // clock, so the two times can differ.
                    mShotValues.put("modified", ServerValue.TIMESTAMP);
                    mShotValues.put("modifiedUsername", displayName);
                    mShotValues.put("modifiedUid", userID);

                    // The path is shots, then production, day and shot ids, read from columns 22,
                    // 20 and 21 of the projection; these indices depend on the projection order in
                    // displayItemList and onResume staying the same.
                    firebaseDatabase.getReference().child("shots")
                            .child(c.getString(22))
                            .child(c.getString(20))
                            .child(c.getString(21))
                            .updateChildren(mShotValues);
                }

            }
        }
    }
}
