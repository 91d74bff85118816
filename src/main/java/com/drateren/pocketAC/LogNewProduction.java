/*
 * Activity form that creates a new production record or edits an existing one, saving it through
 * ProductionContentProvider and, when a user is signed in to Firebase, mirroring it in the
 * Firebase database. onCreate binds the views, then either restores the previous instance's state
 * from the Bundle or, in edit mode on a fresh start, loads the row named by the "editRow" extra
 * through updateData. Crew for up to five cameras (slots A to E) sits in separate fields that
 * saveProduction joins into one comma-separated string per role, and the parse methods split those
 * strings back apart. The camera-count spinner, the film/digital radios and the expand button
 * together decide which crew rows, labels and digital-only fields are shown. Aspect and column
 * choices come back from two child activities launched with the same request code and told apart
 * by keypadType.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own buttons and to the camera-count spinner, so onClick and onItemSelected hold
 * all of the screen's reactions to those widgets.
 */
public class LogNewProduction extends AppCompatActivity implements View.OnClickListener, 
	AdapterView.OnItemSelectedListener {
	/**
	 * Request code shared by both child activities, so onActivityResult cannot tell them apart by
	 * code alone and relies on keypadType instead.
	 */
	private static final int GET_CODE = 0;

	private EditText cameraField;
	private EditText aspectField;
	private EditText productionField;
	private EditText directorField;
	private EditText dpField;
	private EditText companyField;
	private EditText lensesField;
	private EditText fpsField;

	/**
	 * Crew fields for the first camera; the B to E groups below repeat the same four roles for
	 * each further camera, in the slot order used by the consolidate and parse methods.
	 */
	private EditText operatorField;
	private EditText firstacField;
	private EditText secondacField;
	private EditText loaderField;

	private TextView operatorLabel;
	private TextView firstacLabel;
	private TextView secondacLabel;
	private TextView loaderLabel;
	
	private EditText BoperatorField;
	private EditText BfirstacField;
	private EditText BsecondacField;
	private EditText BloaderField;
	
	private TextView BoperatorLabel;
	private TextView BfirstacLabel;
	private TextView BsecondacLabel;
	private TextView BloaderLabel;
	
	private EditText CoperatorField;
	private EditText CfirstacField;
	private EditText CsecondacField;
	private EditText CloaderField;
	
	private TextView CoperatorLabel;
	private TextView CfirstacLabel;
	private TextView CsecondacLabel;
	private TextView CloaderLabel;

	private EditText DoperatorField;
	private EditText DfirstacField;
	private EditText DsecondacField;
	private EditText DloaderField;
	
	private TextView DoperatorLabel;
	private TextView DfirstacLabel;
	private TextView DsecondacLabel;
	private TextView DloaderLabel;
	
	private EditText EoperatorField;
	private EditText EfirstacField;
	private EditText EsecondacField;
	private EditText EloaderField;
	
	private TextView EoperatorLabel;
	private TextView EfirstacLabel;
	private TextView EsecondacLabel;
	private TextView EloaderLabel;

	/**
	 * Firmware, resolution and codec only apply to digital shoots; checkFilm hides them and their
	 * labels when filmShoot is true.
	 */
	private EditText firmwareField;
	private EditText resolutionField;
	private EditText codecField;
	private EditText notesField;

	private TextView firmwareLabel;
	private TextView resolutionLabel;
	private TextView codecLabel;
	
	/**
	 * Section shown or hidden by switchExpand; its state is tracked by expand.
	 */
	private LinearLayout additionalInfoContainer;
	private Spinner numCamSpinner;
	private CheckBox cameraReportMode;
	private Button expandButton;
	private RadioButton digital;
	private RadioButton film;
	private FirebaseAuth firebaseAuth;

	/**
	 * Records which child activity was launched last: 0 none, 1 the aspect keypad, 2 the column
	 * toggle screen. It is reset to 0 once a result is handled.
	 */
	private int keypadType = 0;
	/**
	 * Comma-separated flag list stored in the "columns" column, sent to LogColumnToggle and
	 * replaced wholesale by the string it returns.
	 */
	private String columnToggle = "0,1,1,1,1,1,1,1,0,0,0,1";
	/**
	 * True when an existing row is being edited; saveProduction then updates instead of inserting.
	 */
	private boolean editMode;
	private boolean filmShoot = false;
	/**
	 * Whether the additional-info section is open; switchExpand flips it and checkFilm does
	 * nothing while it is false.
	 */
	private boolean expand = false;
	/**
	 * Content provider row id of the production being edited, appended to CONTENT_URI_1 for both
	 * loading and updating.
	 */
	private long editRow = 1;
	/**
	 * Push key of the remote production. A new save overwrites it with a fresh key, and editing
	 * reads it from the row; when it is null or empty the remote update is skipped.
	 */
	private String firebaseProductionId = "1";
	/**
	 * Set only while restoring state in onCreate so that switchExpand does not move focus to the
	 * company field during recreation.
	 */
	private boolean rotated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "isLight" preference picks the theme, which is applied before super.onCreate and
		// setContentView so the inflated views use it.
		SharedPreferences settings = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
		Boolean isDark;

		isDark = settings.getBoolean("isLight", false);

		if(isDark) {
			setTheme(R.style.Theme_Light_3);
		} else {
			setTheme(R.style.Theme_Dark_3);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_new_production);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			// The close icon for the Up button is chosen from the same preference as the theme.
			Drawable icon = android.support.v7.content.res.AppCompatResources.getDrawable(this, isDark ? R.drawable.ic_action_x_light : R.drawable.ic_action_x);
			getSupportActionBar().setHomeAsUpIndicator(icon);		
		}
		
		final Button aspectKeypad = (Button) findViewById(R.id.aspect_keypad);
		final Button columnButton = (Button) findViewById(R.id.columns_button);
		expandButton = (Button) findViewById(R.id.expand_button);

		productionField = (EditText) findViewById(R.id.production_title_field);
		cameraField = (EditText) findViewById(R.id.camera_field);
		aspectField = (EditText) findViewById(R.id.aspect_field);
		directorField = (EditText) findViewById(R.id.director_field);
		dpField = (EditText) findViewById(R.id.dp_field);
		companyField = (EditText) findViewById(R.id.company_field);
		lensesField = (EditText) findViewById(R.id.lens_field);
		fpsField = (EditText) findViewById(R.id.fps_field);

		operatorField = (EditText) findViewById(R.id.operator_field);
		firstacField = (EditText) findViewById(R.id.firstac_field);
		secondacField = (EditText) findViewById(R.id.secondac_field);
		loaderField = (EditText) findViewById(R.id.loader_field);

		BoperatorField = (EditText) findViewById(R.id.Boperator_field);
		BfirstacField = (EditText) findViewById(R.id.Bfirstac_field);
		BsecondacField = (EditText) findViewById(R.id.Bsecondac_field);
		BloaderField = (EditText) findViewById(R.id.Bloader_field);
		
		CoperatorField = (EditText) findViewById(R.id.Coperator_field);
		CfirstacField = (EditText) findViewById(R.id.Cfirstac_field);
		CsecondacField = (EditText) findViewById(R.id.Csecondac_field);
		CloaderField = (EditText) findViewById(R.id.Cloader_field);
		
		DoperatorField = (EditText) findViewById(R.id.Doperator_field);
		DfirstacField = (EditText) findViewById(R.id.Dfirstac_field);
		DsecondacField = (EditText) findViewById(R.id.Dsecondac_field);
		DloaderField = (EditText) findViewById(R.id.Dloader_field);
		
		EoperatorField = (EditText) findViewById(R.id.Eoperator_field);
		EfirstacField = (EditText) findViewById(R.id.Efirstac_field);
		EsecondacField = (EditText) findViewById(R.id.Esecondac_field);
		EloaderField = (EditText) findViewById(R.id.Eloader_field);

		firmwareField = (EditText) findViewById(R.id.firmware_field);
		resolutionField = (EditText) findViewById(R.id.resolution_field);
		codecField = (EditText) findViewById(R.id.codec_field);
		notesField = (EditText) findViewById(R.id.notes_field);
		cameraReportMode = (CheckBox) findViewById(R.id.camera_report_mode);

		operatorLabel = (TextView) findViewById(R.id.operator_label);
		firstacLabel = (TextView) findViewById(R.id.firstac_label);
		secondacLabel = (TextView) findViewById(R.id.secondac_label); 
		
		loaderLabel = (TextView) findViewById(R.id.loader_label);
		
		BoperatorLabel = (TextView) findViewById(R.id.Boperator_label);
		BfirstacLabel = (TextView) findViewById(R.id.Bfirstac_label);
		BsecondacLabel = (TextView) findViewById(R.id.Bsecondac_label); 
		
		BloaderLabel = (TextView) findViewById(R.id.Bloader_label);
		
		CoperatorLabel = (TextView) findViewById(R.id.Coperator_label);
		CfirstacLabel = (TextView) findViewById(R.id.Cfirstac_label);
		CsecondacLabel = (TextView) findViewById(R.id.Csecondac_label); 
		
		CloaderLabel = (TextView) findViewById(R.id.Cloader_label);
		
		DoperatorLabel = (TextView) findViewById(R.id.Doperator_label);
		DfirstacLabel = (TextView) findViewById(R.id.Dfirstac_label);
		DsecondacLabel = (TextView) findViewById(R.id.Dsecondac_label); 
		
		DloaderLabel = (TextView) findViewById(R.id.Dloader_label);
		
		EoperatorLabel = (TextView) findViewById(R.id.Eoperator_label);
		EfirstacLabel = (TextView) findViewById(R.id.Efirstac_label);
		EsecondacLabel = (TextView) findViewById(R.id.Esecondac_label); 
		
		EloaderLabel = (TextView) findViewById(R.id.Eloader_label);

		firmwareLabel = (TextView) findViewById(R.id.firmware_label);
		resolutionLabel = (TextView) findViewById(R.id.resolution_label);
		codecLabel = (TextView) findViewById(R.id.codec_label);

		additionalInfoContainer = (LinearLayout) findViewById(R.id.additional_info);

		numCamSpinner = (Spinner) findViewById(R.id.num_cam);
		// Spinner positions are zero-based: position 0 stands for one camera, and saveProduction
		// stores position + 1.
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, 
				R.array.num_cameras, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numCamSpinner.setAdapter(spinnerAdapter);
		// Changing the camera count calls onItemSelected, which shows or hides the B to E crew
		// rows.
		numCamSpinner.setOnItemSelectedListener(this);

		film = (RadioButton) findViewById(R.id.radioFilm);
		digital = (RadioButton) findViewById(R.id.radioDigital);

		aspectKeypad.setOnClickListener(this);
		columnButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);

		// Tints the expand button's background with the aux color by multiplying it into the
		// existing drawable.
		expandButton.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(this, R.color.aux), 
				PorterDuff.Mode.MULTIPLY);
		
		// Recreation path: every value written in onSaveInstanceState is read back here under the
		// same key, and adding a field needs a matching key in both places.
		if(savedInstanceState != null) {
			// Keeps switchExpand from requesting focus while the layout is rebuilt; cleared again
			// after the expand state is restored.
			rotated = true;
			editMode = savedInstanceState.getBoolean("instanceEditMode");
			editRow = savedInstanceState.getLong("instanceEditRow");
			firebaseProductionId = savedInstanceState.getString("instanceFirebaseProductionId");
			columnToggle = savedInstanceState.getString("instanceColumnToggle");
			keypadType = savedInstanceState.getInt("instanceKeypadType");
			
			productionField.setText(savedInstanceState.getString("instanceProduction"));
			cameraField.setText(savedInstanceState.getString("instanceCamera"));
			aspectField.setText(savedInstanceState.getString("instanceAspect"));
			directorField.setText(savedInstanceState.getString("instanceDirector"));
			dpField.setText(savedInstanceState.getString("instanceDp"));
			companyField.setText(savedInstanceState.getString("instanceCompany"));
			lensesField.setText(savedInstanceState.getString("instanceLenses"));
			fpsField.setText(savedInstanceState.getString("instanceFps"));
			
			operatorField.setText(savedInstanceState.getString("instanceOperator"));
			firstacField.setText(savedInstanceState.getString("instanceFirstac"));
			secondacField.setText(savedInstanceState.getString("instanceSecondac"));
			loaderField.setText(savedInstanceState.getString("instanceLoader"));
			
			BoperatorField.setText(savedInstanceState.getString("BinstanceOperator"));
			BfirstacField.setText(savedInstanceState.getString("BinstanceFirstac"));
			BsecondacField.setText(savedInstanceState.getString("BinstanceSecondac"));
			BloaderField.setText(savedInstanceState.getString("BinstanceLoader"));
			
			CoperatorField.setText(savedInstanceState.getString("CinstanceOperator"));
			CfirstacField.setText(savedInstanceState.getString("CinstanceFirstac"));
			CsecondacField.setText(savedInstanceState.getString("CinstanceSecondac"));
			CloaderField.setText(savedInstanceState.getString("CinstanceLoader"));
			
			DoperatorField.setText(savedInstanceState.getString("DinstanceOperator"));
			DfirstacField.setText(savedInstanceState.getString("DinstanceFirstac"));
			DsecondacField.setText(savedInstanceState.getString("DinstanceSecondac"));
			DloaderField.setText(savedInstanceState.getString("DinstanceLoader"));
			
			EoperatorField.setText(savedInstanceState.getString("EinstanceOperator"));
			EfirstacField.setText(savedInstanceState.getString("EinstanceFirstac"));
			EsecondacField.setText(savedInstanceState.getString("EinstanceSecondac"));
			EloaderField.setText(savedInstanceState.getString("EinstanceLoader"));
			
			firmwareField.setText(savedInstanceState.getString("instanceFirmware"));
			resolutionField.setText(savedInstanceState.getString("instanceResolution"));
			codecField.setText(savedInstanceState.getString("instanceCodec"));
			notesField.setText(savedInstanceState.getString("instanceNotes"));
			// The stored value is the raw spinner position, not the camera count, so no offset is
			// needed here.
			numCamSpinner.setSelection(savedInstanceState.getInt("instanceNumCam"));
			cameraReportMode.setChecked(savedInstanceState.getBoolean("instanceCameraReport"));

			// The radios are set directly from the saved flag so that filmShoot and the checked
			// button agree after recreation.
			if(!savedInstanceState.getBoolean("instanceFilmShoot")) {
				filmShoot = false;
				film.setChecked(false);
				digital.setChecked(true);
			} else {
				filmShoot = true;
				film.setChecked(true);
				digital.setChecked(false);
			}

			// The saved flag is inverted and then passed through switchExpand, which flips it back
			// and applies the matching visibility. Example: saved true becomes false, then
			// switchExpand shows the section and sets expand to true.
			expand = savedInstanceState.getBoolean("instanceExpand");
			expand = !expand;
			switchExpand();
			rotated = false;
		} else {
			// On a fresh start edit mode comes from the static flag on ProductionListFragment,
			// which onDestroy clears again.
			editMode = ProductionListFragment.editMode;
		}

		// If launching in edit mode, set up the keyboard and fill with data
		if(editMode) {
			setTitle("Edit Production");
			// The row id comes from the launching intent; without the extra, editRow keeps its
			// current value (1 by default, or the restored one).
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				editRow = extras.getLong("editRow");
			}
			// Data is loaded from the provider only on a fresh start; after recreation the
			// restored field text already holds any unsaved user edits, and reloading would
			// overwrite them.
			if(savedInstanceState == null) {
				updateData(editRow);
			}
			// If editing, hide keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		// Auth is fetched here and used later by saveProduction to decide whether to write to
		// Firebase.
		firebaseAuth = FirebaseAuth.getInstance();
		// Applies film or digital labels and field visibility for the current state; it has an
		// effect only when the section is expanded.
		checkFilm();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SharedPreferences settings = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
		Boolean isDark;

		isDark = settings.getBoolean("isLight", false);
		// The menu item id 1 added here is the value matched by onOptionsItemSelected to trigger a
		// save.
		menu.add(Menu.NONE, 1, 1, "Save").setIcon(
				isDark ? R.drawable.ic_action_save_light : R.drawable.ic_action_save_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//handle button activities
		int id = item.getItemId();
		switch(id) {
			case 1:
				// The record is saved first, and then the screen closes.
				saveProduction();
				finish();
				return true;
			// Up/home closes the screen without saving.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds one ContentValues for the local provider and a parallel map for Firebase from the
	 * same values. A new production gets creation fields and, if a user is signed in, a new remote
	 * record with ownership links. An edit updates the remote record when possible and then the
	 * local row.
	 */
	private void saveProduction() {
		ContentValues values = new ContentValues();
		values.put("title", productionField.getText().toString());
		values.put("camera", cameraField.getText().toString());
		values.put("aspect", aspectField.getText().toString());
		values.put("director", directorField.getText().toString());
		values.put("dp", dpField.getText().toString());
		values.put("company", companyField.getText().toString());
		values.put("lenses", lensesField.getText().toString());
		values.put("fps", fpsField.getText().toString());
		// Each crew role is stored as five comma-joined slots, A to E, built by the consolidate
		// methods regardless of how many camera rows are visible.
		values.put("operator", consolidateOperators());
		values.put("firstac", consolidateFirstACs());
		values.put("secondac", consolidateSecondACs());
		values.put("loader", consolidateLoaders());
		// Converts the zero-based spinner position to a camera count; updateData subtracts 1 when
		// loading.
		values.put("num_cam", numCamSpinner.getSelectedItemPosition() + 1);
		values.put("firmware", firmwareField.getText().toString());
		values.put("resolution", resolutionField.getText().toString());
		values.put("notes", notesField.getText().toString());
		values.put("report", cameraReportMode.isChecked() ? 1 : 0);
		values.put("columns", columnToggle);
		values.put("misc1", codecField.getText().toString());
		// Film is stored as the string "1" or "0"; updateData reads it back with Integer.parseInt.
		if(filmShoot) {
			values.put("film", "1");
		} else {
			values.put("film", "0");
		}
		// misc2 and misc3 are always written as empty strings; misc1 holds the codec text.
		values.put("misc2", "");
		values.put("misc3", "");
		// Local edit time in epoch milliseconds, which the sync compares with the remote copy.
		values.put("modified", System.currentTimeMillis());

		// The remote map copies the local values key by key, read back from the ContentValues so
		// both stores receive the same text and numbers.
		Map<String, Object> firebaseValues = new HashMap<String, Object>();
		// The remote modification time uses the Firebase server timestamp placeholder, which the
		// server replaces with its own time.
		firebaseValues.put("modified", ServerValue.TIMESTAMP);

		firebaseValues.put("title", values.getAsString("title"));
		firebaseValues.put("camera", values.getAsString("camera"));
		firebaseValues.put("report", values.getAsInteger("report"));
		firebaseValues.put("aspect", values.getAsString("aspect"));
		firebaseValues.put("director", values.getAsString("director"));
		firebaseValues.put("dp", values.getAsString("dp"));
		firebaseValues.put("company", values.getAsString("company"));
		firebaseValues.put("lenses", values.getAsString("lenses"));
		firebaseValues.put("fps", values.getAsString("fps"));
		firebaseValues.put("film", values.getAsString("film"));
		firebaseValues.put("num_cam", values.getAsInteger("num_cam"));
		firebaseValues.put("operator", values.getAsString("operator"));
		firebaseValues.put("firstac", values.getAsString("firstac"));
		firebaseValues.put("secondac", values.getAsString("secondac"));
		firebaseValues.put("loader", values.getAsString("loader"));
		firebaseValues.put("firmware", values.getAsString("firmware"));
		firebaseValues.put("resolution", values.getAsString("resolution"));
		firebaseValues.put("notes", values.getAsString("notes"));
		firebaseValues.put("misc1", values.getAsString("misc1"));
		firebaseValues.put("misc2", values.getAsString("misc2"));
		firebaseValues.put("misc3", values.getAsString("misc3"));
		firebaseValues.put("columns", values.getAsString("columns"));

		// New production: creation time, visibility and ownership are set locally, and the remote
		// record is only created when a user is signed in.
		if(!editMode) { // new production
			values.put("file", "N/A");
			values.put("created", System.currentTimeMillis());
			values.put("visible", 1);
			values.put("is_owner", 1);

			// The display name is preferred; when it is null or empty the account email is used as
			// the creator name.
			com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
			if(user != null) {
				String uid = user.getUid();
				String username = user.getDisplayName();
				if(username == null || username.equals("")) {
					username = user.getEmail();
				}
				// Group membership entry recording the creator's name, uid and join time.
				Map<String, Object> currentUser = new HashMap<String, Object>();
				currentUser.put("name", username);
				currentUser.put("uid", uid);
				currentUser.put("joined", ServerValue.TIMESTAMP);

				firebaseValues.put("file", "N/A");
				firebaseValues.put("created", ServerValue.TIMESTAMP);
				firebaseValues.put("createdUid", uid);
				firebaseValues.put("createdUsername", username);
				firebaseValues.put("visible", 1);

				// Add to firebase
				com.google.firebase.database.FirebaseDatabase database = FirebaseDatabaseHolder.getDatabase();
				com.google.firebase.database.DatabaseReference productionsRef = 
					database.getReference().child("productions");
				// push() generates a new unique child key without writing data; that key becomes
				// the production id used in every path below.
				firebaseProductionId = productionsRef.push().getKey();
				com.google.firebase.database.DatabaseReference userRef =
					database.getReference().child("users").child(uid);
				// Links the production to the user twice: once in the user's production list and
				// once in the list of productions the user owns.
				userRef.child("productions").child(firebaseProductionId).setValue(Boolean.valueOf(true));
				userRef.child("productions_owned").child(firebaseProductionId).setValue(Boolean.valueOf(true));
				// Adds the creator as the first member of the production's group.
				database.getReference().child("groups").child(firebaseProductionId).child(uid).setValue((Object) currentUser);
				productionsRef.child(firebaseProductionId).setValue((Object) firebaseValues);

				// The remote id and creator details are kept in the local row so later edits can
				// find the remote record.
				values.put("firebase_id", firebaseProductionId);
				values.put("createdUid", uid);
				values.put("createdUsername", username);
			} else { // user not logged in
				// Signed-out saves store empty strings, which the edit branch treats as having no
				// remote record.
				values.put("firebase_id", "");
				values.put("createdUid", "");
				values.put("createdUsername", "");
			}

			// The local insert happens in both the signed-in and signed-out cases.
			getContentResolver().insert(
					ProductionContentProvider.CONTENT_URI_1, values);
		} else { // Editing
			// The remote update happens only with a signed-in user and a non-empty remote id.
			// updateChildren changes only the keys in the map, so fields such as created and
			// createdUid are left as they are.
			if(firebaseAuth.getCurrentUser() != null && firebaseProductionId != null && !firebaseProductionId.equals("")) {	
				FirebaseDatabaseHolder.getDatabase().getReference().child("productions").child(firebaseProductionId).updateChildren(firebaseValues);
			}
			
			// The local row is addressed by appending editRow to CONTENT_URI_1.
			getContentResolver().update(Uri.withAppendedPath(
					ProductionContentProvider.CONTENT_URI_1, String.valueOf(editRow)),
					values, null, null);
		}
	}

	/**
	 * Saves every form value, plus mode, ids, column flags and keypadType, so onCreate can rebuild
	 * the screen after recreation, for example a rotation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("instanceEditMode", editMode);
		outState.putLong("instanceEditRow", editRow);
		outState.putString("instanceFirebaseProductionId", firebaseProductionId);

		outState.putString("instanceProduction", productionField.getText().toString());
		outState.putString("instanceCamera", cameraField.getText().toString());
		outState.putString("instanceAspect", aspectField.getText().toString());
		outState.putString("instanceDirector", directorField.getText().toString());
		outState.putString("instanceDp", dpField.getText().toString());
		outState.putString("instanceCompany", companyField.getText().toString());
		outState.putString("instanceLenses", lensesField.getText().toString());
		outState.putString("instanceFps", fpsField.getText().toString());
		outState.putString("instanceOperator", operatorField.getText().toString());
		outState.putString("instanceFirstac", firstacField.getText().toString());
		outState.putString("instanceSecondac", secondacField.getText().toString());
		outState.putString("instanceLoader", loaderField.getText().toString());
		outState.putString("BinstanceOperator", BoperatorField.getText().toString());
		outState.putString("BinstanceFirstac", BfirstacField.getText().toString());
		outState.putString("BinstanceSecondac", BsecondacField.getText().toString());
		outState.putString("BinstanceLoader", BloaderField.getText().toString());
		outState.putString("CinstanceOperator", CoperatorField.getText().toString());
		outState.putString("CinstanceFirstac", CfirstacField.getText().toString());
		outState.putString("CinstanceSecondac", CsecondacField.getText().toString());
		outState.putString("CinstanceLoader", CloaderField.getText().toString());
		outState.putString("DinstanceOperator", DoperatorField.getText().toString());
		outState.putString("DinstanceFirstac", DfirstacField.getText().toString());
		outState.putString("DinstanceSecondac", DsecondacField.getText().toString());
		outState.putString("DinstanceLoader", DloaderField.getText().toString());
		outState.putString("EinstanceOperator", EoperatorField.getText().toString());
		outState.putString("EinstanceFirstac", EfirstacField.getText().toString());
		outState.putString("EinstanceSecondac", EsecondacField.getText().toString());
		outState.putString("EinstanceLoader", EloaderField.getText().toString());
		outState.putString("instanceFirmware", firmwareField.getText().toString());
		outState.putString("instanceResolution", resolutionField.getText().toString());
		outState.putString("instanceCodec", codecField.getText().toString());
		outState.putString("instanceNotes", notesField.getText().toString());
		outState.putBoolean("instanceFilmShoot", filmShoot);
		// The expand flag is saved as is; onCreate inverts it before calling switchExpand.
		outState.putBoolean("instanceExpand", expand);
		// Stores the raw spinner position, matching the setSelection call in onCreate.
		outState.putInt("instanceNumCam", numCamSpinner.getSelectedItemPosition());
		outState.putBoolean("instanceCameraReport", cameraReportMode.isChecked());
		outState.putString("instanceColumnToggle", columnToggle);
		// Saved so that a result arriving after recreation is still routed to the right field.
		outState.putInt("instanceKeypadType", keypadType);
	}

	/**
	 * Clears the static edit flag so the next launch of this screen starts in create mode unless
	 * the list sets it again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProductionListFragment.editMode = false;
	}

	/**
	 * Handles the aspect keypad, column toggle and expand buttons.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.aspect_keypad:
				// keypadType is set right after the launch; the result only arrives later in
				// onActivityResult, which reads it.
				startActivityForResult(new Intent(this, AspectKeypad.class), GET_CODE);
				keypadType = 1;
				break;
			case R.id.columns_button:
				Intent intent = new Intent(this, LogColumnToggle.class);
				Log.w("LogProduction", "sent columnToggle = " + columnToggle);
				// The current flags are passed to the toggle screen under the "columnToggle"
				// extra, presumably so it can start from them.
				intent.putExtra("columnToggle", columnToggle);
				startActivityForResult(intent, GET_CODE);
				keypadType = 2;
				break;
			// Expand toggles the additional-info section.
			case R.id.expand_button:
				switchExpand();
				break;
		}
	}

	/**
	 * Toggles the additional-info section and the button text between collapse and additional
	 * info. On opening, focus moves to the company field unless the screen is being restored.
	 */
	private void switchExpand() {
		if(!expand) {
			additionalInfoContainer.setVisibility(View.VISIBLE);
			expandButton.setText(R.string.collapse);
			if(!rotated) {
				companyField.setFocusable(true);
				companyField.requestFocus();
			}
			expand = true;
		} else {
			additionalInfoContainer.setVisibility(View.GONE);
			expand = false;
			expandButton.setText(R.string.additional_info);
		}
	}

	/**
	 * Sets filmShoot from whichever radio button was clicked, then calls checkFilm to refresh
	 * labels and digital-only fields.
	 */
	public void onRadioButtonClick(View view) {
		switch(view.getId()) {
			case R.id.radioFilm:
				filmShoot = true;
				break;
			case R.id.radioDigital:
				filmShoot = false;
				break;
		}
		checkFilm();
	}

	/**
	 * When the section is expanded, it switches loader/DIT labels and digital-only fields to match
	 * filmShoot. A spinner position above 0 (more than one camera) gives the first loader label
	 * its A-camera prefix; B to E labels are set even when those rows are hidden.
	 */
	public void checkFilm() {
		if(expand) {
			if(filmShoot) {
				if(numCamSpinner.getSelectedItemPosition() > 0) {
					loaderLabel.setText(R.string.a_cam_loader);
				} else {
					loaderLabel.setText(R.string.loader);
				}
				BloaderLabel.setText(R.string.b_cam_loader);
				CloaderLabel.setText(R.string.c_cam_loader);
				DloaderLabel.setText(R.string.d_cam_loader);
				EloaderLabel.setText(R.string.e_cam_loader);
				firmwareLabel.setVisibility(View.GONE);
				resolutionLabel.setVisibility(View.GONE);
				firmwareField.setVisibility(View.GONE);
				resolutionField.setVisibility(View.GONE);
				codecField.setVisibility(View.GONE);
				codecLabel.setVisibility(View.GONE);
			} else {
				if(numCamSpinner.getSelectedItemPosition() > 0) {
					loaderLabel.setText(R.string.a_cam_dit);
				} else {
					loaderLabel.setText(R.string.dit);
				}
				BloaderLabel.setText(R.string.b_cam_dit);
				CloaderLabel.setText(R.string.c_cam_dit);
				DloaderLabel.setText(R.string.d_cam_dit);
				EloaderLabel.setText(R.string.e_cam_dit);
				firmwareLabel.setVisibility(View.VISIBLE);
				resolutionLabel.setVisibility(View.VISIBLE);
				firmwareField.setVisibility(View.VISIBLE);
				resolutionField.setVisibility(View.VISIBLE);
				codecField.setVisibility(View.VISIBLE);
				codecLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows crew rows for the chosen camera count. Everything in B to E is hidden first, then each
	 * threshold reveals one more slot. Example: position 2 (three cameras) passes i > 0 and i > 1,
	 * so B and C are shown while D and E stay hidden.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
		BoperatorLabel.setVisibility(View.GONE);
		BfirstacLabel.setVisibility(View.GONE);
		BsecondacLabel.setVisibility(View.GONE);
		BloaderLabel.setVisibility(View.GONE);
		CoperatorLabel.setVisibility(View.GONE);
		CfirstacLabel.setVisibility(View.GONE);
		CsecondacLabel.setVisibility(View.GONE);
		CloaderLabel.setVisibility(View.GONE);
		DoperatorLabel.setVisibility(View.GONE);
		DfirstacLabel.setVisibility(View.GONE);
		DsecondacLabel.setVisibility(View.GONE);
		DloaderLabel.setVisibility(View.GONE);
		EoperatorLabel.setVisibility(View.GONE);
		EfirstacLabel.setVisibility(View.GONE);
		EsecondacLabel.setVisibility(View.GONE);
		EloaderLabel.setVisibility(View.GONE);
		
		BoperatorField.setVisibility(View.GONE);
		BfirstacField.setVisibility(View.GONE);
		BsecondacField.setVisibility(View.GONE);
		BloaderField.setVisibility(View.GONE);
		CoperatorField.setVisibility(View.GONE);
		CfirstacField.setVisibility(View.GONE);
		CsecondacField.setVisibility(View.GONE);
		CloaderField.setVisibility(View.GONE);
		DoperatorField.setVisibility(View.GONE);
		DfirstacField.setVisibility(View.GONE);
		DsecondacField.setVisibility(View.GONE);
		DloaderField.setVisibility(View.GONE);
		EoperatorField.setVisibility(View.GONE);
		EfirstacField.setVisibility(View.GONE);
		EsecondacField.setVisibility(View.GONE);
		EloaderField.setVisibility(View.GONE);

		// Single camera: the plain role labels without camera prefixes.
		if(i == 0) {
			operatorLabel.setText(R.string.operator_colon);
			firstacLabel.setText(R.string.first_ac_colon);
			secondacLabel.setText(R.string.second_ac_colon);
			if(filmShoot) {
				loaderLabel.setText(R.string.loader);
			} else {
				loaderLabel.setText(R.string.dit);
			}
		}
		// Two or more cameras: the A row gets camera-prefixed labels and the B row appears.
		if(i > 0) {
			operatorLabel.setText(R.string.a_cam_operator);
			firstacLabel.setText(R.string.a_cam_first_ac);
			secondacLabel.setText(R.string.a_cam_second_ac);
			BoperatorField.setVisibility(View.VISIBLE);
			BfirstacField.setVisibility(View.VISIBLE);
			BsecondacField.setVisibility(View.VISIBLE);
			BloaderField.setVisibility(View.VISIBLE);
			BoperatorLabel.setVisibility(View.VISIBLE);
			BfirstacLabel.setVisibility(View.VISIBLE);
			BsecondacLabel.setVisibility(View.VISIBLE);
			BloaderLabel.setVisibility(View.VISIBLE);
			if(filmShoot) {
				loaderLabel.setText(R.string.a_cam_loader);
				BloaderLabel.setText(R.string.b_cam_loader);
			} else {
				loaderLabel.setText(R.string.a_cam_dit);
				BloaderLabel.setText(R.string.b_cam_dit);
			}
		}
		// The C, D and E blocks each add one row and choose its loader or DIT label from
		// filmShoot.
		if(i > 1) {
			CoperatorField.setVisibility(View.VISIBLE);
			CfirstacField.setVisibility(View.VISIBLE);
			CsecondacField.setVisibility(View.VISIBLE);
			CloaderField.setVisibility(View.VISIBLE);
			CoperatorLabel.setVisibility(View.VISIBLE);
			CfirstacLabel.setVisibility(View.VISIBLE);
			CsecondacLabel.setVisibility(View.VISIBLE);
			CloaderLabel.setVisibility(View.VISIBLE);
			if(filmShoot) {
				CloaderLabel.setText(R.string.c_cam_loader);
			} else {
				CloaderLabel.setText(R.string.c_cam_dit);
			}
		}
		if(i > 2) {
			DoperatorField.setVisibility(View.VISIBLE);
			DfirstacField.setVisibility(View.VISIBLE);
			DsecondacField.setVisibility(View.VISIBLE);
			DloaderField.setVisibility(View.VISIBLE);
			DoperatorLabel.setVisibility(View.VISIBLE);
			DfirstacLabel.setVisibility(View.VISIBLE);
			DsecondacLabel.setVisibility(View.VISIBLE);
			DloaderLabel.setVisibility(View.VISIBLE);
			if(filmShoot) {
				DloaderLabel.setText(R.string.d_cam_loader);
			} else {
				DloaderLabel.setText(R.string.d_cam_dit);
			}
		}
		if(i > 3) {
			EoperatorField.setVisibility(View.VISIBLE);
			EfirstacField.setVisibility(View.VISIBLE);
			EsecondacField.setVisibility(View.VISIBLE);
			EloaderField.setVisibility(View.VISIBLE);
			EoperatorLabel.setVisibility(View.VISIBLE);
			EfirstacLabel.setVisibility(View.VISIBLE);
			EsecondacLabel.setVisibility(View.VISIBLE);
			EloaderLabel.setVisibility(View.VISIBLE);
			if(filmShoot) {
				EloaderLabel.setText(R.string.e_cam_loader);
			} else {
				EloaderLabel.setText(R.string.e_cam_dit);
			}
		}
	}

	/**
	 * No action is needed when the spinner has no selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Results from both child activities arrive with GET_CODE; the returned string travels in the
	 * Intent's action, and keypadType decides whether it fills the aspect field or replaces
	 * columnToggle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_CODE) {
			// On cancel, or when no Intent comes back, keypadType is left unchanged.
			if(resultCode != RESULT_CANCELED) {
				if(data != null) {
					if(keypadType == 1) {
						aspectField.setText(data.getAction());
					}
					if(keypadType == 2) {
						columnToggle = data.getAction();
					}
					Log.w("LogProduction", "Data = " + data.getAction());
					Log.w("LogProduction", "Keypad = " + keypadType);
					Log.w("LogProduction", "columnToggle = " + columnToggle);
					// Reset so a later result is not applied to the wrong target.
					keypadType = 0;
				}
			}
		}
	}

	/**
	 * Loads one provider row into the form. Columns are read by index, so the projection order
	 * must match the getString and getInt positions below.
	 */
	private void updateData(long lRowId) {
		String[] projection = {"title", "camera", "aspect",
				"director", "dp", "company", "lenses", "fps", "film", 
				"operator", "firstac", "secondac", "loader", 
				"firmware", "resolution", "notes", "num_cam", "report",
				"firebase_id", "columns", "misc1"};
		Uri prodUri = Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, 
				String.valueOf(lRowId));
		Cursor c = getContentResolver().query(prodUri, projection, null, null, null);
		try {
		// A missing row leaves the form unchanged; the cursor is closed in every case by the
		// finally block.
		if(c != null && c.moveToFirst()) {
			productionField.setText(c.getString(0));
			cameraField.setText(c.getString(1));
			aspectField.setText(c.getString(2));
			directorField.setText(c.getString(3));
			dpField.setText(c.getString(4));
			companyField.setText(c.getString(5));
			lensesField.setText(c.getString(6));
			fpsField.setText(c.getString(7));
			
			// Indices 9 to 12 are the four crew columns, each split into slots A to E.
			parseOperators(c.getString(9));
			parseFirstACs(c.getString(10));
			parseSecondACs(c.getString(11));
			parseLoaders(c.getString(12));
			
			firmwareField.setText(c.getString(13));
			resolutionField.setText(c.getString(14));
			// The codec comes from misc1, the last projected column at index 20, not from a
			// position next to firmware and resolution.
			codecField.setText(c.getString(20));
			notesField.setText(c.getString(15));
			
			// Reverses the +1 applied on save: a stored num_cam of 3 selects position 2.
			numCamSpinner.setSelection(c.getInt(16) - 1);
			// Replaces the default remote id so that edits in saveProduction update the right
			// remote record.
			firebaseProductionId = c.getString(18);
			columnToggle = c.getString(19);
			Log.w("Columns", "ColumnToggle is updated to " + columnToggle);

			// report is read as a string and parsed, so the column must hold a numeric string;
			// only 1 checks the box.
			if(Integer.parseInt(c.getString(17)) == 1) {
				cameraReportMode.setChecked(true);
			} else {
				cameraReportMode.setChecked(false);
			}

			// Any film value other than 0 is treated as a film shoot.
			if(Integer.parseInt(c.getString(8)) == 0) {
				filmShoot = false;
				film.setChecked(false);
				digital.setChecked(true);
			} else {
				filmShoot = true;
				film.setChecked(true);
				digital.setChecked(false);
			}
		}
		} finally {
			if(c != null) {
				c.close();
			}
		}
	}

	/**
	 * Joins the five operator fields A to E with commas into one string, empty fields included, so
	 * it always has at least four commas. Example: only A filled with Ann gives "Ann,,,,". A comma
	 * typed inside a name acts as a slot boundary when parsed back.
	 */
	private String consolidateOperators() {
		String operators = operatorField.getText().toString() 
			+ "," + BoperatorField.getText().toString() 
			+ "," + CoperatorField.getText().toString() 
			+ "," + DoperatorField.getText().toString() 
			+ "," + EoperatorField.getText().toString();
		return operators;
	}
	/**
	 * Same five-slot format as consolidateOperators, for first ACs.
	 */
	private String consolidateFirstACs() {
		String firstACs = firstacField.getText().toString() 
			+ "," + BfirstacField.getText().toString() 
			+ "," + CfirstacField.getText().toString() 
			+ "," + DfirstacField.getText().toString() 
			+ "," + EfirstacField.getText().toString();
		return firstACs;
	}
	/**
	 * Same five-slot format as consolidateOperators, for second ACs.
	 */
	private String consolidateSecondACs() {
		String secondACs = secondacField.getText().toString() 
			+ "," + BsecondacField.getText().toString() 
			+ "," + CsecondacField.getText().toString() 
			+ "," + DsecondacField.getText().toString() 
			+ "," + EsecondacField.getText().toString();
		return secondACs;
	}
	/**
	 * Same five-slot format as consolidateOperators, for loaders, the crew role labelled DIT on
	 * digital shoots.
	 */
	private String consolidateLoaders() {
		String loaders = loaderField.getText().toString() 
			+ "," + BloaderField.getText().toString() 
			+ "," + CloaderField.getText().toString() 
			+ "," + DloaderField.getText().toString() 
			+ "," + EloaderField.getText().toString();
		return loaders;
	}
	/**
	 * Fills the A–E fields in order, an empty slot leaving its field empty, and stops when the
	 * slots run out, leaving any remaining fields unchanged.
	 */
	private void parseOperators(String operators) {
		// The limit of -1 keeps trailing empty strings, so "Ann,,,," yields five slots and clears
		// B to E; with the default split they would be dropped and B to E left untouched. The
		// input must not be null.
		String[] st = operators.split(",", -1);
		if(st.length > 0) {
			operatorField.setText(st[0]);
		}
		if(st.length > 1) {
			BoperatorField.setText(st[1]);
		}
		if(st.length > 2) {
			CoperatorField.setText(st[2]);
		}
		if(st.length > 3) {
			DoperatorField.setText(st[3]);
		}
		if(st.length > 4) {
			EoperatorField.setText(st[4]);
		}
	}
	/**
	 * Fills the first AC fields A to E from a comma-separated string, the same way parseOperators
	 * does.
	 */
	private void parseFirstACs(String firstACs) {
		String[] st = firstACs.split(",", -1);
		if(st.length > 0) {
			firstacField.setText(st[0]);
		}
		if(st.length > 1) {
			BfirstacField.setText(st[1]);
		}
		if(st.length > 2) {
			CfirstacField.setText(st[2]);
		}
		if(st.length > 3) {
			DfirstacField.setText(st[3]);
		}
		if(st.length > 4) {
			EfirstacField.setText(st[4]);
		}
	}
	/**
	 * Fills the second AC fields A to E from a comma-separated string, the same way parseOperators
	 * does.
	 */
	private void parseSecondACs(String secondACs) {
		String[] st = secondACs.split(",", -1);
		if(st.length > 0) {
			secondacField.setText(st[0]);
		}
		if(st.length > 1) {
			BsecondacField.setText(st[1]);
		}
		if(st.length > 2) {
			CsecondacField.setText(st[2]);
		}
		if(st.length > 3) {
			DsecondacField.setText(st[3]);
		}
		if(st.length > 4) {
			EsecondacField.setText(st[4]);
		}
	}

	/**
	 * Fills the loader fields A to E from a comma-separated string, the same way parseOperators
	 * does; extra slots beyond five are ignored.
	 */
	private void parseLoaders(String loaders) {
		String[] st = loaders.split(",", -1);
		if(st.length > 0) {
			loaderField.setText(st[0]);
		}
		if(st.length > 1) {
			BloaderField.setText(st[1]);
		}
		if(st.length > 2) {
			CloaderField.setText(st[2]);
		}
		if(st.length > 3) {
			DloaderField.setText(st[3]);
		}
		if(st.length > 4) {
			EloaderField.setText(st[4]);
		}
	}
}
