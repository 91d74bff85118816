/*
 * Lets the user create a new camera-log shot record or edit an existing one, with most fields
 * filled in from separate keypad activities instead of the soft keyboard. onCreate applies the
 * theme, reads the production and day ids from preferences, binds the views, and then either
 * restores saved state or, in edit mode, loads the row through updateData. Each field tap or focus
 * starts a keypad with request code 0 and records a keypadType code, and onActivityResult uses
 * that code to send the returned text, carried in the result Intent's action, to the right field.
 * onResume rereads the units, camera-report and lens-preset settings and hides unused fields. The
 * Save menu item calls saveShot, which inserts or updates the row through the content provider
 * and, when a user is signed in, also writes to the Firebase Realtime Database.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LogNewShot extends AppCompatActivity implements View.OnClickListener {

	/**
	 * focus, focus2 and focus3 hold up to three focus marks; combineMarks joins them into the
	 * single "focus" column, and parseMarks splits that column apart again.
	 */
	private EditText roll, scene, lens, aperture, height, stock, filters, take_field, description, focus, tilt, pan, rollAngle, remarks,
			footage, focus2, focus3;
	private TextView footageLabel;
	private Button previousSettings;
	private CheckBox circleTake;
	private ImageView filterClearButton, remarksClearButton, addMark, addMark2, removeMark2, removeMark3;
	/**
	 * editRow is the _id that edit mode updates; dayId limits the row-number and previous-settings
	 * queries to the current production day. Both start at 1 until preferences, extras or saved
	 * state replace them.
	 */
	private long editRow = 1, dayId = 1;
	/**
	 * feet chooses the feet or metric focus and height keypads and decides whether " m" is
	 * appended. cameraReportMode decides whether take, footage, pickup, series and circle-take are
	 * saved from the form or as fixed defaults. film picks the Footage or Clip wording.
	 */
	private boolean editMode,// false = new record mode; true = edit mode
			feet = true, cameraReportMode, film;
	/**
	 * numMarks (1 to 3) sets how many focus rows toggleMarks shows and how many combineMarks
	 * saves; take is the numeric take stored in the "take" column.
	 */
	private int numMarks = 1, take = 1;
	/**
	 * pickup and series come from the take keypad result and are stored as "PU" and "SER";
	 * lensPreset makes lensFocused open LensPresetList instead of LensKeypad.
	 */
	private boolean pickup = false, series = false, lensPreset = false;
	private SharedPreferences pSettings;
	/**
	 * Camera number written to new rows and used to filter the previous-settings query.
	 */
	private int cameraIndex = 1;

	/**
	 * The production and day ids form the remote path shots/<production>/<day>. The shot id is
	 * created by push() on insert or read from the row in edit mode, and it stays empty when no
	 * user is signed in.
	 */
	private String firebaseShotId = "", firebaseDayId = "", firebaseProductionId = "";
	private FirebaseAuth firebaseAuth;

	/**
	 * The day and production ids are read before the saved-state branch, so a restored bundle
	 * overrides them after recreation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// get the shared preferences
		SharedPreferences sp = getSharedPreferences("PocketAC", 0);
		// choose the theme before setContentView is called because setting the
		// theme after setContentView has no effect

		if (sp.getBoolean("isLight", false)) {
			this.setTheme(R.style.Theme_Light_3);
		} else {
			this.setTheme(R.style.Theme_Dark_3);
		}

		// Kept as a field because onResume and toggleFields read more production settings from it
		// later.
		pSettings = getSharedPreferences("Productions", 0);
		firebaseProductionId = pSettings.getString("pFirebaseId", "");

		SharedPreferences dayPrefs = this.getSharedPreferences("Production_Days_Fragment", 0);
		this.dayId = dayPrefs.getLong("dayId", 1);
		firebaseDayId = dayPrefs.getString("dayFirebaseId", "");

		super.onCreate(savedInstanceState);

		// set orientation to portrait on phones
		if (!sp.getBoolean("isTablet", false)) {
			// Phones are locked to portrait; tablets keep free rotation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// select the layout
		setContentView(R.layout.log_new_shot);

		// add the back button
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);

			// The home indicator becomes a close icon that matches the light or dark theme, and
			// onOptionsItemSelected treats it as cancel.
			Drawable drawable = AppCompatResources.getDrawable(this, sp.getBoolean("isLight", false) ? R.drawable.ic_action_x_light : R.drawable.ic_action_x);
			getSupportActionBar().setHomeAsUpIndicator(drawable);
		}
		// get a reference to all the edit texts
		roll = (EditText) findViewById(R.id.roll);
		scene = (EditText) findViewById(R.id.scene);
		description = (EditText) findViewById(R.id.description);
		lens = (EditText) findViewById(R.id.lens);
		aperture = (EditText) findViewById(R.id.aperture);
		focus = (EditText) findViewById(R.id.focus);
		focus2 = (EditText) findViewById(R.id.focus2);
		focus3 = (EditText) findViewById(R.id.focus3);
		height = (EditText) findViewById(R.id.height);
		stock = (EditText) findViewById(R.id.stock);
		filters = (EditText) findViewById(R.id.filters);
		tilt = (EditText) findViewById(R.id.tilt);
		pan = (EditText) findViewById(R.id.pan);
		rollAngle = (EditText) findViewById(R.id.rollangle);
		remarks = (EditText) findViewById(R.id.remarks);
		take_field = (EditText) findViewById(R.id.take);
		footage = (EditText) findViewById(R.id.footage);
		footageLabel = (TextView) findViewById(R.id.footage_label);

		// get references to the buttons
		previousSettings = (Button) findViewById(R.id.previous_settings);
		Button filterKeypad = (Button) findViewById(R.id.filter_keypad);
		Button apertureKeypad = (Button) findViewById(R.id.aperture_keypad);
		Button stockKeypad = (Button) findViewById(R.id.stock_keypad);
		Button remarksKeypad = (Button) findViewById(R.id.remarks_keypad);

		// checkbox
		circleTake = (CheckBox) findViewById(R.id.circle_take);

		// clear buttons
		filterClearButton = (ImageView) findViewById(R.id.filters_clear);
		remarksClearButton = (ImageView) findViewById(R.id.remarks_clear);
		addMark = (ImageView) findViewById(R.id.focus_add);
		addMark2 = (ImageView) findViewById(R.id.focus2_add);
		removeMark2 = (ImageView) findViewById(R.id.focus2_remove);
		removeMark3 = (ImageView) findViewById(R.id.focus3_remove);

		// watch for remarks edits
		remarks.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
				// not needed

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// not needed

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (remarks.getText().length() > 0) {
					remarksClearButton.setVisibility(View.VISIBLE);
				} else {
					remarksClearButton.setVisibility(View.GONE);
				}
			}
		});
		// watch for filter edits
		filters.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
				// not needed

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// not needed

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (filters.getText().length() > 0) {
					filterClearButton.setVisibility(View.VISIBLE);
				} else {
					filterClearButton.setVisibility(View.GONE);
				}
			}
		});
		// setup the button click listeners
		previousSettings.setOnClickListener(this);
		filterKeypad.setOnClickListener(this);
		apertureKeypad.setOnClickListener(this);
		stockKeypad.setOnClickListener(this);
		remarksKeypad.setOnClickListener(this);
		filterClearButton.setOnClickListener(this);
		remarksClearButton.setOnClickListener(this);
		addMark.setOnClickListener(this);
		addMark2.setOnClickListener(this);
		removeMark2.setOnClickListener(this);
		removeMark3.setOnClickListener(this);
		take_field.setOnClickListener(this);
		// Take is not focusable, so only a click opens its keypad. The other picker fields stay
		// focusable, so either a click or gaining focus (see addFocusChangeListeners) opens their
		// keypad.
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

		// apply colorfilter
		previousSettings.getBackground().setColorFilter(
				ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);

		// Restores every value that onSaveInstanceState wrote. keypadType is included so that a
		// keypad result arriving after recreation still reaches the field that asked for it.
		if (savedInstanceState != null) {
			// restore the edit mode and row
			editMode = savedInstanceState.getBoolean("instanceEditMode");
			editRow = savedInstanceState.getLong("instanceEditRow");
			numMarks = savedInstanceState.getInt("instanceNumMarks");
			// A missing take defaults to 1, matching the field's initial value.
			take = savedInstanceState.getInt("instanceTakeNumber", 1);
			series = savedInstanceState.getBoolean("instanceSeries");
			pickup = savedInstanceState.getBoolean("instancePickup");
			keypadType = savedInstanceState.getInt("instanceKeypadType");

			// firebase info
			firebaseShotId = savedInstanceState.getString("instancefirebaseShotId");
			firebaseDayId = savedInstanceState.getString("instancefirebaseDayId");
			firebaseProductionId = savedInstanceState.getString("instancefirebaseProductionId");

			// restore the view state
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

			// Shows the clear icons when the restored filters or remarks text is non-empty.
			if (savedInstanceState.getString("instanceRemarks", "").length() > 0) {
				remarksClearButton.setVisibility(View.VISIBLE);
			}
			if (savedInstanceState.getString("instanceFilters", "").length() > 0) {
				filterClearButton.setVisibility(View.VISIBLE);
			}
			if (editMode) {
				setTitle("Edit Shot");
			}
			// Re-shows the second and third focus rows to match the restored numMarks.
			toggleMarks();
		} else {
			// On a fresh start, the mode comes from the static flag in ProductionListFragment,
			// which onDestroy resets to false.
			editMode = ProductionListFragment.editMode;
		}

		// A new form starts at take "1", in line with take = 1.
		if (savedInstanceState == null) {
			take_field.setText("1");
		}
		// Previous settings makes no sense when editing, or before any shot has been logged, so
		// the button is hidden. Edit data is loaded only on first creation, because after
		// recreation the bundle already holds the user's unsaved changes and reloading would
		// overwrite them.
		if (editMode || CameraLog_Fragment.firstShot) {
			previousSettings.setVisibility(View.GONE);

			if (editMode && savedInstanceState == null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					editRow = extras.getLong("editRow");
				}
				setTitle("Edit Shot");
				updateData(editRow);
			}
		}

		// Runs on every creation, so cameraIndex always follows the launching Intent. When the
		// Intent has extras but no "cameraIndex", getInt returns 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cameraIndex = extras.getInt("cameraIndex");
		}

		// The keyboard stays hidden because most fields get their values from keypad activities.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		firebaseAuth = FirebaseAuth.getInstance();

		// Added last, once every field reference is bound.
		addFocusChangeListeners();
	}

	/**
	 * Adds one menu item with id 1, which onOptionsItemSelected matches. setShowAsAction(6)
	 * combines SHOW_AS_ACTION_ALWAYS (2) and SHOW_AS_ACTION_WITH_TEXT (4).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// get the shared preferences
		SharedPreferences sp = getSharedPreferences("PocketAC", 0);
		// add the save menu item
		menu.add(0, 1, 1, "Save")
				.setIcon(
						sp.getBoolean("isLight", false) ? R.drawable.ic_action_save_light
								: R.drawable.ic_action_save_dark).setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Home closes the form without saving. Item 1 saves, and saveShot sets RESULT_OK before
	 * finish() ends the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			return true;
		case 1:
			// execute the method to save the shot to the database
			saveShot();
			// close the activity
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each listener reacts only when its field gains focus, and it opens the same keypad that a
	 * click would.
	 */
	private void addFocusChangeListeners() {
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
	 * Field taps reuse the *Focused helpers, and keypad buttons start their activity with request
	 * code 0. keypadType is only read when the result returns, so setting it after
	 * startActivityForResult still works.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.focus:// focus is clicked
			focusFocused();
			break;

		case R.id.focus2:// focus 2 is clicked
			focus2Focused();
			break;

		case R.id.focus3:// focus 3 is clicked
			focus3Focused();
			break;

		case R.id.height:// height is clicked
			heightFocused();
			break;

		case R.id.aperture_keypad:// aperture is clicked
			Intent aperIntent = new Intent(this, ApertureKeypad.class);
			// start the activity to get the result
			this.startActivityForResult(aperIntent, 0);
			// set the check integer
			keypadType = 5;
			break;

		case R.id.filter_keypad:// filter keypad button clicked
			Intent filterIntent = new Intent(this, FilterKeypadv2.class);
			// start the activity and get the result
			this.startActivityForResult(filterIntent, 0);
			// setcheck integer to 11
			keypadType = 11;
			break;

		case R.id.stock_keypad:// stock keypad button clicked
			Intent stockIntent = new Intent(this, StockKeypad.class);
			// start the activity and get the result
			this.startActivityForResult(stockIntent, 0);
			// setcheck integer to 10
			keypadType = 10;
			break;

		case R.id.remarks_keypad:// remarks keypad button clicked
			Intent remarksIntent = new Intent(this, NoteKeypadv2.class);
			// start the activity and get the result
			this.startActivityForResult(remarksIntent, 0);
			// setcheck integer to 12
			keypadType = 12;
			break;

		case R.id.tilt:// tilt is clicked
			tiltFocused();
			break;

		case R.id.pan:// pan is clicked
			panFocused();
			break;

		case R.id.rollangle:// roll is clicked
			rollangleFocused();
			break;

		case R.id.filters_clear:// filter clear button is clicked
			filters.getText().clear();
			filterClearButton.setVisibility(View.GONE);
			break;

		case R.id.remarks_clear:// remarks clear button is clicked
			remarks.getText().clear();
			remarksClearButton.setVisibility(View.GONE);
			break;

		// The add and remove cases only change numMarks and visibility. Text left in a hidden row
		// stays in the field but is dropped by combineMarks.
		case R.id.focus_add:// add focus note is clicked
			numMarks = 2;
			toggleMarks();
			break;

		case R.id.focus2_add:// add third focus note is clicked
			numMarks = 3;
			toggleMarks();
			break;

		case R.id.focus2_remove:// remove second focus note is clicked
			numMarks = 1;
			toggleMarks();
			break;

		case R.id.focus3_remove:// remove third focus note is clicked
			numMarks = 2;
			toggleMarks();
			break;

		case R.id.take:// take is clicked
			takeFocused();
			break;
		case R.id.footage:// footage is clicked
			footageFocused();
			break;

		case R.id.lens:// lens is clicked
			lensFocused();
			break;

		// Copies six settings from the latest visible shot of the same day and camera. The button
		// is then hidden, so it works once per form, and the toast appears even when no row was
		// found.
		case R.id.previous_settings:// previous settings button is clicked
		// get the last saved shot and put it in the edit texts
			String[] projection = { "roll", "lens", "aperture", "stock", "filters", "remarks" };
			// Takes the most recent shot still shown for this day and camera: rows are sorted
			// ascending and the cursor moves to the last one.
			String selection = "visible = 1 AND production_day_id = " + dayId + " AND camera = " + cameraIndex;
			Cursor c = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null,
					"row ASC");

			if (c != null && c.moveToLast()) {
				roll.setText(c.getString(0));
				lens.setText(c.getString(1));
				aperture.setText(c.getString(2));
				stock.setText(c.getString(3));
				filters.setText(c.getString(4));
				remarks.setText(c.getString(5));
			}
			// close the cursor
			if (c != null) {
				c.close();
			}

			previousSettings.setVisibility(View.GONE);
			Toast.makeText(this, "Previous info loaded", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Settings are reread on every resume, so changes made elsewhere apply when the user returns.
	 */
	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LogNewShot.this);
		// A units value of "1" means feet and "2" means metric; any other value leaves feet
		// unchanged.
		if (preferences.getString("units", "1").equals("1")) {
			feet = true;
		} else if (preferences.getString("units", "1").equals("2")) {
			feet = false;
		}

		// Camera report mode defaults to on when the production has no setting.
		cameraReportMode = pSettings.getBoolean("pCameraReportMode", true);

		// Controls whether lensFocused opens the preset list or the lens keypad.
		lensPreset = preferences.getBoolean("lens_preset", false);

		// run the method to show or hide input fields
		toggleFields();

		// pFilm "1" labels the field Footage and also gives the footage keypad the "Footage"
		// title; any other value uses the Clip wording.
		if (pSettings.getString("pFilm", "0").equals("1")) {
			footageLabel.setText(R.string.footage);
			film = true;
		} else {
			footageLabel.setText(R.string.clip_nospace);
			film = false;
		}
	}

	/**
	 * Records which field the pending keypad result belongs to, because every keypad uses request
	 * code 0. Codes: 2 take, 3 footage, 4 lens, 5 aperture, 6/7 focus, 8/9 height, 10 stock, 11
	 * filters, 12 remarks, 13 tilt, 14 pan, 15 roll, 16/17 focus2, 18/19 focus3; 0 means no keypad
	 * is pending.
	 */
	private int keypadType = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			// On cancel, tilt, pan, roll, lens, aperture and the three focus fields are cleared.
			// Take, footage, height, stock, filters and remarks keep their text.
			if (resultCode == Activity.RESULT_CANCELED) {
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
				// Every keypad returns its value as the result Intent's action string.
				if (data != null) {
					if (keypadType == 2) {
						// The take number is parsed from the action, and the shown text gets SER
						// and then PU suffixes. For example, "3" with both flags displays as
						// "3SERPU", while take stays 3.
						take = Integer.parseInt(data.getAction());
						series = data.getBooleanExtra("ser", false);
						pickup = data.getBooleanExtra("pu", false);

						String takeString = data.getAction();
						if (series) {
							takeString += "SER";
						}
						if (pickup) {
							takeString += "PU";
						}
						take_field.setText(takeString);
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
					// The feet keypads (codes 6, 16, 18 and 8) return text as is. Metric results
					// get " m" added, so "2.5" becomes "2.5 m", which parseMarks later keeps
					// whole.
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
					// Filters and remarks append rather than replace. "ND.6" followed by "POL"
					// gives "ND.6, POL", while an empty field receives just the new value.
					if (keypadType == 11) {
						String beforeFilters = "";
						if (!filters.getText().toString().equals("")) {
							beforeFilters = filters.getText().toString() + ", ";
						}
						filters.setText(beforeFilters + data.getAction());
					}
					if (keypadType == 12) {
						String beforeRemarks = "";
						if (!remarks.getText().toString().equals("")) {
							beforeRemarks = remarks.getText().toString() + ", ";
						}
						remarks.setText(beforeRemarks + data.getAction());
					}
					// Positive angles get an explicit plus sign and all get a degree sign: "5"
					// gives "+5°", "-3" gives "-3°", and "0" gives "0°".
					if (keypadType == 13) {
						// check if its positive or negative
						if (Double.parseDouble(data.getAction()) > 0) {
							tilt.setText("+" + data.getAction() + "°");
						} else {
							tilt.setText(data.getAction() + "°");
						}
					}
					if (keypadType == 14) {
						// check if its positive or negative
						if (Double.parseDouble(data.getAction()) > 0) {
							pan.setText("+" + data.getAction() + "°");
						} else {
							pan.setText(data.getAction() + "°");
						}
					}
					if (keypadType == 15) {
						// check if its positive or negative
						if (Double.parseDouble(data.getAction()) > 0) {
							rollAngle.setText("+" + data.getAction() + "°");
						} else {
							rollAngle.setText(data.getAction() + "°");
						}
					}
					// Cleared only after a successful result that carried data.
					keypadType = 0;
				}
			}
		}
	}

	/**
	 * The footage keypad reuses TakeKeypad, with a title extra that depends on film.
	 */
	private void footageFocused() {
		Intent footageIntent = new Intent(this, TakeKeypad.class);
		if (film) {
			footageIntent.putExtra("title", "Footage");
		} else {
			footageIntent.putExtra("title", "Clip");
		}

		// start the activity and get the result
		this.startActivityForResult(footageIntent, 0);
		// setcheck integer to 3
		keypadType = 3;
	}

	private void takeFocused() {
		Intent takeIntent = new Intent(this, TakeKeypad.class);
		// start the activity and get the result
		this.startActivityForResult(takeIntent, 0);
		// setcheck integer to 2
		keypadType = 2;
	}

	/**
	 * Both the preset list and the keypad use code 4, so onActivityResult puts either result into
	 * the lens field.
	 */
	private void lensFocused() {
		if (lensPreset) {// use lens presets
			Intent lensIntent = new Intent(this, LensPresetList.class);
			lensIntent.putExtra("editMode", false);
			// start the activity to get the result
			this.startActivityForResult(lensIntent, 0);
		} else {// use keypad
			Intent lensIntent = new Intent(this, LensKeypad.class);
			lensIntent.putExtra("keypad_position", "right");
			// start the activity to get the result
			this.startActivityForResult(lensIntent, 0);
		}
		// set the check integer
		keypadType = 4;
	}

	/**
	 * Codes 6 and 7 both fill focus, and onActivityResult uses feet at result time, not the code,
	 * to decide on the " m" suffix.
	 */
	private void focusFocused() {
		if (feet) {
			Intent focusIntent = new Intent(this, FocusFeetKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 6;
		} else {
			Intent focusIntent = new Intent(this, FocusKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 7;
		}
	}

	/**
	 * Same as focusFocused, but codes 16/17 send the result to the second mark.
	 */
	private void focus2Focused() {
		if (feet) {
			Intent focusIntent = new Intent(this, FocusFeetKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 16;
		} else {
			Intent focusIntent = new Intent(this, FocusKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 17;
		}
	}

	/**
	 * Same as focusFocused, but codes 18/19 send the result to the third mark.
	 */
	private void focus3Focused() {
		if (feet) {
			Intent focusIntent = new Intent(this, FocusFeetKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 18;
		} else {
			Intent focusIntent = new Intent(this, FocusKeypad.class);
			focusIntent.putExtra("keypad_position", "right");
			focusIntent.putExtra("keypad_title", "Focus");
			// start the activity to get the result
			this.startActivityForResult(focusIntent, 0);
			// set the check integer
			keypadType = 19;
		}
	}

	/**
	 * Codes 8 and 9 both fill height, with metric results getting " m".
	 */
	private void heightFocused() {
		if (feet) {
			Intent heightIntent = new Intent(this, HeightFeetKeypad.class);
			heightIntent.putExtra("keypad_position", "right");
			// start the activity to get the result
			this.startActivityForResult(heightIntent, 0);
			// set the check integer
			keypadType = 8;
		} else {
			Intent heightIntent = new Intent(this, HeightKeypad.class);
			heightIntent.putExtra("keypad_position", "right");
			// start the activity to get the result
			this.startActivityForResult(heightIntent, 0);
			// set the check integer
			keypadType = 9;
		}
	}

	/**
	 * Tilt, pan and roll share Negative_Keypad and differ only in title and code (13, 14, 15).
	 */
	private void tiltFocused() {
		Intent tiltIntent = new Intent(this, Negative_Keypad.class);
		tiltIntent.putExtra("keypad_title", "Tilt");
		tiltIntent.putExtra("keypad_position", "right");

		// start the activity and get the result
		this.startActivityForResult(tiltIntent, 0);
		// setcheck integer to 13
		keypadType = 13;
	}

	private void panFocused() {
		Intent panIntent = new Intent(this, Negative_Keypad.class);
		panIntent.putExtra("keypad_title", "Pan");
		panIntent.putExtra("keypad_position", "right");

		// start the activity and get the result
		this.startActivityForResult(panIntent, 0);
		// setcheck integer to 14
		keypadType = 14;
	}

	private void rollangleFocused() {
		Intent rollangleIntent = new Intent(this, Negative_Keypad.class);
		rollangleIntent.putExtra("keypad_title", "Roll");
		rollangleIntent.putExtra("keypad_position", "right");

		// start the activity and get the result
		this.startActivityForResult(rollangleIntent, 0);
		// set the check integer to 15
		keypadType = 15;
	}

	// method to save the shot to the database
	@SuppressWarnings("deprecation")
	private void saveShot() {
		// create a new contentvalues object
		ContentValues cv = new ContentValues();

		// put the values into it
		cv.put("roll", roll.getText().toString());
		// Builds ContentValues from every field; focus is the comma-joined result of combineMarks.
		cv.put("scene", scene.getText().toString());
		cv.put("description", description.getText().toString());
		cv.put("lens", lens.getText().toString());
		cv.put("aperture", aperture.getText().toString());
		cv.put("focus", combineMarks());
		cv.put("height", height.getText().toString());
		cv.put("stock", stock.getText().toString());
		cv.put("filters", filters.getText().toString());
		cv.put("misc6", tilt.getText().toString());
		cv.put("misc7", pan.getText().toString());
		cv.put("misc8", rollAngle.getText().toString());
		cv.put("remarks", remarks.getText().toString());
		// With camera report mode off, the take columns get fixed values (take "1", footage "0",
		// not good) so they are always filled. With it on, take is the parsed int, not the field
		// text with its suffixes, and empty footage is stored as "0".
		if (!cameraReportMode) {
			cv.put("take", "1");
			cv.put("pickup", "");
			cv.put("footage", "0");
			cv.put("good", "0");
			cv.put("ser", "");
		} else {
			cv.put("take", take);
			if (footage.getText().toString().equals("")) {
				cv.put("footage", "0");
			} else {
				cv.put("footage", footage.getText().toString());
			}

			if (series) {
				cv.put("ser", "SER");
			} else {
				cv.put("ser", "");
			}

			if (pickup) {
				cv.put("pickup", "PU");
			} else {
				cv.put("pickup", "");
			}
			if (circleTake.isChecked()) {
				cv.put("good", "1");
			} else {
				cv.put("good", "0");
			}
		}
		// set modified date
		cv.put("modified", System.currentTimeMillis());

		// Mirrors the local values as strings. getAsString turns the int take into text. Remote
		// "modified" uses the server timestamp, while the local one uses device time.
		Map<String, Object> firebaseShot = new HashMap<>();
		firebaseShot.put("modified", ServerValue.TIMESTAMP);
		firebaseShot.put("roll", cv.getAsString("roll"));
		firebaseShot.put("scene", cv.getAsString("scene"));
		firebaseShot.put("description", cv.getAsString("description"));
		firebaseShot.put("lens", cv.getAsString("lens"));
		firebaseShot.put("aperture", cv.getAsString("aperture"));
		firebaseShot.put("focus", cv.getAsString("focus"));
		firebaseShot.put("height", cv.getAsString("height"));
		firebaseShot.put("stock", cv.getAsString("stock"));
		firebaseShot.put("filters", cv.getAsString("filters"));
		firebaseShot.put("remarks", cv.getAsString("remarks"));
		firebaseShot.put("misc6", cv.getAsString("misc6"));
		firebaseShot.put("misc7", cv.getAsString("misc7"));
		firebaseShot.put("misc8", cv.getAsString("misc8"));
		firebaseShot.put("take", cv.getAsString("take"));
		firebaseShot.put("pickup", cv.getAsString("pickup"));
		firebaseShot.put("footage", cv.getAsString("footage"));
		firebaseShot.put("good", cv.getAsString("good"));
		firebaseShot.put("ser", cv.getAsString("ser"));

		// Day, ids, camera, row and created are written only on insert; an edit leaves those
		// columns as they are.
		if (!editMode) {
			cv.put("production_day_id", dayId);
			cv.put("firebase_production_id", firebaseProductionId);
			cv.put("firebase_day_id", firebaseDayId);
			cv.put("camera", cameraIndex);
			// put the row in
			cv.put("row", getRow());
			// set created date
			cv.put("created", System.currentTimeMillis());

			// get the firebase user
			FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

			// for logged in users
			if (firebaseUser != null) {
				// New shots go under shots/<production>/<day>/<push key>. The key is generated on
				// the client, so it can be stored in the local row straight away.
				DatabaseReference firebaseShotRef = FirebaseDatabaseHolder.getDatabase().getReference()
						.child("shots").child(firebaseProductionId).child(firebaseDayId);

				firebaseShot.put("firebase_production_id", firebaseProductionId);
				firebaseShot.put("firebase_day_id", firebaseDayId);
				firebaseShot.put("created", ServerValue.TIMESTAMP);
				firebaseShot.put("visible", 1);
				firebaseShot.put("camera", cameraIndex);
				firebaseShot.put("row", cv.getAsInteger("row"));

				// put the user ids in the shot map
				String createdUid = firebaseUser.getUid();
				String createdUsername = firebaseUser.getDisplayName();
				// Falls back to the email address when the display name is null or empty.
				if (createdUsername == null || createdUsername.equals("")) {
					createdUsername = firebaseUser.getEmail();
				}
				firebaseShot.put("createdUid", createdUid);
				firebaseShot.put("createdUsername", createdUsername);
				firebaseShot.put("modifiedUid", "");
				firebaseShot.put("modifiedUsername", "");

				// get a unique key for the firebase shot record and put the
				// values into it
				firebaseShotId = firebaseShotRef.push().getKey();
				// The remote write is not awaited; the local insert below happens either way.
				firebaseShotRef.child(firebaseShotId).setValue((Object) firebaseShot);

				cv.put("firebase_shot_id", firebaseShotId);

				// put the user ids into the content values
				cv.put("createdUid", createdUid);
				cv.put("createdUsername", createdUsername);
				cv.put("modifiedUid", "");
				cv.put("modifiedUsername", "");
			} else {// if not logged in, be sure to add empty strings for all
				// firebase fields
				cv.put("firebase_shot_id", "");
				cv.put("createdUid", "");
				cv.put("createdUsername", "");
				cv.put("modifiedUid", "");
				cv.put("modifiedUsername", "");
			}

			// insert the entry into the database
			getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, cv);
		} else {

			// get the firebase user
			FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
			// for logged in users
			if (firebaseUser != null) {
				// put the user ids in the cv and map
				String modifiedUid = firebaseUser.getUid();
				// Same display-name-to-email fallback as the insert path, applied to the modifier.
				String modifiedUsername = firebaseUser.getDisplayName();
				if (modifiedUsername == null || modifiedUsername.equals("")) {
					modifiedUsername = firebaseUser.getEmail();
				}
				firebaseShot.put("modifiedUid", modifiedUid);
				firebaseShot.put("modifiedUsername", modifiedUsername);

				// get database reference and update
				if (firebaseShotId != null && !firebaseShotId.equals("")) {
					DatabaseReference firebaseShotRef = FirebaseDatabaseHolder.getDatabase().getReference()
							.child("shots").child(firebaseProductionId).child(firebaseDayId)
							.child(firebaseShotId);
					// updateChildren merges the map, so remote created, createdUid, row and
					// visible keep their values.
					firebaseShotRef.updateChildren(firebaseShot);
				}

				cv.put("modifiedUid", modifiedUid);
				cv.put("modifiedUsername", modifiedUsername);
			}

			// The local update is keyed on editRow only, and runs whether or not a user is signed
			// in.
			getContentResolver().update(ProductionContentProvider.CONTENT_URI_3, cv, "_id=" + editRow, null);
		}
		// After the first save, later forms offer previous settings, and getRow stops
		// short-circuiting to 1.
		if (CameraLog_Fragment.firstShot) {
			CameraLog_Fragment.firstShot = false;
		}
		Toast.makeText(LogNewShot.this, "Logged", Toast.LENGTH_SHORT).show();
		// RESULT_OK with an empty Intent tells the caller a save happened.
		setResult(Activity.RESULT_OK, new Intent());
	}

	// update data for the given shot
	@SuppressWarnings("deprecation")
	private void updateData(long row) {
		// The cursor is read by position below (6 focus, 11 take, 12 pickup, 13 footage, 14 good,
		// 15 to 17 angles, 18 ser, 20 shot id), so any change to this list must keep those indices
		// aligned.
		String[] projection = { "_id", "roll", "scene", "description", "lens", "aperture",
				"focus", "height", "stock", "filters", "remarks", "take", "pickup", "footage",
				"good", "misc6", "misc7", "misc8", "ser", "row", "firebase_shot_id",
				"firebase_day_id", "firebase_production_id" };
		// Matches the edited _id within the current day.
		String selection = "_id=" + row + " AND production_day_id = " + dayId + " AND _id = "
				+ row;
		Cursor c = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null, null);
		if (c != null && c.moveToFirst()) {
			roll.setText(c.getString(1));
			scene.setText(c.getString(2));
			description.setText(c.getString(3));
			lens.setText(c.getString(4));
			aperture.setText(c.getString(5));

			parseMarks(c.getString(6));

			height.setText(c.getString(7));
			stock.setText(c.getString(8));
			filters.setText(c.getString(9));
			remarks.setText(c.getString(10));
			tilt.setText(c.getString(15));
			pan.setText(c.getString(16));
			rollAngle.setText(c.getString(17));
			footage.setText(c.getString(13));

			// A good value of "1" ticks circle take.
			if (c.getString(14).equals("1")) {
				circleTake.setChecked(true);
			} else {
				circleTake.setChecked(false);
			}

			// Rebuilds the take display the same way onActivityResult does: take "2", ser "SER"
			// and pickup "" give "2SER".
			take = Integer.parseInt(c.getString(11));
			String takeString = c.getString(11);

			if (c.getString(18).equals("SER")) {
				takeString += "SER";
				series = true;
			} else {
				series = false;
			}

			if (c.getString(12).equals("PU")) {
				takeString += "PU";
				pickup = true;
			} else {
				pickup = false;
			}

			take_field.setText(takeString);

			if (remarks.getText().length() > 0) {
				remarksClearButton.setVisibility(View.VISIBLE);
			}
			if (filters.getText().length() > 0) {
				filterClearButton.setVisibility(View.VISIBLE);
			}
			// Stored so that saveShot can update the matching remote node.
			firebaseShotId = c.getString(20);
		}
		// close the cursor
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Resets the static flag so the next launch opens in new-record mode unless the caller sets it
	 * again.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ProductionListFragment.editMode = false;
	}

	/**
	 * These keys must match the ones onCreate reads back on recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the edit mode, row and number of marks to the bundle
		outState.putBoolean("instanceEditMode", editMode);
		outState.putLong("instanceEditRow", editRow);
		outState.putInt("instanceNumMarks", numMarks);
		outState.putInt("instanceTakeNumber", take);
		outState.putBoolean("instanceSeries", series);
		outState.putBoolean("instancePickup", pickup);
		outState.putInt("instanceKeypadType", keypadType);

		// firebase data
		outState.putString("instancefirebaseShotId", firebaseShotId);
		outState.putString("instancefirebaseDayId", firebaseDayId);
		outState.putString("instancefirebaseProductionId", firebaseProductionId);

		// save the view state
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
	 * pColumns holds 12 comma-separated flags in this order: clip, description, lens, aperture,
	 * focus, height, stock, filters, tilt, pan, roll, remarks. The default
	 * "0,1,1,1,1,1,1,1,0,0,0,1" hides clip, tilt, pan and roll. Any token count other than 12
	 * leaves every container visible.
	 */
	private void toggleFields() {
		// get references to the layouts
		View takeLayout = (View) findViewById(R.id.take_container);
		View clipLayout = (View) findViewById(R.id.clip_container);
		View descriptionLayout = (View) findViewById(R.id.description_container);
		View lensLayout = (View) findViewById(R.id.lens_container);
		View apertureLayout = (View) findViewById(R.id.aperture_container);
		View focusLayout = (View) findViewById(R.id.focus_container);
		View focus2Container = (View) findViewById(R.id.focus2_container);
		View focus3Container = (View) findViewById(R.id.focus3_container);
		View heightLayout = (View) findViewById(R.id.height_container);
		View stockLayout = (View) findViewById(R.id.stock_container);
		View filterLayout = (View) findViewById(R.id.filter_container);
		View tiltLayout = (View) findViewById(R.id.tilt_container);
		View panLayout = (View) findViewById(R.id.pan_container);
		View rollangleLayout = (View) findViewById(R.id.rollangle_container);
		View remarksLayout = (View) findViewById(R.id.remarks_container);

		// get the preferences string that determines which inputs are visible
		String prefs = pSettings.getString("pColumns", "0,1,1,1,1,1,1,1,0,0,0,1");

		// pull them apart
		StringTokenizer st = new StringTokenizer(prefs, ",");
		if (st.countTokens() == 12) {
			// hide all those that are not selected
			if (!st.nextToken().equals("1"))
				clipLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				descriptionLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				lensLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				apertureLayout.setVisibility(View.GONE);
			// One focus flag hides all three focus rows.
			if (!st.nextToken().equals("1")) {
				focusLayout.setVisibility(View.GONE);
				focus2Container.setVisibility(View.GONE);
				focus3Container.setVisibility(View.GONE);
			}
			if (!st.nextToken().equals("1"))
				heightLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				stockLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				filterLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				tiltLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				panLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				rollangleLayout.setVisibility(View.GONE);
			if (!st.nextToken().equals("1"))
				remarksLayout.setVisibility(View.GONE);
		}
		// Without camera report mode, the take row and the circle-take checkbox are hidden,
		// matching the fixed values saveShot writes.
		if (!cameraReportMode) {
			takeLayout.setVisibility(View.GONE);
			circleTake.setVisibility(View.GONE);
		}
	}

	// get the next row for the current production day
	private long getRow() {
		// Returns the highest visible row for the day plus one, so a highest row of 7 gives 8, and
		// an empty day gives 1. The query filters by day only, so rows from all cameras on that
		// day share one sequence.
		if (CameraLog_Fragment.firstShot) {
			return 1;
		}
		// get the highest visible row for this day
		String[] projection = { "row" };
		String selection = "visible = 1 AND production_day_id = " + dayId;
		Cursor c = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, projection, selection, null,
				"row DESC");
		if (c != null && c.moveToFirst()) {
			// increment the row
			int row = c.getInt(0) + 1;

			// close the cursor
			c.close();

			return row;
		} else {
			if (c != null) {
				c.close();
			}
			return 1;
		}
	}

	/**
	 * Tokens break at every comma and are trimmed, so a metric mark such as "2.5 m" stays whole.
	 * At most three tokens are used. An empty string leaves numMarks unchanged.
	 */
	private void parseMarks(String fullFocusString) {
		// Called by updateData with the column that combineMarks wrote, and ends by showing the
		// matching number of focus rows.
		StringTokenizer st = new StringTokenizer(fullFocusString, ",");
		if (st.hasMoreTokens()) {
			focus.setText(st.nextToken().trim());
			numMarks = 1;
		}
		if (st.hasMoreTokens()) {
			focus2.setText(st.nextToken().trim());
			numMarks = 2;
		}
		if (st.hasMoreTokens()) {
			focus3.setText(st.nextToken().trim());
			numMarks = 3;
		}
		toggleMarks();
	}

	/**
	 * The first mark is always included, even when empty. Later marks are added only when
	 * non-empty and within numMarks: "5'" and "8'" with numMarks 2 give "5', 8'", but with
	 * numMarks 1 only "5'".
	 */
	private String combineMarks() {
		String combined = focus.getText().toString();
		if (focus2.length() > 0 && numMarks > 1) {
			combined += ", " + focus2.getText().toString();
		}
		if (focus3.length() > 0 && numMarks > 2) {
			combined += ", " + focus3.getText().toString();
		}
		return combined;
	}

	/**
	 * Shows the add and remove icons for the current mark count. Case 2 shows the second row with
	 * its add and remove icons. Case 3 shows both extra rows and only the third row's remove icon.
	 * Any other value shows just the first row with its add icon.
	 */
	private void toggleMarks() {
		LinearLayout focus2Container = (LinearLayout) findViewById(R.id.focus2_container);
		LinearLayout focus3Container = (LinearLayout) findViewById(R.id.focus3_container);
		switch (numMarks) {
		case 2:
			addMark.setVisibility(View.GONE);
			addMark2.setVisibility(View.VISIBLE);
			removeMark2.setVisibility(View.VISIBLE);

			focus2Container.setVisibility(View.VISIBLE);
			focus3Container.setVisibility(View.GONE);
			break;
		case 3:
			addMark.setVisibility(View.GONE);
			addMark2.setVisibility(View.GONE);
			removeMark2.setVisibility(View.GONE);
			removeMark3.setVisibility(View.VISIBLE);

			focus2Container.setVisibility(View.VISIBLE);
			focus3Container.setVisibility(View.VISIBLE);
			break;
		default:
			addMark.setVisibility(View.VISIBLE);

			focus2Container.setVisibility(View.GONE);
			focus3Container.setVisibility(View.GONE);
			break;
		}
	}

}
