/*
 * Shows a landscape film slate whose text fields load from the InsertSlate preferences, are
 * replaced by saved instance state on recreation, and are written back in onDestroy. A tap
 * anywhere except the take frame flashes the slate and plays a beep. Tapping or long-pressing the
 * take frame opens TakeKeypad, and long-pressing other areas opens InsertSlateEdit with every
 * field attached. The keypad field records which editor was opened, so onActivityResult knows how
 * to read the returned Intent. onResume applies the display settings and refreshes the views
 * through updateDisplay.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InsertSlate extends AppCompatActivity
		implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Both editors use this single request code, so keypad, not the request code, tells their
	 * results apart.
	 */
	private static final int GET_CODE = 0;
	
	private SoundPool soundPool;
	private int soundID;
	/**
	 * Set by the load-complete listener. The beep and the flash are both skipped until the sound
	 * has loaded.
	 */
	private boolean loaded = false;
	private SharedPreferences settings;
	private TextView pan_label, tilt_label, rollangle_label, shotInfoTextView;

    private View shot_frame;
    private LinearLayout shotInfoBox;
    
    private String scene, roll, take, director, dp, prod, date, filters, shot,
    pan, tilt, rollangle, lens, focus, aperture, stock, notes;
    
    private TextView sceneTextView, rollTextView, takeTextView, directorTextView,
    dpTextView, prodTextView, dateTextView, filtersTextView, shotTextView,
    panTextView, tiltTextView, rollangleTextView;

	/**
	 * 0 when no editor is pending, 1 after opening TakeKeypad, 2 after opening InsertSlateEdit. It
	 * returns to 0 once a result is applied.
	 */
	private int keypad = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.slate);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
		
		sceneTextView = findViewById(R.id.scene);
		rollTextView = findViewById(R.id.roll);
		takeTextView = findViewById(R.id.take);
		shotTextView = findViewById(R.id.shot);
		directorTextView = findViewById(R.id.director);
		dpTextView = findViewById(R.id.cam);
		prodTextView = findViewById(R.id.prod);
		dateTextView = findViewById(R.id.date);
		filtersTextView = findViewById(R.id.filters);
		panTextView = findViewById(R.id.pan);
		tiltTextView = findViewById(R.id.tilt);
		rollangleTextView = findViewById(R.id.rollangle);

		pan_label = findViewById(R.id.pan_label);
		tilt_label = findViewById(R.id.tilt_label);
		rollangle_label = findViewById(R.id.rollangle_label);
		shotInfoTextView = findViewById(R.id.slate_misc_text);
		
		View takeSlateFrame = findViewById(R.id.take_frame);
		View productionRow = findViewById(R.id.production_row);
		View sceneSlateFrame = findViewById(R.id.scene_frame);
		View rollSlateFrame = findViewById(R.id.roll_frame);
		View directorRow = findViewById(R.id.director_row);
		View cAndDRow = findViewById(R.id.cam_row);
		View otherRow = findViewById(R.id.last_row);
		shot_frame = findViewById(R.id.shot_frame);

		shotInfoBox = findViewById(R.id.slate_misc_box);
		
		takeSlateFrame.setOnClickListener(this);
		productionRow.setOnClickListener(this);
		sceneSlateFrame.setOnClickListener(this);
		rollSlateFrame.setOnClickListener(this);
		directorRow.setOnClickListener(this);
		cAndDRow.setOnClickListener(this);
		otherRow.setOnClickListener(this);
		shot_frame.setOnClickListener(this);
		shotInfoBox.setOnClickListener(this);
		
		takeSlateFrame.setOnLongClickListener(this);
		productionRow.setOnLongClickListener(this);
		sceneSlateFrame.setOnLongClickListener(this);
		rollSlateFrame.setOnLongClickListener(this);
		directorRow.setOnLongClickListener(this);
		cAndDRow.setOnLongClickListener(this);
		otherRow.setOnLongClickListener(this);
		shot_frame.setOnLongClickListener(this);
		shotInfoBox.setOnLongClickListener(this);
		
		settings = getSharedPreferences("InsertSlate", 0);
		
		// These defaults apply only when a key has never been stored. After that, the values come
		// from the last onDestroy.
		scene = settings.getString("scene", "1");
		roll = settings.getString("roll", "A1");		
		take = settings.getString("take", "1");
		director = settings.getString("director", "DIRECTOR");
		dp = settings.getString("dp", "CINEMATOGRAPHER");
		prod = settings.getString("prod", "PRODUCTION");
		date = settings.getString("date", "1/1/2016");
		filters = settings.getString("filters", "");
		shot = settings.getString("shot", "1");
		pan = settings.getString("pan", "");
		tilt = settings.getString("tilt", "");
		rollangle = settings.getString("rollangle", "");
		lens = settings.getString("lens", "");
		focus = settings.getString("focus", "");
		aperture = settings.getString("aperture", "");
		stock = settings.getString("stock", "");
		notes = settings.getString("notes", "");
		
		// On recreation, the fields come from the instance state rather than the preferences,
		// since preferences are written only in onDestroy.
		if (savedInstanceState != null){
			// Restoring keypad lets a result that arrives after recreation still reach the right
			// branch of onActivityResult.
			keypad = savedInstanceState.getInt("instanceKeypad");
			take = savedInstanceState.getString("instanceTake");
			scene = savedInstanceState.getString("instanceScene", scene);
			roll = savedInstanceState.getString("instanceRoll", roll);
			director = savedInstanceState.getString("instanceDirector", director);
			dp = savedInstanceState.getString("instanceDp", dp);
			prod = savedInstanceState.getString("instanceProd", prod);
			date = savedInstanceState.getString("instanceDate", date);
			filters = savedInstanceState.getString("instanceFilters", filters);
			shot = savedInstanceState.getString("instanceShot", shot);
			pan = savedInstanceState.getString("instancePan", pan);
			tilt = savedInstanceState.getString("instanceTilt", tilt);
			rollangle = savedInstanceState.getString("instanceRollangle", rollangle);
			lens = savedInstanceState.getString("instanceLens", lens);
			focus = savedInstanceState.getString("instanceFocus", focus);
			aperture = savedInstanceState.getString("instanceAperture", aperture);
			stock = savedInstanceState.getString("instanceStock", stock);
			notes = savedInstanceState.getString("instanceNotes", notes);
		}

		// The volume keys then adjust the music stream, and that stream's level also scales the
		// beep in onClick.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// SoundPool.Builder exists from API 21, and older devices use the constructor with the
		// music stream. Both allow 10 simultaneous streams.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        }
        else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
                 		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}
		});		
		
		// Loading is asynchronous: soundID is returned at once, but the sound is playable only
		// after the listener sets loaded.
		soundID = soundPool.load(this, R.raw.beep, 1);

		// firstRun becomes false only in onDestroy, so this hint shows on every creation until the
		// activity has been destroyed once.
		if (settings.getBoolean("firstRun", true)){
			FirstRunSlateDialog();
		}
	}

	/**
	 * The OK handler is empty, so pressing it only dismisses the dialog.
	 */
	private void FirstRunSlateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.slate_firstrun));
        builder.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                }
        );
        builder.show();
    }

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("instanceKeypad", keypad);
		savedInstanceState.putString("instanceTake", take);
		savedInstanceState.putString("instanceScene", scene);
		savedInstanceState.putString("instanceRoll", roll);
		savedInstanceState.putString("instanceDirector", director);
		savedInstanceState.putString("instanceDp", dp);
		savedInstanceState.putString("instanceProd", prod);
		savedInstanceState.putString("instanceDate", date);
		savedInstanceState.putString("instanceFilters", filters);
		savedInstanceState.putString("instanceShot", shot);
		savedInstanceState.putString("instancePan", pan);
		savedInstanceState.putString("instanceTilt", tilt);
		savedInstanceState.putString("instanceRollangle", rollangle);
		savedInstanceState.putString("instanceLens", lens);
		savedInstanceState.putString("instanceFocus", focus);
		savedInstanceState.putString("instanceAperture", aperture);
		savedInstanceState.putString("instanceStock", stock);
		savedInstanceState.putString("instanceNotes", notes);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The pool's native resources are freed here, so the pool must not be played afterwards.
		soundPool.release();
		
		// Each field is written with its own edit and apply, and apply writes asynchronously.
		// Setting firstRun to false here is what stops the first-run dialog on later launches.
		settings.edit().putString("prod", prod).apply();
		settings.edit().putString("roll", roll).apply();
		settings.edit().putString("scene", scene).apply();
		settings.edit().putString("filters", filters).apply();
		settings.edit().putString("director", director).apply();
		settings.edit().putString("dp", dp).apply();
		settings.edit().putString("shot", shot).apply();
		settings.edit().putString("take", take).apply();		
		settings.edit().putString("date", date).apply();		
		settings.edit().putString("pan", pan).apply();
		settings.edit().putString("tilt", tilt).apply();
		settings.edit().putString("rollangle", rollangle).apply();
		settings.edit().putString("lens", lens).apply();
		settings.edit().putString("aperture", aperture).apply();
		settings.edit().putString("focus", focus).apply();
		settings.edit().putString("stock", stock).apply();
		settings.edit().putString("notes", notes).apply();
		settings.edit().putBoolean("firstRun", false).apply();
	}
	
	public void onClick(View view){

		if (view.getId() != R.id.take_frame){

            // The beep volume is the music stream's current level as a fraction of its maximum;
            // e.g. level 9 of 15 plays at 0.6 on both channels.
            AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            float curVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            float rate = curVolume/maxVolume;

            LinearLayout layout = findViewById(R.id.slate);

            // An alpha animation from 0 to 0 makes the whole slate invisible for 50 ms, which
            // gives a brief blank flash together with the beep.
            Animation animation = new AlphaAnimation(0,0);
            animation.setDuration(50);

            if(loaded){
                layout.startAnimation(animation);
                // Priority 1, no loop, normal playback rate.
                soundPool.play(soundID, rate, rate, 1, 0, 1f);
            }
		}
		
		else {
			// keypad is set so that the returned result is read as a take value.
			startActivityForResult(new Intent(this, TakeKeypad.class), GET_CODE);
			keypad = 1;
		}
		
	}

    public boolean onLongClick(View view){
    	
    	// The extras are attached before the switch so every InsertSlateEdit launch carries the
    	// current values. The take frame case does not use this Intent.
    	Intent info = new Intent(this, InsertSlateEdit.class);
    	compileExtras(info);
    	
    	switch(view.getId()){
    	
    	    case R.id.take_frame:
				startActivityForResult(new Intent(this, TakeKeypad.class), GET_CODE);
				keypad = 1;
				break;
				
			case R.id.production_row:
				// Each row adds a "focus" extra with its own number (0, 1, 2, 4, 5, 6, 7 or 9),
				// which identifies the pressed row to InsertSlateEdit.
				info.putExtra("focus", "0");
				startActivityForResult(info, GET_CODE);
				keypad = 2;
				break;
    	
    	    case R.id.roll_frame:
    	    	info.putExtra("focus", "1");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;
    	    
    	    case R.id.scene_frame:
    	    	info.putExtra("focus", "2");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;	    
    	    
    	    case R.id.director_row:
    	    	info.putExtra("focus", "4");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;
    	    	
    	    case R.id.cam_row:
    	    	info.putExtra("focus", "5");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;
    	    	
    	    case R.id.last_row:
    	    	info.putExtra("focus", "6");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;
    	    	
    	    case R.id.shot_frame:
    	    	info.putExtra("focus", "7");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;

    	    case R.id.slate_misc_box:
    	    	info.putExtra("focus", "9");
    	    	startActivityForResult(info, GET_CODE);
    	    	keypad = 2;
    	    	break;

    	}
    	// Returning true consumes the long press, so onClick's beep and flash do not follow it.
    	return true;
    } 
    
    private void compileExtras(Intent info){
    	info.putExtra("scene", scene);
    	info.putExtra("roll", roll);
    	info.putExtra("director", director);		
    	info.putExtra("dp", dp);
    	info.putExtra("prod", prod);
    	info.putExtra("date", date);
    	info.putExtra("filters", filters);
    	info.putExtra("shot", shot);
    	info.putExtra("pan", pan);
    	info.putExtra("tilt", tilt);
    	info.putExtra("rollangle", rollangle);
    	info.putExtra("lens", lens);
    	// The focus distance is sent under "focusDistance" so it does not collide with the "focus"
    	// row extra that onLongClick adds to the same Intent.
    	info.putExtra("focusDistance", focus);
    	info.putExtra("aperture", aperture);
    	info.putExtra("stock", stock);
    	info.putExtra("notes", notes);
    }


    @Override protected void onResume() {

        // A slate_option of "0", which is also the default, hides the shot frame. Any other value
        // shows it.
        SharedPreferences PMprefs = PreferenceManager.getDefaultSharedPreferences(this);    	
        if (PMprefs.getString("slate_option","0").equals("0")){
        	shot_frame.setVisibility(View.GONE);
        }
        else shot_frame.setVisibility(View.VISIBLE);

		// The pan, tilt and roll-angle labels are hidden while their values are empty, so a blank
		// value leaves no lone label.
		if (pan.equals("")) pan_label.setVisibility(View.GONE);
		else pan_label.setVisibility(View.VISIBLE);

		if (tilt.equals("")) tilt_label.setVisibility(View.GONE);
		else tilt_label.setVisibility(View.VISIBLE);

        if (rollangle.equals("")) rollangle_label.setVisibility(View.GONE);
		else rollangle_label.setVisibility(View.VISIBLE);

        // The info box follows the slate_shot_info setting.
        if (PMprefs.getBoolean("slate_shot_info",false)){
        	shotInfoBox.setVisibility(View.VISIBLE);
		}
        else shotInfoBox.setVisibility(View.GONE);
        
        // Refreshing here shows the loaded or restored values on first display and again on each
        // return to the activity.
        updateDisplay();
        
        super.onResume();
    }
    
    private void updateDisplay(){
    	
    	prodTextView.setText(prod);
    	rollTextView.setText(roll);
    	sceneTextView.setText(scene);
    	shotTextView.setText(shot);
        filtersTextView.setText(filters);
    	dateTextView.setText(date);
    	directorTextView.setText(director);
    	dpTextView.setText(dp);
    	takeTextView.setText(take);
    	panTextView.setText(pan);
    	tiltTextView.setText(tilt);
    	rollangleTextView.setText(rollangle);
    	// Lens, aperture, focus, stock and notes are combined into this one text view instead of
    	// each having its own.
    	shotInfoTextView.setText(compileShotInfo(lens, aperture, focus, stock, notes));
    	takeTextView.setText(take);

    }
    
    /**
     * Builds up to three lines of shot details, skipping empty values. E.g. lens "50", aperture
     * "f2", focus "3m" and the rest empty gives "Lens: 50mm  f2\nFocus: 3m". With only aperture
     * "f4" and stock "200" set, it gives "Aperture: f4\nStock: 200". If lens and aperture are both
     * empty but a later value is set, the output starts with a line break.
     */
    private String compileShotInfo(String lens, String aperture, String focus, String stock, String notes){
    	String output = "";
    	
    	if (lens.length() != 0) {
			output = "Lens: " + lens + "mm";
			if (aperture.length() != 0) output += "  " + aperture;
		}
    	else if (aperture.length() != 0) output = "Aperture: " + aperture;
    	
    	
    	if (focus.length() != 0) {
			output += "\nFocus: " + focus;
			if (stock.length() != 0) output += "  Stock: " + stock;
		}
    	else if (stock.length() != 0) output += "\nStock: " + stock;
    	
    	if (notes.length() != 0) output += "\nNotes: " + notes;
        
        return output;    	
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData){

		// A cancelled result, or one without data, is ignored.
		if (requestCode == GET_CODE && resultCode != RESULT_CANCELED && resultData != null){

			if(keypad == 1){
				take = resultData.getAction();
				// The SER and PU flags are appended as suffixes in that order; e.g. take "12" with
				// both flags set becomes "12SERPU".
				if(resultData.getBooleanExtra("ser", false)) take += "SER";
				if(resultData.getBooleanExtra("pu", false)) take += "PU";
				updateDisplay();
            }

            if(keypad == 2){
            	// InsertSlateEdit returns the production name as the action string. Every other
            	// field comes back as an extra under the same key compileExtras sent it with,
            	// including "focusDistance".
            	prod = resultData.getAction();
            	scene = resultData.getStringExtra("scene");
            	roll = resultData.getStringExtra("roll");
            	director = resultData.getStringExtra("director");
            	dp = resultData.getStringExtra("dp");
            	date = resultData.getStringExtra("date");
            	filters = resultData.getStringExtra("filters");
            	shot = resultData.getStringExtra("shot");
            	pan = resultData.getStringExtra("pan");
            	tilt = resultData.getStringExtra("tilt");
            	rollangle = resultData.getStringExtra("rollangle");
            	lens = resultData.getStringExtra("lens");
            	focus = resultData.getStringExtra("focusDistance");
            	aperture = resultData.getStringExtra("aperture");
            	stock = resultData.getStringExtra("stock");
            	notes = resultData.getStringExtra("notes");
            	updateDisplay();                
            }
            // Cleared so that neither branch runs for another result until an editor is opened
            // again.
            keypad = 0;
        }
    }

}
