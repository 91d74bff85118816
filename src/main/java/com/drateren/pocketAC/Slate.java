/*
 * Shows a full-screen landscape clapper slate for one shot and can log follow-up takes into the
 * production's shot table. onCreate fills the slate from the launching intent's extras and the
 * stored production and day settings, and in multi-camera mode lists every roll of the same scene
 * and take. Tapping a slate section plays a beep and blanks the slate briefly, while tapping the
 * take opens a keypad. The keypad field records which child activity is pending so
 * onActivityResult can route each result, and logNewTake copies an existing row into a new take
 * through the content provider, also writing it to Firebase for a signed-in user.
 */
package com.drateren.pocketAC;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every tappable section of the slate, so one onClick handles both
 * the clap and the take keypad.
 */
public class Slate extends AppCompatActivity implements View.OnClickListener {

    private FirebaseAuth firebaseAuth;
    /**
     * Besides display, the scene and take texts are filter values in the shot-table queries, so
     * they must be filled before those queries run.
     */
    private TextView scene, roll, take;
    private SharedPreferences pSettings;
    /**
     * Set once the beep sample has loaded; until then taps produce neither sound nor flash.
     */
    private boolean loaded = false;
    private SoundPool soundPool;
    private int soundID;
    /**
     * Tracks which child activity is pending, since all of them share GET_CODE: 0 none, 1 take
     * keypad, 2 single-camera clip or footage keypad, 3 multi-camera entry screen.
     */
    private int keypad = 0;
    /**
     * series and pickup come from the take keypad and are written into each new row; clipCol makes
     * logging ask for a clip or footage value first; film picks the "Footage" rather than "Clip"
     * title for that prompt; logging is offered only with cameraReportMode.
     */
    private boolean clipCol = false, film = false, pickup = false, series = false, cameraReportMode = false;
    /**
     * initialRowId is the row copied when logging a single-camera take and the fallback in
     * findIdFromCamera; dayId limits every query and each insert to one production day.
     */
    private long initialRowId = 0, dayId = 1;
    /**
     * Take number written into new rows. It starts from the leading digits of the displayed take
     * and is then set from the take keypad.
     */
    private int logTake = 1;
    /**
     * In multi-camera mode the roll field lists every camera's roll, the angle labels and shot
     * info are hidden, and takes are logged per camera.
     */
    private boolean multicam = false;
    /**
     * Built from lens, aperture, focus, stock and remarks extras; shown only when the
     * slate_shot_info preference is on and the slate is not multi-camera.
     */
    private String shotInfo = "";
    /**
     * Shared request code for every child activity; keypad, not the code, tells the results apart.
     */
    private static final int GET_CODE = 0;

    /**
     * Reads settings and extras, wires the clicks and prepares the beep; dayId is read before
     * displayAllRolls, which filters on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.slate);
        ActionBar ab= getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        scene = (TextView)findViewById(R.id.scene);
        roll = (TextView)findViewById(R.id.roll);
        take = (TextView)findViewById(R.id.take);
        TextView director = (TextView)findViewById(R.id.director);
        TextView cam = (TextView)findViewById(R.id.cam);
        TextView Prod = (TextView)findViewById(R.id.prod);
        TextView Date = (TextView)findViewById(R.id.date);
        final TextView filtersText = (TextView)findViewById(R.id.filters);
        TextView pan = (TextView)findViewById(R.id.pan);
        TextView tilt = (TextView)findViewById(R.id.tilt);
        TextView rollAngle = (TextView)findViewById(R.id.rollangle);
        TextView panPre = (TextView)findViewById(R.id.pan_label);
        TextView tiltPre = (TextView)findViewById(R.id.tilt_label);
        TextView rollAnglePre = (TextView)findViewById(R.id.rollangle_label);
        View takeFrame = findViewById(R.id.take_frame);
        View productionRow = findViewById(R.id.production_row);
        View sceneFrame = findViewById(R.id.scene_frame);
        View rollFrame = findViewById(R.id.roll_frame);
        View directorRow= findViewById(R.id.director_row);
        View camRow= findViewById(R.id.cam_row);
        View lastRow= findViewById(R.id.last_row);
        // Each section forwards taps to onClick: the take frame opens the keypad, every other
        // section claps.
        takeFrame.setOnClickListener(this);
        productionRow.setOnClickListener(this);
        sceneFrame.setOnClickListener(this);
        rollFrame.setOnClickListener(this);
        directorRow.setOnClickListener(this);
        camRow.setOnClickListener(this);
        lastRow.setOnClickListener(this);
        //Get Settings
        pSettings = getSharedPreferences("Productions",MODE_PRIVATE);
        SharedPreferences dSettings = getSharedPreferences("Production_Days_Fragment",MODE_PRIVATE);
        Date.setText(dSettings.getString("dayDate",""));
        Prod.setText(pSettings.getString("pName","Production"));
        director.setText(convertToInitials(pSettings.getString("pDirector","")));
        cam.setText(convertToInitials(pSettings.getString("pDP","")));
        // Falls back to day 1 when no day has been stored.
        dayId = dSettings.getLong("dayId",1);

        //Get bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras the slate keeps its layout defaults and logTake stays 1.
        if (bundle != null) {
            roll.setText(bundle.getString("roll","A1"));
            scene.setText(bundle.getString("scene", "1"));
            String fil = bundle.getString("filters", "");
            filtersText.setText(fil);
            take.setText(bundle.getString("take", "1"));
            // Keeps only the leading digits: "12SERPU" gives "12" and logTake 12, while a take
            // starting with a letter gives "" and logTake stays 1.
            String takeDigits = take.getText().toString().replaceAll("[^0-9].*$", "");
            if (takeDigits.length() > 0)
                logTake = Integer.parseInt(takeDigits);
            tilt.setText(bundle.getString("tilt", ""));
            pan.setText(bundle.getString("pan", ""));
            rollAngle.setText(bundle.getString("rollangle", ""));
            film = bundle.getBoolean("film");
            clipCol = bundle.getBoolean("clipCol");
            cameraReportMode = bundle.getBoolean("cameraReportMode");
            // An absent rowId reads as 0.
            initialRowId = bundle.getLong("rowId");

            //Get shotInfo
            shotInfo = compileShotInfo(bundle.getString("lens"), bundle.getString("aperture"), bundle.getString("focus"), bundle.getString("stock"), bundle.getString("remarks"));

            multicam = bundle.getBoolean("multicam");
        }
        // Each angle label is hidden when its value is empty, and always in multi-camera mode.
        if(pan.getText().toString().equals("") || multicam)
            panPre.setVisibility(View.GONE);
        if(tilt.getText().toString().equals("") || multicam)
            tiltPre.setVisibility(View.GONE);
        if(rollAngle.getText().toString().equals("") || multicam)
            rollAnglePre.setVisibility(View.GONE);

        // The shot frame takes clicks but starts hidden.
        View shot_frame = findViewById(R.id.shot_frame);
        shot_frame.setOnClickListener(this);
        shot_frame.setVisibility(View.GONE);

        // Runs after scene and take are set from the extras, since its query matches on their
        // displayed text.
        if(multicam)
            displayAllRolls();

        //Get preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPref.getBoolean("slate_shot_info", false) && !multicam)
        {
            View slateMiscBox = findViewById(R.id.slate_misc_box);
            slateMiscBox.setVisibility(View.VISIBLE);
            TextView slateMiscText = (TextView)findViewById(R.id.slate_misc_text);
            slateMiscText.setText(shotInfo);
        }

        // Hardware volume keys then adjust the music stream, the same stream whose level scales
        // the beep in onClick.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            // Call the old deprecated constructor if older than API 21
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading is asynchronous; the listener flips loaded so onClick never plays a sample that
        // is not ready.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                loaded = true;
            }
        });
        // soundID is only usable with play() after the load-complete callback has fired.
        soundID = soundPool.load(this, R.raw.beep, 1);

        //Firebase
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Releases the SoundPool's native resources; nulling the field marks it as gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    // Turns "First Middle Last" into "F. Last"; a single word is returned unchanged
    private String convertToInitials(String input)
    {
        String s = "", name="";
        int wordStart = input.length()-1;
        int nameb = 0;
        // Empty input skips all of this and returns "".
        if(input.length()>0) { //START CHECK LENGTH
            name = input.substring(0, 1) + ". ";
            // first starts true, so the loop's first pass writes the initial of character 0 and no
            // later pass does.
            boolean first = false!= true;
            //START LOOP
            for (int i = 0; i < input.length(); i++) {
                //CONVERT TO INITIALS
                if (first) {
                    name = input.charAt(i) + ". ";
                    first = false;
                } else if (input.charAt(i) == ' ') { //END CONVERSION TO INITIALS
                    // wordStart ends just after the last space and nameb counts spaces, so "A B C"
                    // gives "A. C"; a trailing space leaves nothing after it, so "Ann " gives "A.
                    // ".
                    wordStart = i + 1;
                    nameb = nameb +1;
                }
            }//END LOOP
            if(nameb!=0)
                name = name + input.substring((wordStart));
            else
                name = input;
        }
        s = name;
        return s;
    }

    @Override
    public void onClick(View v) {

        // Every section except the take frame claps.
        if (v.getId() != R.id.take_frame) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Beep volume is the stream's current level over its maximum, e.g. level 6 of 15 plays
            // at 0.4.
            float volume = streamVolumeCurrent / streamVolumeMax;
            LinearLayout clap = (LinearLayout) findViewById(R.id.slate);
            // Alpha from 0 to 0 keeps the slate invisible for the whole 50 ms run, giving a short
            // blackout in step with the beep.
            Animation anim = new AlphaAnimation(0.0f, 0.0f);
            anim.setDuration(50);
            // Both the sound and the flash wait for the sample to finish loading.
            if (loaded) {
                soundPool.play(soundID, volume, volume, 1, 0, 1f);
                clap.startAnimation(anim);
            }
        } else {
            startActivityForResult(new Intent(this, TakeKeypad.class), GET_CODE);
            // Set so onActivityResult reads the reply as a take number.
            keypad = 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is RESULT_CANCELED, so cancelled children and missing data are ignored and
        // keypad keeps its value.
        if (requestCode == GET_CODE) {
            if(resultCode!=0 && data!=null) {
                switch(keypad)
                {
                    case 1:
                        String s = data.getAction();
                        // Saved before logTake changes so the multi-camera path can find the rows
                        // of the take that was just on the slate.
                        final int previousLogTake = logTake;
                        // The take keypad returns the take number as the intent action; parseInt
                        // expects it to be purely numeric.
                        int s2 = Integer.parseInt(data.getAction());
                        logTake = s2;
                        // The flags add suffixes to the shown take, e.g. 7 with series and pickup
                        // shows "7SERPU", and are written into logged rows.
                        if (data.getBooleanExtra("ser", false)) {
                            s = s + "SER";
                            series = true;
                        }
                        else
                            series = false;
                        if (data.getBooleanExtra("pu", false)) {
                            s = s + "PU";
                            pickup = true;
                        }
                        else
                            pickup = false;
                        take.setText(s);
                        keypad = 0;
                        // Logging is offered only in camera report mode; otherwise the new take is
                        // just displayed.
                        if(cameraReportMode) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Add take")
                                    .setMessage("Do you want to add this new take to the camera log?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // With clipCol a clip or footage value is asked for
                                            // first, and logging waits for that result under
                                            // keypad 2 or 3.
                                            if (clipCol) {
                                                if (multicam) {
                                                    // Only cameras found among the scene's rows get a
                                                    // field on the multi-camera screen; cameras 1 to 5
                                                    // map to aCam through eCam.
                                                    ArrayList<Integer> activeCams = findCamerasFromShot();

                                                    Intent intent = new Intent(Slate.this, LogNewTakeMulti.class);
                                                    intent.putExtra("numCams", pSettings.getInt("pNumCams", 1));
                                                    if (film)
                                                        intent.putExtra("title", "Footage");
                                                    else
                                                        intent.putExtra("title", "Clip");
                                                    intent.putExtra("aCam", activeCams.contains(1));
                                                    intent.putExtra("bCam", activeCams.contains(2));
                                                    intent.putExtra("cCam", activeCams.contains(3));
                                                    intent.putExtra("dCam", activeCams.contains(4));
                                                    intent.putExtra("eCam", activeCams.contains(5));
                                                    startActivityForResult(intent, GET_CODE);
                                                    keypad = 3;
                                                } else {
                                                    Intent intent = new Intent(Slate.this, TakeKeypad.class);
                                                    if (film)
                                                        intent.putExtra("title", "Footage");
                                                    else
                                                        intent.putExtra("title", "Clip");
                                                    startActivityForResult(intent, GET_CODE);
                                                    keypad = 2;
                                                }
                                            } else {
                                                if (multicam) {
                                                    // Copies every row of the previous take, one per
                                                    // camera, each with footage "0".
                                                    ArrayList<Long> shotIds = findIdsFromShot(previousLogTake);
                                                    for (long id : shotIds)
                                                        logNewTake(id, "0");
                                                } else
                                                    logNewTake(initialRowId, "0");
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                        break;
                    // The single-camera clip or footage value arrives as the action and is stored
                    // as footage on a copy of the opening row.
                    case 2:
                        logNewTake(initialRowId, data.getAction());
                        keypad = 0;
                        break;
                    case 3:

                        // Cameras are looked up again for this scene, and each active camera's row
                        // is copied with the value its own field returned.
                        ArrayList<Integer> activeCams = findCamerasFromShot();
                        if(activeCams.contains(1))
                            logNewTake(findIdFromCamera(1), data.getStringExtra("aCam"));
                        if(activeCams.contains(2))
                            logNewTake(findIdFromCamera(2), data.getStringExtra("bCam"));
                        if(activeCams.contains(3))
                            logNewTake(findIdFromCamera(3), data.getStringExtra("cCam"));
                        if(activeCams.contains(4))
                            logNewTake(findIdFromCamera(4), data.getStringExtra("dCam"));
                        if(activeCams.contains(5))
                            logNewTake(findIdFromCamera(5), data.getStringExtra("eCam"));
                        keypad = 0;
                        break;
                }

            }
        }
    }
    /**
     * Copies the row with _id oldRow as a template for a new take: shot details carry over while
     * take, ser, pickup, footage, good, row and day are set fresh; if no row matches, nothing is
     * inserted.
     */
    private void logNewTake(long oldRow, String footageString)
    {
        //START NEW TAKE
        String[] cproj = new String[]{"roll", "scene", "description", "lens", "aperture", "focus", "height", "stock", "filters", "remarks", "take", "misc6", "misc7", "misc8", "pickup", "ser", "row", "camera", "firebase_day_id", "firebase_production_id"};
        // Only the row whose _id is oldRow is selected
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, "_id = " + oldRow, null, null);
        if (notes != null) {
            // At most one row can match an _id, so moveToLast lands on it.
            if(notes.moveToLast()) {

                ContentValues values = new ContentValues();

                values.put("roll", notes.getString(0));
                values.put("scene", notes.getString(1));
                values.put("description", notes.getString(2));
                values.put("lens", notes.getString(3));
                values.put("aperture", notes.getString(4));
                values.put("focus", notes.getString(5));
                values.put("height", notes.getString(6));
                values.put("stock", notes.getString(7));
                values.put("filters", notes.getString(8));
                values.put("remarks", notes.getString(9));
                // The take number comes from logTake, not from the template row.
                values.put("take", "" + logTake);
                if (series)
                    values.put("ser", "SER");
                else
                    values.put("ser", "");
                if (pickup)
                    values.put("pickup", "PU");
                else
                    values.put("pickup", "");
                values.put("footage", footageString);
                // good is reset to "0" for every new take.
                values.put("good", "0");
                values.put("misc6", notes.getString(11));
                values.put("misc7", notes.getString(12));
                values.put("misc8", notes.getString(13));
                // Places the new take after the day's highest row number.
                values.put("row", getRow());
                values.put("production_day_id", dayId);
                values.put("camera", notes.getInt(17));

                //Firebase
                com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
                // For a signed-in user the shot is also written to Firebase; otherwise the sync
                // fields are stored as empty strings.
                if(user!=null) {
                    Map<String, Object> stringStringMap = new HashMap<>();
                    stringStringMap.put("firebase_day_id", notes.getString(18));
                    stringStringMap.put("firebase_production_id", notes.getString(19));
                    // ServerValue.TIMESTAMP is replaced with the server's time when the write
                    // reaches the database.
                    stringStringMap.put("created", com.google.firebase.database.ServerValue.TIMESTAMP);
                    stringStringMap.put("modified", com.google.firebase.database.ServerValue.TIMESTAMP);
                    stringStringMap.put("visible", 1);
                    stringStringMap.put("camera", values.getAsInteger("camera"));
                    stringStringMap.put("roll", values.getAsString("roll"));
                    stringStringMap.put("scene", values.getAsString("scene"));
                    stringStringMap.put("description", values.getAsString("description"));
                    stringStringMap.put("lens", values.getAsString("lens"));
                    stringStringMap.put("aperture", values.getAsString("aperture"));
                    stringStringMap.put("focus", values.getAsString("focus"));
                    stringStringMap.put("height", values.getAsString("height"));
                    stringStringMap.put("stock", values.getAsString("stock"));
                    stringStringMap.put("filters", values.getAsString("filters"));
                    stringStringMap.put("remarks", values.getAsString("remarks"));
                    stringStringMap.put("misc6", values.getAsString("misc6"));
                    stringStringMap.put("misc7", values.getAsString("misc7"));
                    stringStringMap.put("misc8", values.getAsString("misc8"));
                    stringStringMap.put("take", values.getAsString("take"));
                    stringStringMap.put("pickup", values.getAsString("pickup"));
                    stringStringMap.put("footage", values.getAsString("footage"));
                    stringStringMap.put("good", values.getAsString("good"));
                    stringStringMap.put("row", values.getAsInteger("row"));
                    stringStringMap.put("ser", values.getAsString("ser"));

                    //Firebase Specific
                    String uid = user.getUid();
                    String uName = user.getDisplayName();
                    // An empty or null name falls back to user.getEmail().
                    if(uName==null || uName.equals(""))
                        uName = user.getEmail();
                    stringStringMap.put("createdUid", uid);
                    stringStringMap.put("createdUsername", uName);
                    stringStringMap.put("modifiedUid", "");
                    stringStringMap.put("modifiedUsername", "");

                    // Shots are grouped under "shots", then the template's Firebase production id,
                    // then its day id.
                    com.google.firebase.database.DatabaseReference shot = FirebaseDatabaseHolder.getDatabase().getReference().child("shots").child(notes.getString(19)).child(notes.getString(18));
                    // push() creates a new unique child key, which is kept as firebase_shot_id so
                    // the local row points at the remote shot.
                    String shotId = shot.push().getKey();
                    shot.child(shotId).setValue((Object) stringStringMap);

                    values.put("firebase_shot_id", shotId);
                    values.put("createdUid", uid);
                    values.put("createdUsername", uName);
                    values.put("modifiedUid", "");
                    values.put("modifiedUsername", "");
                }
                else
                {
                    values.put("firebase_shot_id", "");
                    values.put("createdUid", "");
                    values.put("createdUsername", "");
                    values.put("modifiedUid", "");
                    values.put("modifiedUsername", "");
                }
                // The Firebase ids are copied from the template in both branches.
                values.put("firebase_day_id", notes.getString(18));
                values.put("firebase_production_id", notes.getString(19));
                // The insert happens after the Firebase write has been started, so the local row
                // already carries the shot key.
                getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, values);
                Toast toast = Toast.makeText(Slate.this, "Logged new take", Toast.LENGTH_SHORT);
                toast.show();
            }
            notes.close();
        }
        //END NEW TAKE
    }

    /**
     * Returns one more than the highest row number among visible rows of the current day, or 1
     * when there are none; e.g. rows up to 8 give 9.
     */
    private int getRow()
    {
        int row = 1;
        String[] cproj = new String[]{"row"};
        String selection = "visible = 1 AND production_day_id = " + dayId;
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, selection, null, "row DESC");
        if(notes!=null)
        {
            if(notes.moveToFirst())
            {
                int last = notes.getInt(0);
                row = last + 1;
            }
            notes.close();
        }
        return row;
    }

    /**
     * Builds up to three lines: lens and aperture, focus and stock, notes; e.g. lens "50",
     * aperture "T2", focus "", stock "5219", notes "" gives "Lens: 50mm  T2\nStock: 5219", and
     * with no lens or aperture the text starts with a line break.
     */
    private String compileShotInfo(String lens, String aperture, String focus, String stock, String notes)
    {
        String s = "";
        //Lens and aperture
        if(lens.length() != 0) {
            s = "Lens: " + lens + "mm";
            if (aperture.length() != 0)
                s = s +  "  " + aperture;
        }
        else if(aperture.length() != 0)
            s = "Aperture: " + aperture;
        //Focus and stock
        if(focus.length() != 0) {
            s = s + "\nFocus: " + focus;
            if (stock.length() != 0)
                s = s + "  Stock: " + stock;
        }
        else if(stock.length() != 0)
            s = s + "\nStock: " + stock;
        //Notes
        if(notes.length() != 0) {
            s = s + "\nNotes: " + notes;
        }
        return s;
    }

    /**
     * Returns the _ids of visible rows of the current day whose scene matches the displayed scene
     * and whose take equals take, in camera order, or an empty list when none match.
     */
    private ArrayList<Long> findIdsFromShot(int take)
    {
        ArrayList<Long> ids = new ArrayList<>();
        String[] cproj = new String[]{"_id"};
        // The scene goes in through a ? argument, while dayId and take are numbers written
        // straight into the clause.
        String selection = "visible = 1 AND production_day_id = " + dayId + " AND scene = ? AND take = " + take;
        String[] selectionArgs = new String[]{scene.getText().toString()};
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, selection, selectionArgs, "camera ASC");
        if(notes!=null)
        {
            if(notes.moveToFirst())
            {
                do {
                    ids.add(notes.getLong(0));
                }while(notes.moveToNext());
            }
            notes.close();
        }
        return ids;
    }

    /**
     * Returns the _id of the first row the cursor yields for this camera in the displayed scene on
     * the current day, or initialRowId when none match.
     */
    private long findIdFromCamera(int cam)
    {
        long id = initialRowId;
        String[] cproj = new String[]{"_id"};
        String selection = "visible = 1 AND production_day_id = " + dayId + " AND scene = ? AND camera = " + cam;
        String[] selectionArgs = new String[]{scene.getText().toString()};
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, selection, selectionArgs, "camera ASC");
        if(notes!=null)
        {
            if(notes.moveToFirst())
            {

                id = notes.getLong(0);
            }
            notes.close();
        }
        return id;
    }

    /**
     * Lists the distinct camera numbers used by visible rows of the displayed scene on the current
     * day, whatever the take, in ascending order because rows arrive sorted by camera and repeats
     * are skipped.
     */
    private ArrayList<Integer> findCamerasFromShot()
    {
        ArrayList<Integer> cameras = new ArrayList<>();
        String[] cproj = new String[]{"camera"};
        String selection = "visible = 1 AND production_day_id = " + dayId + " AND scene = ?";
        String[] selectionArgs = new String[]{scene.getText().toString()};
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, selection, selectionArgs, "camera ASC");
        if(notes!=null)
        {
            if(notes.moveToFirst())
            {
                do {
                    if(!cameras.contains(notes.getInt(0)))
                        cameras.add(notes.getInt(0));
                }while(notes.moveToNext());
            }
            notes.close();
        }
        return cameras;
    }

    /**
     * Shows the rolls of every visible row matching the displayed scene and take text on the
     * current day, in camera order.
     */
    private void displayAllRolls()
    {
        ArrayList<String> rolls = new ArrayList<>();
        String[] cproj = new String[]{"roll"};
        String selection = "visible = 1 AND production_day_id = " + dayId + " AND scene = ? AND take = ?";
        String[] selectionArgs = new String[]{scene.getText().toString(), take.getText().toString()};
        Cursor notes = this.getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, cproj, selection, selectionArgs, "camera ASC");
        if(notes!=null)
        {
            if(notes.moveToFirst())
            {
                do {
                    rolls.add(notes.getString(0));
                }while(notes.moveToNext());
            }
            notes.close();
        }
        // Rolls are joined with ", ", with a line break before the third one
        String rollString = "";
        // E.g. A1, B1, C1, D1 give "A1, B1\nC1, D1"; with no rows the roll field is left blank.
        int ii = 1;
        for(String s : rolls)
        {
            if(ii == 1)
                rollString = s;
            else
            {
                if(ii == 3)
                    rollString = rollString + "\n" + s;
                else
                    rollString = rollString + ", " + s;
            }
            ii = ii + 1;
        }
        roll.setText(rollString);
    }

}
