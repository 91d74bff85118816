/*
 * Presents a form for logging one camera's shot, then saves the shot to the local content provider
 * and, when a Firebase user is signed in, also under shots/<production id>/<day id> in Firebase.
 * The status field picks one of three layouts: 0 shows the enable prompt, 1 shows the form and 2
 * shows the logged message. Enable, save and cancel clicks switch between them and report to the
 * host activity through ShotStatusListener. Most measurement fields open a keypad activity with
 * startActivityForResult, and keypadType records which keypad is open so onActivityResult knows
 * which field to fill or clear. Ids come from shared preferences, display settings are reread in
 * onResume, and onSaveInstanceState carries form contents across recreation.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The host activity must implement ShotStatusListener, because onAttach casts it to that interface
 * without a check.
 */
public class LogShotFragment extends Fragment implements View.OnClickListener {

    /**
     * Every keypad launch uses this one request code, so onActivityResult can't tell results apart
     * by request code and relies on keypadType instead.
     */
    private static final int GET_CODE = 0;
    /**
     * Both Firebase ids are path segments under "shots". They stay "" until onCreateView reads
     * them from preferences, and they are saved and restored with the instance state.
     */
    private String firebaseDayId = "";
    private String firebaseProductionId = "";
    /**
     * showFormStatus handles only 0, 1 and 2; any other value leaves the three layouts as they
     * were.
     */
    private int status = 0;                         // For knowing if we are enabling a camera, entering form values, or showing logged message
    /**
     * Camera number from the arguments, 1 when absent. getCameraName maps it to a label, it is
     * written to the "camera" column and the Firebase value, and it narrows the previous-settings
     * query.
     */
    private int camera;
    /**
     * Once true, the previous-settings button is hidden by both onCreateView and onResume. It is
     * kept across recreation so the button doesn't come back after a rotation.
     */
    private boolean previousSettingsPressed = false;


    /**
     * Preferences file "Productions", opened in onCreate. Supplies pFirebaseId, pCameraReportMode,
     * pFilm and pColumns.
     */
    private SharedPreferences pSettings;

    private EditText roll;
    private EditText scene;
    private EditText description;
    private EditText lens;
    private EditText aperture;
    private EditText focus;
    private EditText focus2;
    private EditText focus3;
    private EditText height;
    private EditText stock;
    private EditText filters;
    private EditText tilt;
    private EditText pan;
    private EditText rollAngle;
    private EditText remarks;
    /**
     * Shows the take as text, including any "SER" and "PU" suffixes; the plain number that gets
     * saved is held separately in take.
     */
    private EditText take_field;
    private EditText footage;
    private Button previousSettings;
    private ImageView addMark;
    private ImageView addMark2;
    private ImageView removeMark2;
    private ImageView removeMark3;
    private CheckBox circleTake;
    private TextView footageLabel;
    private ImageView remarksClearButton;
    private ImageView filterClearButton;
    /**
     * dayId is read from preferences with a default of 1. It filters both cursor queries and is
     * stored as production_day_id.
     */
    private long editRow = 1, dayId = 1;
    /**
     * Which keypad is open: 2 take, 3 footage, 4 lens, 5 aperture, 6/7 focus in feet/metres, 16/17
     * second mark, 18/19 third mark, 8/9 height, 10 stock, 11 filters, 12 remarks, 13 tilt, 14
     * pan, 15 roll angle, 0 none.
     */
    private int keypadType = 0;
    /**
     * take comes from the take keypad's result. numMarks (1 to 3) is how many focus rows
     * toggleMarks shows and combineMarks joins.
     */
    private int take = 1, numMarks = 1;
    /**
     * pickup and series come from the take keypad. feet and lensPreset come from the default
     * preferences, and cameraReportMode and film from the production preferences, all reread in
     * onResume.
     */
    private boolean pickup = false, series = false, feet = true, cameraReportMode = false, film = false, lensPreset = false;
    private RelativeLayout enableCamera;
    private RelativeLayout loggedCamera;
    private RelativeLayout logForm;
    /**
     * Set from the "enabled" argument and consumed once in onCreateView, so a recreated fragment
     * doesn't open the form again through this flag.
     */
    private boolean initialEnable = false;
    private String initialScene = "";

    /**
     * Told true when the form opens (enable click or an enabling start) and false on save or
     * cancel.
     */
    private ShotStatusListener statusListener;

    private View rootView;

    private FirebaseAuth firebaseAuth;

    /**
     * Assigned only in onAttach, and only when the context is an Activity. onCreate and
     * onCreateView both dereference it.
     */
    private Context context;


    /**
     * Callback the host activity implements; shotStarted is true while this camera's form is open.
     */
    public interface ShotStatusListener {
        void sendStatus(boolean shotStarted);
    }


    /**
     * Fragments are recreated through this no-argument constructor, so camera, enable flag and
     * scene must travel in the arguments set by newInstance.
     */
    public LogShotFragment() {

    }


    /**
     * Runs before onCreate; it stores the context and the listener that later lifecycle methods
     * depend on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            // A host that doesn't implement ShotStatusListener fails here with a
            // ClassCastException.
            this.statusListener = (ShotStatusListener) (Activity) context;
            this.context = context;
        }
    }


    /**
     * Packs camera, enable flag and starting scene into the arguments bundle that onCreate reads
     * back under the same keys.
     */
    public static LogShotFragment newInstance(int camera, boolean enableCamera, String newScene) {

        LogShotFragment fragment = new LogShotFragment();
        Bundle args = new Bundle();
        args.putInt("camera", camera);
        args.putBoolean("enabled", enableCamera);
        args.putString("scene", newScene);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Reads the arguments, or falls back to camera 1, not enabled and an empty scene, then opens
     * the production preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            camera = getArguments().getInt("camera", 1);
            initialEnable = getArguments().getBoolean("enabled", false);
            initialScene = getArguments().getString("scene", "");

        } else {
            camera = 1;
            initialEnable = false;
            initialScene = "";
        }

        // getSharedPreferences on the next statement relies on context already being set by
        // onAttach.
        firebaseAuth = FirebaseAuth.getInstance();

        // Get the preferences file
        pSettings = context.getSharedPreferences("Productions", 0);
    }



    /**
     * Builds the form, wires every listener, then either restores the saved state or starts a
     * fresh shot.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.log_new_shot, container, false);

        // Selected-day preferences: dayId defaults to 1 and dayFirebaseId to "".
        SharedPreferences mSettings = context.getSharedPreferences("Production_Days_Fragment", 0);

        // Get the currently selected production day ID
        dayId = mSettings.getLong("dayId", 1);
        firebaseDayId = mSettings.getString("dayFirebaseId", "");

        // Get the currently selected Firebase production
        firebaseProductionId = pSettings.getString("pFirebaseId", "");


        super.onCreate(savedInstanceState);

        // Set up the EditTexts with their keyboards.
        roll = (EditText) rootView.findViewById(R.id.roll);
        scene = (EditText) rootView.findViewById(R.id.scene);
        description = (EditText) rootView.findViewById(R.id.description);
        lens = (EditText) rootView.findViewById(R.id.lens);
        aperture = (EditText) rootView.findViewById(R.id.aperture);

        focus = (EditText) rootView.findViewById(R.id.focus);
        focus2 = (EditText) rootView.findViewById(R.id.focus2);
        focus3 = (EditText) rootView.findViewById(R.id.focus3);

        height = (EditText) rootView.findViewById(R.id.height);
        stock = (EditText) rootView.findViewById(R.id.stock);
        filters = (EditText) rootView.findViewById(R.id.filters);
        tilt = (EditText) rootView.findViewById(R.id.tilt);
        pan = (EditText) rootView.findViewById(R.id.pan);
        rollAngle = (EditText) rootView.findViewById(R.id.rollangle);
        remarks = (EditText) rootView.findViewById(R.id.remarks);
        take_field = (EditText) rootView.findViewById(R.id.take);
        footage = (EditText) rootView.findViewById(R.id.footage);
        Button save = (Button) rootView.findViewById(R.id.save_button);
        Button cancel = (Button) rootView.findViewById(R.id.cancel_button);
        footageLabel = (TextView) rootView.findViewById(R.id.footage_label);
        previousSettings = (Button) rootView.findViewById(R.id.previous_settings);

        circleTake = (CheckBox) rootView.findViewById(R.id.circle_take);

        addMark = (ImageView) rootView.findViewById(R.id.focus_add);
        addMark2 = (ImageView) rootView.findViewById(R.id.focus2_add);
        removeMark2 = (ImageView) rootView.findViewById(R.id.focus2_remove);
        removeMark3 = (ImageView) rootView.findViewById(R.id.focus3_remove);

        loggedCamera = (RelativeLayout) rootView.findViewById(R.id.logged_camera);
        enableCamera = (RelativeLayout) rootView.findViewById(R.id.enable_camera);
        logForm = (RelativeLayout) rootView.findViewById(R.id.log_form);

        ImageView enableButton = (ImageView) rootView.findViewById(R.id.enable_button);

        TextView loggedLabel = (TextView) rootView.findViewById(R.id.logged_label);
        TextView enableLabel = (TextView) rootView.findViewById(R.id.enable_label);

        // Set camera name labels in the different views.
        loggedLabel.setText("Logged shot for " + getCameraName());
        // Both labels use the same camera name, e.g. camera 3 gives "Add shot for C Camera".
        enableLabel.setText("Add shot for " + getCameraName());

        // Show shot fragment buttons.
        LinearLayout buttonFrame = (LinearLayout) rootView.findViewById(R.id.button_frame);
        buttonFrame.setVisibility(View.VISIBLE);

        remarksClearButton = (ImageView) rootView.findViewById(R.id.remarks_clear);
        filterClearButton = (ImageView) rootView.findViewById(R.id.filters_clear);

        // Shows the clear icon only while remarks has text. Because it is attached before any
        // setText call, restored or copied text also updates the icon.
        remarks.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (remarks.getText().length() > 0)
                    remarksClearButton.setVisibility(View.VISIBLE);
                else
                    remarksClearButton.setVisibility(View.GONE);
            }
        });

        // Same rule as the remarks watcher, for the filters field and its clear icon.
        filters.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (filters.getText().length() > 0)
                    filterClearButton.setVisibility(View.VISIBLE);
                else
                    filterClearButton.setVisibility(View.GONE);
            }
        });

        // Set listener on buttons.
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        previousSettings.setOnClickListener(this);

        // These four buttons open keypads for fields that are edited through a button, not through
        // a click on the field itself.
        Button filtersKeypad = (Button) rootView.findViewById(R.id.filter_keypad);
        filtersKeypad.setOnClickListener(this);
        Button apertureKeypad = (Button) rootView.findViewById(R.id.aperture_keypad);
        apertureKeypad.setOnClickListener(this);
        Button stockKeypad = (Button) rootView.findViewById(R.id.stock_keypad);
        stockKeypad.setOnClickListener(this);
        Button remarksKeypad = (Button) rootView.findViewById(R.id.remarks_keypad);
        remarksKeypad.setOnClickListener(this);

        remarksClearButton.setOnClickListener(this);
        filterClearButton.setOnClickListener(this);
        addMark.setOnClickListener(this);
        addMark2.setOnClickListener(this);
        removeMark2.setOnClickListener(this);
        removeMark3.setOnClickListener(this);

        // Make EditTexts use custom keypad.
        take_field.setOnClickListener(this);
        // take_field can't take focus, so only its click opens TakeKeypad. The other keypad fields
        // stay focusable and reach their keypads both through the focus listeners added below and
        // through onClick.
        take_field.setFocusable(false);
        footage.setOnClickListener(this);
        footage.setFocusable(true);
        lens.setOnClickListener(this);
        lens.setFocusable(true);
        focus.setOnClickListener(this);
        focus.setFocusable(true);
        focus2.setOnClickListener(this);
        focus2.setFocusable(true);
        focus3.setOnClickListener(this);
        focus3.setFocusable(true);
        height.setOnClickListener(this);
        height.setFocusable(true);
        tilt.setOnClickListener(this);
        tilt.setFocusable(true);
        pan.setOnClickListener(this);
        pan.setFocusable(true);
        rollAngle.setOnClickListener(this);
        rollAngle.setFocusable(true);

        // Set enable button listener.
        enableButton.setOnClickListener(this);


        // MULTIPLY tints the existing button backgrounds with the given colours and keeps their
        // shading.
        save.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.done), PorterDuff.Mode.MULTIPLY);
        previousSettings.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.aux), PorterDuff.Mode.MULTIPLY);


        // Recreation path: each key here matches one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            editRow = savedInstanceState.getLong("instanceEditRow");
            numMarks = savedInstanceState.getInt("instanceNumMarks");
            status = savedInstanceState.getInt("instanceStatus");
            previousSettingsPressed = savedInstanceState.getBoolean("instancePreviousButton");
            take = savedInstanceState.getInt("instanceTakeNumber", 1);
            series = savedInstanceState.getBoolean("instanceSeries", false);
            pickup = savedInstanceState.getBoolean("instancePickup", false);
            keypadType = savedInstanceState.getInt("instanceKeypadType", 0);
            firebaseDayId = savedInstanceState.getString("instanceFirebaseDayId");
            firebaseProductionId = savedInstanceState.getString("instanceFirebaseProductionId");

            roll.setText(savedInstanceState.getString("instanceRoll"));
            scene.setText(savedInstanceState.getString("instanceScene"));
            description.setText(savedInstanceState.getString("instanceDescription"));
            lens.setText(savedInstanceState.getString("instanceLens"));
            aperture.setText(savedInstanceState.getString("instanceAperture"));
            focus.setText(savedInstanceState.getString("instanceFocus"));
            focus2.setText(savedInstanceState.getString("instanceFocus2"));
            focus3.setText(savedInstanceState.getString("instanceFocus3"));
            height.setText(savedInstanceState.getString("instanceHeight"));
            stock.setText(savedInstanceState.getString("instanceStock"));
            filters.setText(savedInstanceState.getString("instanceFilters"));
            tilt.setText(savedInstanceState.getString("instanceTilt"));
            pan.setText(savedInstanceState.getString("instancePan"));
            rollAngle.setText(savedInstanceState.getString("instanceRollAngle"));
            remarks.setText(savedInstanceState.getString("instanceRemarks"));
            take_field.setText(savedInstanceState.getString("instanceTake"));
            footage.setText(savedInstanceState.getString("instanceFootage"));
            circleTake.setChecked(savedInstanceState.getBoolean("instanceCircleTake"));

            // The saved strings are read again with a "" default so a missing key can't cause a
            // null dereference here.
            if (savedInstanceState.getString("instanceRemarks", "").length() > 0)
                remarksClearButton.setVisibility(View.VISIBLE);

            if (savedInstanceState.getString("instanceFilters", "").length() > 0)
                filterClearButton.setVisibility(View.VISIBLE);

            // The restored numMarks and status only change the UI once these two run.
            toggleMarks();
            showFormStatus();
        } else {
            // A fresh form starts at take "1" with the scene passed in the arguments.
            take_field.setText("1");
            scene.setText(initialScene);

            // If we are enabling this camera, make status listener send callback to parent Activity.
            if (initialEnable) {
                // Enabling on creation tells the host right away. The form itself appears when
                // onResume calls showFormStatus with status 1.
                statusListener.sendStatus(true);
                status = 1;
                initialEnable = false;
            }
        }


        // The button is pointless on the first shot, where there is no earlier shot to copy, and
        // after it has been used once.
        if (CameraLog_Fragment.firstShot || previousSettingsPressed)
            previousSettings.setVisibility(View.GONE);


        addFocusChangeListeners();


        // Text entry goes through the keypad activities, so the system keyboard is kept hidden.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        return rootView;
    }


    // Launch the matching keypad whenever one of the keypad fields gains focus.
    private void addFocusChangeListeners() {

        // Each listener acts only on gaining focus; losing focus does nothing.
        take_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    takeFocused();
                }
            }
        });

        footage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    footageFocused();
                }
            }
        });

        lens.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lensFocused();
                }
            }
        });

        focus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusFocused();
                }
            }
        });

        focus2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus2Focused();
                }
            }
        });

        focus3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus3Focused();
                }
            }
        });

        height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    heightFocused();
                }
            }
        });

        tilt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tiltFocused();
                }
            }
        });

        pan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    panFocused();
                }
            }
        });

        rollAngle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rollangleFocused();
                }
            }
        });
    }


    /**
     * One handler for every button, field and icon; v.getId() picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save builds one ContentValues for the local insert and a parallel map for Firebase,
            // inserts locally, then shows the logged layout.
            case R.id.save_button:
                ContentValues values = new ContentValues();
                values.put("roll", roll.getText().toString());
                values.put("scene", scene.getText().toString());
                values.put("description", description.getText().toString());
                values.put("lens", lens.getText().toString());
                values.put("aperture", aperture.getText().toString());
                // combineMarks joins up to three focus marks into one string.
                values.put("focus", combineMarks());
                values.put("height", height.getText().toString());
                values.put("stock", stock.getText().toString());
                values.put("filters", filters.getText().toString());
                // Tilt, pan and roll angle are stored in the misc6, misc7 and misc8 columns.
                values.put("misc6", tilt.getText().toString());
                values.put("misc7", pan.getText().toString());
                values.put("misc8", rollAngle.getText().toString());
                values.put("remarks", remarks.getText().toString());
                values.put("camera", camera);


                // Outside camera report mode the take fields are hidden, so fixed values are
                // stored: take "1", no pickup or series, footage "0", not circled.
                if (!cameraReportMode) {
                    values.put("take", "1");
                    values.put("pickup", "");
                    values.put("footage", "0");
                    values.put("good", "0");
                    values.put("ser", "");
                } else {
                    // take is put as an int; getAsString below turns it into text for Firebase.
                    values.put("take", take);

                    // Empty footage is stored as "0", never as an empty string.
                    if (footage.getText().toString().equals("")) {
                        values.put("footage", "0");
                    } else {
                        values.put("footage", footage.getText().toString());
                    }

                    if (series) {
                        values.put("ser", "SER");
                    } else {
                        values.put("ser", "");
                    }

                    if (pickup) {
                        values.put("pickup", "PU");
                    } else {
                        values.put("pickup", "");
                    }

                    if (circleTake.isChecked()) {
                        values.put("good", "1");
                    } else {
                        values.put("good", "0");
                    }
                }


                // getRow runs its query before the insert, so the new shot gets one more than the
                // current highest row of the day.
                values.put("production_day_id", dayId);
                values.put("firebase_day_id", firebaseDayId);
                values.put("firebase_production_id", firebaseProductionId);
                values.put("row", getRow());
                // Local timestamps use device time, while the Firebase copy below uses server
                // time.
                values.put("created", System.currentTimeMillis());
                values.put("modified", System.currentTimeMillis());


                // Firebase values
                Map<String, Object> firebaseValues = new HashMap<>();

                // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with
                // its own time when it applies the write.
                firebaseValues.put("firebase_day_id", firebaseDayId);
                firebaseValues.put("firebase_production_id", firebaseProductionId);
                firebaseValues.put("created", ServerValue.TIMESTAMP);
                firebaseValues.put("modified", ServerValue.TIMESTAMP);
                firebaseValues.put("visible", 1);
                firebaseValues.put("camera", camera);
                // row was put as a long; getAsInteger narrows it to an Integer for Firebase.
                firebaseValues.put("row", values.getAsInteger("row"));
                firebaseValues.put("roll", values.getAsString("roll"));
                firebaseValues.put("scene", values.getAsString("scene"));
                firebaseValues.put("description", values.getAsString("description"));
                firebaseValues.put("lens", values.getAsString("lens"));
                firebaseValues.put("aperture", values.getAsString("aperture"));
                firebaseValues.put("focus", values.getAsString("focus"));
                firebaseValues.put("height", values.getAsString("height"));
                firebaseValues.put("stock", values.getAsString("stock"));
                firebaseValues.put("filters", values.getAsString("filters"));
                firebaseValues.put("remarks", values.getAsString("remarks"));
                firebaseValues.put("misc6", values.getAsString("misc6"));
                firebaseValues.put("misc7", values.getAsString("misc7"));
                firebaseValues.put("misc8", values.getAsString("misc8"));
                firebaseValues.put("take", values.getAsString("take"));
                firebaseValues.put("pickup", values.getAsString("pickup"));
                firebaseValues.put("footage", values.getAsString("footage"));
                firebaseValues.put("good", values.getAsString("good"));
                firebaseValues.put("ser", values.getAsString("ser"));


                // Without a signed-in user nothing is written to Firebase, and only the local row
                // is saved.
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    String uid = user.getUid();
                    String username = user.getDisplayName();

                    // A null or empty name from user.getDisplayName() falls back to user.getEmail().
                    if (username == null || username.equals(""))
                        username = user.getEmail();

                    // Shot ids and user fields stay the same on both copies, so the local row and
                    // the Firebase node can be linked.
                    firebaseValues.put("createdUid", uid);
                    firebaseValues.put("createdUsername", username);
                    firebaseValues.put("modifiedUid", "");
                    firebaseValues.put("modifiedUsername", "");

                    // The node path is shots/<firebaseProductionId>/<firebaseDayId>/<push key>.
                    DatabaseReference reference = FirebaseDatabaseHolder.getDatabase().getReference();
                    DatabaseReference shotsRef = reference.child("shots");
                    shotsRef = shotsRef.child(firebaseProductionId);
                    shotsRef = shotsRef.child(firebaseDayId);

                    // push() creates a unique key on the client. setValue isn't waited on, so the
                    // local insert below runs whether or not the remote write has finished.
                    String shotId = shotsRef.push().getKey();
                    shotsRef.child(shotId).setValue((Object) firebaseValues);

                    // The local row keeps the push key, so it can be matched to its Firebase node.
                    values.put("firebase_shot_id", shotId);
                    values.put("createdUid", uid);
                    values.put("createdUsername", username);
                    values.put("modifiedUid", "");
                    values.put("modifiedUsername", "");

                } else {
                    // Empty strings keep the same columns present when no user is signed in.
                    values.put("firebase_shot_id", "");
                    values.put("createdUid", "");
                    values.put("createdUsername", "");
                    values.put("modifiedUid", "");
                    values.put("modifiedUsername", "");
                }


                // Add values to local database
                context.getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, values);

                // After the first logged shot, getRow numbers from the database and the
                // previous-settings button may appear.
                if (CameraLog_Fragment.firstShot)
                    CameraLog_Fragment.firstShot = false;

                Toast.makeText(getActivity(), "Logged", Toast.LENGTH_SHORT).show();

                // Tell the parent Activity that this camera is no longer being logged.
                statusListener.sendStatus(false);
                // Status 2 shows the logged message; the host has already been told the shot
                // ended.
                status = 2;
                showFormStatus();

                break;

            // Cancel returns to the enable prompt. The field contents stay, so enabling again
            // shows the same values.
            case R.id.cancel_button:
                statusListener.sendStatus(false);
                status = 0;
                showFormStatus();
                break;

            case R.id.previous_settings:
                // The cursor is read by column index, so this order has to match the getString
                // indexes 0 to 5 below.
                String[] projection2 = {"roll", "lens", "aperture", "stock", "filters", "remarks"};

                // Only this day's shown shots on this camera. Sorting by row ascending and then
                // taking the last row gives the most recent shot. Only roll, lens, aperture, stock,
                // filters and remarks are copied.
                String selection2 = "visible = 1 AND production_day_id = " + dayId + " AND camera = " + camera;

                // moveToLast returns false on an empty result and the fields stay as they are, but
                // the button is still hidden and the toast still shows.
                Cursor cursor = context.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                        projection2, selection2, null, "row ASC");

                if (cursor != null) {
                    if (cursor.moveToLast()) {
                        roll.setText(cursor.getString(0));
                        lens.setText(cursor.getString(1));
                        aperture.setText(cursor.getString(2));
                        stock.setText(cursor.getString(3));
                        filters.setText(cursor.getString(4));
                        remarks.setText(cursor.getString(5));
                    }

                    cursor.close();
                }

                previousSettings.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Previous info loaded", Toast.LENGTH_SHORT).show();
                previousSettingsPressed = true;
                break;

            // Opens the form for this camera and tells the host a shot has started.
            case R.id.enable_button:
                statusListener.sendStatus(true);
                status = 1;
                showFormStatus();
                break;

            // keypadType is set right after the launch; the result only arrives later through
            // onActivityResult.
            case R.id.filter_keypad:
                Intent intent7 = new Intent(getActivity(), FilterKeypadv2.class);
                startActivityForResult(intent7, GET_CODE);
                keypadType = 11;
                break;

            case R.id.aperture_keypad:
                Intent intent5 = new Intent(getActivity(), ApertureKeypad.class);
                startActivityForResult(intent5, GET_CODE);
                keypadType = 5;
                break;

            case R.id.stock_keypad:
                Intent intent8 = new Intent(getActivity(), StockKeypad.class);
                startActivityForResult(intent8, GET_CODE);
                keypadType = 10;
                break;

            case R.id.remarks_keypad:
                Intent intent9 = new Intent(getActivity(), NoteKeypadv2.class);
                startActivityForResult(intent9, GET_CODE);
                keypadType = 12;
                break;

            // Clearing through the Editable also runs the watcher, which hides the icon; the
            // explicit GONE gives the same result.
            case R.id.remarks_clear:
                remarks.getText().clear();
                remarksClearButton.setVisibility(View.GONE);
                break;

            case R.id.filters_clear:
                filters.getText().clear();
                filterClearButton.setVisibility(View.GONE);
                break;

            // Clicks on keypad fields go to the same helpers as their focus listeners.
            case R.id.take:
                takeFocused();
                break;

            case R.id.footage:
                footageFocused();
                break;

            case R.id.lens:
                lensFocused();
                break;

            case R.id.focus:
                focusFocused();
                break;

            case R.id.focus2:
                focus2Focused();
                break;

            case R.id.focus3:
                focus3Focused();
                break;

            case R.id.height:
                heightFocused();
                break;

            case R.id.tilt:
                tiltFocused();
                break;

            case R.id.pan:
                panFocused();
                break;

            case R.id.rollangle:
                rollangleFocused();
                break;

            // numMarks moves 1 to 2 to 3 through the add icons and back through the remove icons
            // (3 to 2, 2 to 1). toggleMarks redraws after each change.
            case R.id.focus_add:
                numMarks = 2;
                toggleMarks();
                break;

            case R.id.focus2_add:
                numMarks = 3;
                toggleMarks();
                break;

            case R.id.focus2_remove:
                numMarks = 1;
                toggleMarks();
                break;

            case R.id.focus3_remove:
                numMarks = 2;
                toggleMarks();
                break;
        }
    }


    /**
     * Same keypad as the take, titled "Footage" for film productions and "Clip" otherwise; film is
     * set in onResume.
     */
    private void footageFocused() {
        Intent intent3 = new Intent(getActivity(), TakeKeypad.class);

        if (film)
            intent3.putExtra("title", "Footage");
        else
            intent3.putExtra("title", "Clip");

        startActivityForResult(intent3, GET_CODE);
        keypadType = 3;
    }


    /**
     * The take keypad also returns series and pickup flags, which onActivityResult reads.
     */
    private void takeFocused() {
        Intent intent2 = new Intent(getActivity(), TakeKeypad.class);
        startActivityForResult(intent2, GET_CODE);
        keypadType = 2;
    }


    /**
     * lensPreset chooses between the preset list and the lens keypad. Both use keypadType 4, so
     * their results fill the field the same way.
     */
    private void lensFocused() {
        if (lensPreset) {
            Intent intent4 = new Intent(getActivity(), LensPresetList.class);
            intent4.putExtra("editMode", false);
            startActivityForResult(intent4, GET_CODE);
        } else {
            Intent intent4 = new Intent(getActivity(), LensKeypad.class);
            intent4.putExtra("keypad_position", "right");
            startActivityForResult(intent4, GET_CODE);
        }
        keypadType = 4;
    }


    /**
     * Feet gives keypadType 6 and metres gives 7. onActivityResult appends " m" based on feet when
     * the result arrives, not when the keypad opened.
     */
    private void focusFocused() {
        if (feet) {
            Intent intent = new Intent(getActivity(), FocusFeetKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 6;
        } else {
            Intent intent = new Intent(getActivity(), FocusKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 7;
        }
    }


    /**
     * Same as focusFocused, but codes 16/17 send the result to the second mark.
     */
    private void focus2Focused() {
        if (feet) {
            Intent intent = new Intent(getActivity(), FocusFeetKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 16;
        } else {
            Intent intent = new Intent(getActivity(), FocusKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 17;
        }
    }


    /**
     * Same as focusFocused, but codes 18/19 send the result to the third mark.
     */
    private void focus3Focused() {
        if (feet) {
            Intent intent = new Intent(getActivity(), FocusFeetKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 18;
        } else {
            Intent intent = new Intent(getActivity(), FocusKeypad.class);
            intent.putExtra("keypad_position", "right");
            intent.putExtra("keypad_title", "Focus");
            startActivityForResult(intent, GET_CODE);
            keypadType = 19;
        }
    }


    /**
     * Feet gives 8 and metres gives 9; metric results get " m" appended.
     */
    private void heightFocused() {
        if (feet) {
            Intent intent = new Intent(getActivity(), HeightFeetKeypad.class);
            intent.putExtra("keypad_position", "right");
            startActivityForResult(intent, GET_CODE);
            keypadType = 8;
        } else {
            Intent intent = new Intent(getActivity(), HeightKeypad.class);
            intent.putExtra("keypad_position", "right");
            startActivityForResult(intent, GET_CODE);
            keypadType = 9;
        }
    }


    /**
     * Tilt, pan and roll share Negative_Keypad. Only the title and keypadType (13, 14, 15) differ,
     * and keypadType alone decides which field gets the result.
     */
    private void tiltFocused() {
        Intent intent = new Intent(getActivity(), Negative_Keypad.class);
        intent.putExtra("keypad_title", "Tilt");
        intent.putExtra("keypad_position", "right");
        startActivityForResult(intent, GET_CODE);
        keypadType = 13;
    }


    private void panFocused() {
        Intent intent = new Intent(getActivity(), Negative_Keypad.class);
        intent.putExtra("keypad_title", "Pan");
        intent.putExtra("keypad_position", "right");
        startActivityForResult(intent, GET_CODE);
        keypadType = 14;
    }


    private void rollangleFocused() {
        Intent intent = new Intent(getActivity(), Negative_Keypad.class);
        intent.putExtra("keypad_title", "Roll");
        intent.putExtra("keypad_position", "right");
        startActivityForResult(intent, GET_CODE);
        keypadType = 15;
    }


    /**
     * Exactly one of the three layouts is visible for each handled status.
     */
    private void showFormStatus() {
        switch (status) {
            case 0:         // Camera is disabled
                enableCamera.setVisibility(View.VISIBLE);
                loggedCamera.setVisibility(View.GONE);
                logForm.setVisibility(View.GONE);
                break;

            case 1:         // Camera is enabled
                enableCamera.setVisibility(View.GONE);
                loggedCamera.setVisibility(View.GONE);
                logForm.setVisibility(View.VISIBLE);
                break;

            case 2:         // Shot was logged
                loggedCamera.setVisibility(View.VISIBLE);
                logForm.setVisibility(View.GONE);
                enableCamera.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Settings can change while the fragment is in the background, so they are reread here, and
     * the layout is refreshed from status.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences SP = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Only "1" (feet) and "2" (metres) change feet; any other stored value leaves it as it
        // was.
        if (SP.getString("units", "1").equals("1")) {
            feet = true;
        } else if (SP.getString("units", "1").equals("2")) {
            feet = false;
        }

        lensPreset = SP.getBoolean("lens_preset", false);
        // cameraReportMode must be set before toggleFields, which reads it.
        cameraReportMode = pSettings.getBoolean("pCameraReportMode", true);
        toggleFields();

        // pFilm "1" labels the field as footage; any other value labels it as a clip.
        if (pSettings.getString("pFilm", "0").equals("1")) {
            footageLabel.setText(R.string.footage);
            film = true;
        } else {
            footageLabel.setText(R.string.clip_nospace);
            film = false;
        }

        if (CameraLog_Fragment.firstShot || previousSettingsPressed)
            previousSettings.setVisibility(View.GONE);

        showFormStatus();

    }


    /**
     * Results of every keypad arrive here with GET_CODE. keypadType, set when the keypad opened,
     * picks the target field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_CODE) {

            // A cancelled keypad clears tilt, pan, roll, lens, aperture and the focus marks. Take,
            // footage, height, stock, filters and remarks keep their text.
            if (resultCode == Activity.RESULT_CANCELED) {

                // Keypad was cancelled: clear the matching field.
                if (keypadType == 13) {
                    tilt.setText("");
                }

                if (keypadType == 14) {
                    pan.setText("");
                }

                if (keypadType == 15) {
                    rollAngle.setText("");
                }

                if (keypadType == 4) {
                    lens.setText("");
                }

                if (keypadType == 5) {
                    aperture.setText("");
                }

                if (keypadType == 6 || keypadType == 7) {
                    focus.setText("");
                }

                if (keypadType == 16 || keypadType == 17) {
                    focus2.setText("");
                }

                if (keypadType == 18 || keypadType == 19) {
                    focus3.setText("");
                }
            } else {
                // A null result changes nothing.
                if (data != null) {

                    if (keypadType == 2) {
                        // The action must be an integer string, since parseInt throws otherwise.
                        // Example: "3" with ser true and pu false gives take 3 and shows "3SER";
                        // with both true it shows "3SERPU".
                        take = Integer.parseInt(data.getAction());

                        String takeText;

                        series = data.getBooleanExtra("ser", false);
                        pickup = data.getBooleanExtra("pu", false);

                        takeText = data.getAction();

                        if (series) {
                            takeText += "SER";
                        }
                        if (pickup) {
                            takeText += "PU";
                        }

                        take_field.setText(takeText);
                    }

                    if (keypadType == 3) {
                        footage.setText(data.getAction());
                    }

                    if (keypadType == 4) {
                        lens.setText(data.getAction());
                    }

                    if (keypadType == 5) {
                        aperture.setText(data.getAction());
                    }

                    // In metres the mark gets a unit, e.g. "2.5" becomes "2.5 m"; in feet the
                    // returned text is shown unchanged.
                    if (keypadType == 6 || keypadType == 7) {
                        focus.setText(data.getAction());

                        if (!feet) {
                            focus.append(" m");
                        }
                    }

                    if (keypadType == 16 || keypadType == 17) {
                        focus2.setText(data.getAction());

                        if (!feet) {
                            focus2.append(" m");
                        }
                    }

                    if (keypadType == 18 || keypadType == 19) {
                        focus3.setText(data.getAction());

                        if (!feet) {
                            focus3.append(" m");
                        }
                    }

                    if (keypadType == 8 || keypadType == 9) {
                        height.setText(data.getAction());

                        if (!feet) {
                            height.append(" m");
                        }
                    }

                    if (keypadType == 10) {
                        stock.setText(data.getAction());
                    }

                    // Filters accumulate instead of being replaced: "ND3" followed by "Pola"
                    // becomes "ND3, Pola", and an empty field just takes "Pola".
                    if (keypadType == 11) {
                        String currentText7 = "";
                        if (!filters.getText().toString().equals("")) {
                            currentText7 = filters.getText().toString() + ", ";
                        }

                        filters.setText(currentText7 + data.getAction());
                    }

                    // Remarks accumulate with ", " the same way filters do.
                    if (keypadType == 12) {
                        String currentText8 = "";
                        if (!remarks.getText().toString().equals("")) {
                            currentText8 = remarks. getText().toString() + ", ";
                        }

                        remarks.setText(currentText8 + data.getAction());
                    }

                    // parseDouble throws on a non-numeric action, so the keypad result must be a
                    // number.
                    if (keypadType == 13) {
                        // Negative_Keypad may return decimals. Positive angles get an explicit "+":
                        // "5" becomes "+5°", "-3" becomes "-3°", and "0" becomes "0°".
                        if (Double.parseDouble(data.getAction()) > 0) {
                            tilt.setText("+" + data.getAction() + "°");
                        } else {
                            tilt.setText(data.getAction() + "°");
                        }
                    }

                    // Same sign rule as tilt: "12" becomes "+12°".
                    if (keypadType == 14) {
                        if (Double.parseDouble(data.getAction()) > 0) {
                            pan.setText("+" + data.getAction() + "°");
                        } else {
                            pan.setText(data.getAction() + "°");
                        }
                    }

                    if (keypadType == 15) {
                        if (Double.parseDouble(data.getAction()) > 0) {
                            rollAngle.setText("+" + data.getAction() + "°");
                        } else {
                            rollAngle.setText(data.getAction() + "°");
                        }
                    }

                    // Reset only after a successful, non-null result.
                    keypadType = 0;
                }
            }
        }
    }


    /**
     * Stores everything onCreateView restores, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("instanceEditRow", editRow);
        outState.putInt("instanceNumMarks", numMarks);
        outState.putInt("instanceStatus", status);
        outState.putBoolean("instancePreviousButton", previousSettingsPressed);
        outState.putInt("instanceTakeNumber", take);
        outState.putBoolean("instanceSeries", series);
        outState.putBoolean("instancePickup", pickup);
        outState.putInt("instanceKeypadType", keypadType);
        outState.putString("instanceFirebaseDayId", firebaseDayId);
        outState.putString("instanceFirebaseProductionId", firebaseProductionId);

        outState.putString("instanceRoll", roll.getText().toString());
        outState.putString("instanceScene", scene.getText().toString());
        outState.putString("instanceDescription", description.getText().toString());
        outState.putString("instanceLens", lens.getText().toString());
        outState.putString("instanceAperture", aperture.getText().toString());
        outState.putString("instanceHeight", height.getText().toString());
        outState.putString("instanceFocus", focus.getText().toString());
        outState.putString("instanceFocus2", focus2.getText().toString());
        outState.putString("instanceFocus3", focus3.getText().toString());
        outState.putString("instanceStock", stock.getText().toString());
        outState.putString("instanceFilters", filters.getText().toString());
        outState.putString("instanceTilt", tilt.getText().toString());
        outState.putString("instancePan", pan.getText().toString());
        outState.putString("instanceRollAngle", rollAngle.getText().toString());
        outState.putString("instanceRemarks", remarks.getText().toString());

        outState.putString("instanceTake", take_field.getText().toString());
        outState.putString("instanceFootage", footage.getText().toString());
        outState.putBoolean("instanceCircleTake", circleTake.isChecked());
    }


    /**
     * Hides columns from pColumns: 12 comma-separated flags in fixed order, namely clip,
     * description, lens, aperture, focus (all three mark rows), height, stock, filters, tilt, pan,
     * roll angle and remarks. This method only hides fields; it never makes a hidden one visible
     * again.
     */
    private void toggleFields() {
        View takeField = rootView.findViewById(R.id.take_container);
        View clipName = rootView.findViewById(R.id.clip_container);
        View descriptionContainer = rootView.findViewById(R.id.description_container);
        View lensContainer = rootView.findViewById(R.id.lens_container);
        View apertureContainer = rootView.findViewById(R.id.aperture_container);
        View focusContainer = rootView.findViewById(R.id.focus_container);
        View focus2Container = rootView.findViewById(R.id.focus2_container);
        View focus3Container = rootView.findViewById(R.id.focus3_container);
        View heightContainer = rootView.findViewById(R.id.height_container);
        View stockContainer = rootView.findViewById(R.id.stock_container);
        View filterContainer = rootView.findViewById(R.id.filter_container);
        View tiltContainer = rootView.findViewById(R.id.tilt_container);
        View panContainer = rootView.findViewById(R.id.pan_container);
        View rollangleContainer = rootView.findViewById(R.id.rollangle_container);
        View remarksContainer = rootView.findViewById(R.id.remarks_container);

        // The default hides clip, tilt, pan and roll angle, since those positions are "0".
        String selectedColumns = pSettings.getString("pColumns", "0,1,1,1,1,1,1,1,0,0,0,1");
        StringTokenizer parseColumns = new StringTokenizer(selectedColumns, ",");
        int columns = 12;

        // If the count isn't exactly 12, no column is hidden. Any token other than "1", including
        // "0" or blank text, hides its column.
        if (parseColumns.countTokens() == columns) {
            if (!parseColumns.nextToken().equals("1"))
                clipName.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                descriptionContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                lensContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                apertureContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1")) {
                focusContainer.setVisibility(View.GONE);
                focus2Container.setVisibility(View.GONE);
                focus3Container.setVisibility(View.GONE);
            }

            if (!parseColumns.nextToken().equals("1"))
                heightContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                stockContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                filterContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                tiltContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                panContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                rollangleContainer.setVisibility(View.GONE);

            if (!parseColumns.nextToken().equals("1"))
                remarksContainer.setVisibility(View.GONE);
        }


        // Without camera report mode, save stores fixed take values, so the take field and circle
        // checkbox are hidden.
        if (!cameraReportMode) {
            takeField.setVisibility(View.GONE);
            circleTake.setVisibility(View.GONE);
        }
    }


    // Returns the row number for the new shot
    private long getRow() {
        // The first shot is row 1. Otherwise the highest row among visible shots of the day on all
        // cameras, plus 1, e.g. rows 1 to 7 give 8; an empty result also gives 1.
        long row;

        if (CameraLog_Fragment.firstShot) {
            row = 1;
        } else {
            // Get the previous row number, so we can add 1 to that.
            String[] projection = {"row"};
            String selection = "visible = 1 AND production_day_id = " + dayId;
            Cursor cursor = context.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                    projection, selection, null, "row DESC");

            if (cursor != null && cursor.moveToFirst()) {
                row = cursor.getInt(0) + 1;
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                row = 1;
            }
        }

        return row;
    }


    // Create the focus value to insert in the database. We use this because we have up to three values to combine.
    private String combineMarks() {
        // Extra marks count only when their row is shown and not empty. Example: "5", "8", "12"
        // with numMarks 2 gives "5, 8".
        String newFocusValue = focus.getText().toString();

        if (focus2.length() > 0 && numMarks > 1) {
            newFocusValue += ", " + focus2.getText().toString();
        }

        if (focus3.length() > 0 && numMarks > 2) {
            newFocusValue += ", " + focus3.getText().toString();
        }

        return newFocusValue;
    }


    /**
     * Shows the focus rows for numMarks. The default branch covers 1 and any other value, hiding
     * both extra rows and showing the first add icon.
     */
    private void toggleMarks() {
        LinearLayout mark2layout = (LinearLayout) rootView.findViewById(R.id.focus2_container);
        LinearLayout mark3layout = (LinearLayout) rootView.findViewById(R.id.focus3_container);

        switch (numMarks) {
            default:
                addMark.setVisibility(View.VISIBLE);
                mark2layout.setVisibility(View.GONE);
                mark3layout.setVisibility(View.GONE);
                break;

            case 2:
                addMark.setVisibility(View.GONE);
                addMark2.setVisibility(View.VISIBLE);
                removeMark2.setVisibility(View.VISIBLE);
                mark2layout.setVisibility(View.VISIBLE);
                mark3layout.setVisibility(View.GONE);
                break;

            case 3:
                addMark.setVisibility(View.GONE);
                addMark2.setVisibility(View.GONE);
                removeMark2.setVisibility(View.GONE);
                removeMark3.setVisibility(View.VISIBLE);
                mark2layout.setVisibility(View.VISIBLE);
                mark3layout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Cameras 2 to 5 map to B to E; 1 and any other number map to "A Camera".
     */
    private String getCameraName() {
        String cameraName;

        switch (camera) {
            case (2):
                cameraName = "B Camera";
                break;
            case (3):
                cameraName = "C Camera";
                break;
            case (4):
                cameraName = "D Camera";
                break;
            case (5):
                cameraName = "E Camera";
                break;
            default:
                cameraName = "A Camera";
        }

        return cameraName;
    }

}
