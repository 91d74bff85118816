/*
 * Exposure calculator screen that links six values through one relation: fc = aperture² × 25 ×
 * 2^filter / (ISO × exposure time). The six are ISO, frame rate, shutter (an angle in degrees or
 * the N of 1/N seconds), aperture, filter compensation in stops and illuminance, and the code
 * solves whichever one calcMode names from the other five. Tapping any field except the solved one
 * opens a keypad or filter list; onActivityResult writes the returned number into the field
 * recorded in keypadType, and checkMode re-solves and redraws. Long presses or the menu dialog
 * change calcMode, and a menu item copies the current values into a stored set whose illuminance
 * is compared in stops. Values load from the "ExpCalc" preferences in onCreate, units are read in
 * onResume before the first solve, and everything is written back in onDestroy.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Implements both listeners so one instance handles taps (enter a value) and long presses (choose
 * the solved value) on all six fields.
 */
public class ExposureFragment extends Fragment implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Current values; each field is tapped to enter a value and long-pressed to make it the solved
	 * one.
	 */
	private TextView iso_field, fps_field, shutter_field, aperture_field,
			filter_field, fc_field;

	/**
	 * Stored snapshot display, refreshed only through updateDisplay.
	 */
	private TextView saved_iso_field, saved_fps_field, saved_shutter_field,
			saved_aperture_field, saved_filter_field, saved_fc_field;

	/**
	 * Switched between footcandle and lux wording in onResume.
	 */
	private TextView fc_label, saved_fc_label;

	private TextView stopDiff_field;

	/**
	 * angleBase true means shutter holds degrees of shutter angle; false means it holds N of a
	 * 1/N-second exposure. footCandle only picks the unit shown and entered: fc always holds
	 * footcandles, with lux kept equal to fc × 10.76391.
	 */
	private Boolean angleBase = true, footCandle = true;

	/**
	 * Starting values, replaced in onCreate by stored ones; filter is in stops, fc in footcandles.
	 */
	private float shutter = 48, fps = 24, iso = 800, aperture = 2.8f,
			filter = 0, fc = 20, lux = 40;

	/**
	 * 11.76 is the illuminance that T/2.8, ISO 800 and 1/48 s work out to: 196 / (800 / 48) ≈
	 * 11.76.
	 */
	private float savedShutter = 48, savedFps = 24, savedIso = 800,
			savedAperture = 2.8f, savedFilter = 0, savedFc = 11.76f;

	/**
	 * calcMode picks the solved value: 0 ISO, 1 FPS, 2 shutter, 3 aperture, 4 filter stops, 5
	 * illuminance, the same order as the menu dialog list. keypadType records which value the open
	 * keypad edits, so onActivityResult can route the result.
	 */
	private int calcMode = 5, keypadType = 0;

	/**
	 * Request code checked in onActivityResult; onClick passes a literal 0, which matches it.
	 */
	private final int GET_CODE = 0;

	/**
	 * settings holds this screen's values under "ExpCalc"; gSettings is the app-wide "PocketAC"
	 * store, read here for the "isLight" theme flag.
	 */
	private SharedPreferences settings, gSettings;

	public static ExposureFragment newInstance() {
		ExposureFragment fragment = new ExposureFragment();
		return fragment;
	}

	public ExposureFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without setHasOptionsMenu, onCreateOptionsMenu is not called. Retaining the instance
		// keeps all fields when the activity is re-created, so onCreate does not reload them.
		setHasOptionsMenu(true);
		setRetainInstance(true);

		// Separators are fixed to '.' so output does not follow the locale, matching
		// Double.parseDouble in onActivityResult. "#.0" and "#.00" drop a zero integer part (0.5
		// shows ".5"), while "#0.00" keeps it ("0.50").
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator(',');
		df = new DecimalFormat("#.0", otherSymbols);
		df2 = new DecimalFormat("#.00", otherSymbols);
		df3 = new DecimalFormat("#0.00", otherSymbols);

		settings = getActivity().getSharedPreferences("ExpCalc", 0);

		fps = settings.getFloat("fps", 24);
		// Default 180 here (180° at 24 fps is 1/48 s) differs from the field initializer of 48.
		shutter = settings.getFloat("shutter", 180);
		iso = settings.getFloat("iso", 800);
		aperture = settings.getFloat("aperture", 2.8f);
		filter = settings.getFloat("filter", 0);
		fc = settings.getFloat("fc", 20);
		// lux is never persisted; it is derived from fc each time.
		lux = convertToLux(fc);
		calcMode = settings.getInt("calcMode", 5);

		savedFps = settings.getFloat("saved_fps", 24);
		savedShutter = settings.getFloat("saved_shutter", 180);
		savedIso = settings.getFloat("saved_iso", 800);
		savedAperture = settings.getFloat("saved_aperture", 2.8f);
		savedFilter = settings.getFloat("saved_filter", 0);
		savedFc = settings.getFloat("saved_fc", 11.76f);

		gSettings = getActivity().getSharedPreferences("PocketAC", 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.exp_calc3, container, false);

		SharedPreferences sp = getActivity().getSharedPreferences("PocketAC", 0);
		// Only on phones does this fragment take over the action bar, with an up arrow and an
		// "Exposure" title.
		boolean isTablet = sp.getBoolean("isTablet", false);

		if(!isTablet)
		{

		// The host activity is cast to AppCompatActivity to reach the support action bar.
		android.support.v7.app.ActionBar ab = ((android.support.v7.app.AppCompatActivity) getActivity())
				.getSupportActionBar();

		if (ab != null) {
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
			ab.setDisplayHomeAsUpEnabled(true);
			PocketAC.mTitle = "Exposure";
			ab.setTitle("Exposure");
		}

		}

		iso_field = (TextView) rootView.findViewById(R.id.iso);
		fps_field = (TextView) rootView.findViewById(R.id.fps);
		shutter_field = (TextView) rootView.findViewById(R.id.shutter);
		aperture_field = (TextView) rootView.findViewById(R.id.aperture);
		filter_field = (TextView) rootView.findViewById(R.id.filters);
		fc_field = (TextView) rootView.findViewById(R.id.fc);

		saved_iso_field = (TextView) rootView.findViewById(R.id.saved_iso);
		saved_fps_field = (TextView) rootView.findViewById(R.id.saved_fps);
		saved_shutter_field = (TextView) rootView
				.findViewById(R.id.saved_shutter);
		saved_aperture_field = (TextView) rootView
				.findViewById(R.id.saved_aperture);
		saved_filter_field = (TextView) rootView
				.findViewById(R.id.saved_filters);
		saved_fc_field = (TextView) rootView.findViewById(R.id.saved_fc);
		saved_fc_label = (TextView) rootView.findViewById(R.id.saved_fc_label);

		stopDiff_field = (TextView) rootView.findViewById(R.id.stop_difference);

		fc_label = (TextView) rootView.findViewById(R.id.fc_label);

		// All six fields get both listeners; onClick ignores the field that is currently being
		// solved.
		iso_field.setOnClickListener(this);
		fps_field.setOnClickListener(this);
		shutter_field.setOnClickListener(this);
		aperture_field.setOnClickListener(this);
		filter_field.setOnClickListener(this);
		fc_field.setOnClickListener(this);

		iso_field.setOnLongClickListener(this);
		fps_field.setOnLongClickListener(this);
		shutter_field.setOnLongClickListener(this);
		aperture_field.setOnLongClickListener(this);
		fc_field.setOnLongClickListener(this);
		filter_field.setOnLongClickListener(this);

		// onResume computes, once the shutter and light units are read.

		return rootView;
	}

	/**
	 * Marks the solved field blue (light or dark variant per "isLight") and runs its solver. Other
	 * fields' colors are not reset here, so callers that change the mode call resetFieldColor
	 * first. A calcMode outside 0–5 matches no case, and nothing is recomputed.
	 */
	private void checkMode() {
		switch (calcMode) {
		case 0:
			if (gSettings.getBoolean("isLight", false))
			{
				iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
		    }
			else
			{
				iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			}
			updateISO();
			break;
		case 1:
			if (gSettings.getBoolean("isLight", false))
				fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			updateFPS();
			break;
		case 2:
			if (gSettings.getBoolean("isLight", false))
				shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			updateShutter();
			break;
		case 3:
			if (gSettings.getBoolean("isLight", false))
				aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			updateAperture();
			break;
		case 4:
			if (gSettings.getBoolean("isLight", false))
				filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			updateFilters();
			break;
		case 5:
			if (gSettings.getBoolean("isLight", false))
				fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			updateFC();
			break;
		}

	}

	/**
	 * With angles the exposure time depends on fps, so fps = shutter / (360 × t), where t =
	 * aperture² × 25 × 2^filter / (ISO × fc). Example: T/2.8, ISO 800, 11.76 fc and filter 0 give
	 * t ≈ 1/48, and 180 / (360 / 48) = 24. With exposure times fps does not enter the relation, so
	 * the shutter is solved instead and fps is left as is.
	 */
	private void updateFPS() {
		if (angleBase) {
			// fps temporarily holds the unfiltered exposure time in seconds.
			fps = (aperture * aperture * 25f) / (iso * fc);
			fps = shutter / (fps * 360f);
			// Each filter stop halves the frame rate.
			fps = (float) (fps * Math.pow(2, -filter));
		} else {
			updateShutter();
		}

		updateDisplay();
	}

	/**
	 * ISO = aperture² × 25 / (fc × t), doubled per filter stop. Example: T/2.8, 11.76 fc, 1/48 s
	 * gives 196 / 0.245 = 800.
	 */
	private void updateISO() {
		iso = (aperture * aperture * 25f) / (fc * getExpTime(shutter));

		iso = (float) (iso * (Math.pow(2, filter)));

		updateDisplay();
	}

	/**
	 * Finds the required exposure time t, then turns it into an angle (t × fps × 360) or a
	 * denominator (1/t). Example: 196 / (800 × 11.76) ≈ 0.02083 s, which is 180° at 24 fps or
	 * 1/48.
	 */
	private void updateShutter() {
		shutter = (aperture * aperture * 25f) / (iso * fc);

		shutter = (float) (shutter * (Math.pow(2, filter)));

		if (angleBase) {
			shutter = shutter * fps * 360f;
		} else {
			shutter = 1 / shutter;
		}

		updateDisplay();
	}

	/**
	 * Inverts the relation: aperture = √(fc × ISO × t / 25), and each filter stop multiplies it by
	 * 2^-½. Example: √(11.76 × 800 / 48 / 25) = √7.84 = 2.8.
	 */
	private void updateAperture() {
		aperture = (float) Math.sqrt((fc * (iso * getExpTime(shutter))) / 25f);

		aperture = (float) (aperture * Math.pow(2, -(filter / 2f)));

		updateDisplay();
	}

	private void updateFilters() {
		// ev is the illuminance the other four values need with no filter, so filter = log2(fc /
		// ev). Example: fc 23.52 against ev 11.76 gives +1 stop.
		float ev = (aperture * aperture * 25f) / (iso * getExpTime(shutter));
		filter = (float) logOfBase(2, (fc / ev));

		updateDisplay();
	}

	private void updateFC() {
		// Example: T/2.8, ISO 800, 1/48 s and filter 0 give 11.76 fc, so lux is about 126.6.
		fc = (aperture * aperture * 25f) / (iso * getExpTime(shutter));
		fc = (float) (fc * Math.pow(2, filter));
		lux = convertToLux(fc);

		updateDisplay();
	}

	/**
	 * Returns seconds. With angles it is shutter / (fps × 360), e.g. 180 / (24 × 360) = 1/48.
	 * Otherwise it is 1/shutter, e.g. 48 gives 1/48.
	 */
	private float getExpTime(float shutterSpeed) {
		if (angleBase) {
			return 1 / (fps * 360 / (shutterSpeed));
		} else {
			return 1 / shutterSpeed;
		}
	}

	/**
	 * Redraws the current set, the stored set and the stop difference. Stored values are formatted
	 * with the current angleBase and footCandle, so a snapshot appears in whichever units are
	 * active now. A positive filter gets "+", a negative one carries the formatter's "-", and zero
	 * shows "0.00".
	 */
	private void updateDisplay() {
		iso_field.setText("" + df.format(iso));
		fps_field.setText("" + df.format(fps));
		aperture_field.setText("T/" + df.format(aperture));
		if (angleBase)
			shutter_field.setText(df.format(shutter) + "\u00B0");
		else
			shutter_field.setText("1/" + df.format(shutter));
		if (filter > 0)
			filter_field.setText("+" + df3.format(filter));
		else
			filter_field.setText(df3.format(filter));
		
		if (footCandle) {
			fc_field.setText(df2.format(fc));
		} else {
			fc_field.setText(df2.format(lux));
		}

		saved_iso_field.setText(df.format(savedIso));
		saved_fps_field.setText(df.format(savedFps));
		saved_aperture_field.setText("T/" + df.format(savedAperture));
		if (angleBase)
			saved_shutter_field
					.setText(df.format(savedShutter) + "\u00B0");
		else
			saved_shutter_field.setText("1/" + df.format(savedShutter));
		if (savedFilter > 0)
			saved_filter_field.setText("+" + df3.format(savedFilter));
		else
			saved_filter_field.setText(df3.format(savedFilter));
		
		if (footCandle) {
			saved_fc_field.setText(df2.format(savedFc));
		} else {
			// savedFc stays in footcandles; it is converted only for display.
			saved_fc_field.setText(df2.format(convertToLux(savedFc)));
		}

		// Example: savedFc 11.76 with fc 23.52 shows "-1.00 stop difference".
		stopDiff_field
				.setText(df2.format(updateStopDifference()) + " stop difference");

	}

	/**
	 * keypadType is set before launching because the result carries only the number. Frame rate
	 * has its own keypad and filters a list; the other four share one keypad with a title.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iso:
			if (calcMode != 0) {
				keypadType = 0;
				Intent isoIntent = new Intent(getActivity(), FocusKeypad.class);
				isoIntent.putExtra("keypad_title", "ISO");
				startActivityForResult(isoIntent, 0);
			}
			break;
		case R.id.fps:
			if (calcMode != 1) {
				keypadType = 1;
				startActivityForResult(new Intent(getActivity(),
						FrameRateKeypad.class), 0);
			}
			break;
		case R.id.shutter:
			if (calcMode != 2) {
				keypadType = 2;
				Intent shutterIntent = new Intent(getActivity(),
						FocusKeypad.class);
				// The title tells the user whether to enter degrees or an exposure-time
				// denominator.
				if (angleBase)
					shutterIntent.putExtra("keypad_title", "Shutter Angle");
				else
					shutterIntent.putExtra("keypad_title", "Exposure Time");
				startActivityForResult(shutterIntent, 0);
			}
			break;
		case R.id.aperture:
			if (calcMode != 3) {
				keypadType = 3;
				Intent apertureIntent = new Intent(getActivity(),
						FocusKeypad.class);
				apertureIntent.putExtra("keypad_title", "Aperture");
				startActivityForResult(apertureIntent, 0);
			}
			break;
		case R.id.filters:
			if (calcMode != 4) {
				keypadType = 4;
				Intent exIntent = new Intent(getActivity(), FilterList.class);
				startActivityForResult(exIntent, 0);
			}
			break;
		case R.id.fc:
			if (calcMode != 5) {
				keypadType = 5;
				Intent intent = new Intent(getActivity(), FocusKeypad.class);
				// The entered number is read in this unit; onActivityResult converts it using the
				// same footCandle flag.
				if (footCandle) {
					intent.putExtra("keypad_title", "Footcandles");
				} else {
					intent.putExtra("keypad_title", "Lux");
				}
				startActivityForResult(intent, 0);
			}
			break;
		}

	}

	/**
	 * Makes the pressed field the solved one and highlights it, but nothing is recomputed until
	 * the next entry, a menu mode change or onResume. Returning true consumes the press, so no
	 * click and no keypad follow.
	 */
	@Override
	public boolean onLongClick(View v) {
		resetFieldColor();

		switch (v.getId()) {
		case R.id.iso:
			calcMode = 0;
			if (gSettings.getBoolean("isLight", false))
				iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating ISO",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.fps:
			calcMode = 1;
			if (gSettings.getBoolean("isLight", false))
				fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating FPS",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.shutter:
			calcMode = 2;
			if (gSettings.getBoolean("isLight", false))
				shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Shutter",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.aperture:
			calcMode = 3;
			if (gSettings.getBoolean("isLight", false))
				aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Aperture",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.filters:
			calcMode = 4;
			if (gSettings.getBoolean("isLight", false))
				filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Exposure Compensation",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.fc:
			calcMode = 5;
			if (gSettings.getBoolean("isLight", false))
				fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_light));
			else
				fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_text_dark));
			if (footCandle) {
				Toast.makeText(getActivity(), "Now calculating Footcandles",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Now calculating Lux",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;

	}

	/**
	 * Paints all six fields green in the theme variant, clearing any earlier blue highlight before
	 * one is marked again.
	 */
	private void resetFieldColor() {

		if (gSettings.getBoolean("isLight", false)) {
			iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
			fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
			shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
			aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
			filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
			fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_light));
		} else {
			iso_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
			fps_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
			shutter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
			aperture_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
			filter_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
			fc_field.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_text_dark));
		}
	}

	/**
	 * Keypads return the number as the intent's action string; the filter list returns stops in
	 * the "stoploss" float extra. Non-OK results or null data leave all values unchanged. The
	 * value goes to the field keypadType names, then checkMode re-solves the calculated one. Text
	 * that is not a number makes parseDouble throw NumberFormatException.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (keypadType == 0) {
						iso = (float) Double.parseDouble(data.getAction());
						checkMode();
					}

					if (keypadType == 1) {
						fps = (float) Double.parseDouble(data.getAction());
						checkMode();
					}

					if (keypadType == 2) {
						shutter = (float) Double.parseDouble(data.getAction());
						checkMode();
					}

					if (keypadType == 3) {
						aperture = (float) Double.parseDouble(data.getAction());
						checkMode();
					}

					if (keypadType == 4) {
						filter = (float) data.getFloatExtra("stoploss", 0);
						checkMode();
					}

					if (keypadType == 5) {
						if (footCandle) {
							fc = (float) Double.parseDouble(data.getAction());
							lux = convertToLux(fc); 
						} else {
							// A lux entry is converted back, e.g. 215.28 lux gives 20 fc.
							lux = (float) Double.parseDouble(data.getAction());
							fc = convertToFC(lux);
						}
						checkMode();
					}
				}
			}
		}
	}

	/**
	 * Created in onCreate: df gives one decimal, df2 two, df3 two with a leading zero.
	 */
	private DecimalFormat df, df2, df3;

	/**
	 * Units are read on every resume, so changes made in the settings screen apply on return.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// "3" means angles and is also the result when the key is unset; "4" means exposure times.
		// Any other stored value leaves angleBase as it was. light_unit_option works the same way
		// with "5" and "6".
		if (prefs.getString("shutter_option", "3").equals("3")) {
			angleBase = true;
			// An angle over 360° cannot exist; a value carried over from exposure-time mode, such
			// as 500, becomes 360.
			if (shutter > 360)
				shutter = 360;
		} else if (prefs.getString("shutter_option", "4").equals("4")) {
			angleBase = false;
		}

		if (prefs.getString("light_unit_option", "5").equals("5")) {
			footCandle = true;
			fc_label.setText("Footcandles");
			saved_fc_label.setText("FC:");
		} else if (prefs.getString("light_unit_option", "6").equals("6")) {
			footCandle = false;
			fc_label.setText("Lux");
			saved_fc_label.setText("Lux:");
		}

		// Runs after both units are set, so the solve uses the right getExpTime branch and the
		// labels match.
		checkMode();
		FirebaseAnalytics
				.getInstance(getActivity())
				.setCurrentScreen(getActivity(), "ExpCalc_Fragment",
						"ExpCalc_Fragment");
	}

	/**
	 * Writes both the current and the stored sets. lux and keypadType are not written; lux is
	 * rebuilt from fc in onCreate. Each apply commits asynchronously.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		settings.edit().putFloat("fps", fps).apply();
		settings.edit().putFloat("shutter", shutter).apply();
		settings.edit().putFloat("iso", iso).apply();
		settings.edit().putFloat("aperture", aperture).apply();
		settings.edit().putFloat("filter", filter).apply();
		settings.edit().putFloat("fc", fc).apply();
		settings.edit().putInt("calcMode", calcMode).apply();
		settings.edit().putFloat("saved_fps", savedFps).apply();
		settings.edit().putFloat("saved_shutter", savedShutter).apply();
		settings.edit().putFloat("saved_iso", savedIso).apply();
		settings.edit().putFloat("saved_aperture", savedAperture).apply();
		settings.edit().putFloat("saved_filter", savedFilter).apply();
		settings.edit().putFloat("saved_fc", savedFc).apply();

	}

	/**
	 * Change of base. Math.log gives -Infinity for 0 and NaN for negatives, and those carry into
	 * the result.
	 */
	private double logOfBase(int base, float num) {
		return Math.log(num) / Math.log(base);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The ids 2, 3 and 4 are the cases in onOptionsItemSelected; each icon has a theme variant
		// chosen by "isLight".
		menu.add(0, 2, 2, "Calculation Mode").setIcon(
				gSettings.getBoolean("isLight", false) ? R.drawable.ic_action_calculate_light : R.drawable.ic_action_calculate_dark)
				.setShowAsAction(6);
		menu.add(0, 3, 3, "Store Exposure Info").setIcon(
				gSettings.getBoolean("isLight", false) ? R.drawable.ic_action_save_light : R.drawable.ic_action_save_dark)
				.setShowAsAction(6);
		menu.add(0, 4, 4, "About").setIcon(
				gSettings.getBoolean("isLight", false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action buttons
		switch (item.getItemId()) {
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			// The list order matches the calcMode numbers, so the selected index maps straight
			// onto a mode.
			final CharSequence[] item_strings = { "ISO", "FPS", "Shutter",
					"Aperture", "Exposure Compensation", "Illuminance" };
			builder.setTitle("Calculate...");
			builder.setItems(item_strings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface, int selected) {
							switch (selected) {
							case 0:
								calcMode = 0;
								Toast.makeText(getActivity(),
										"Now calculating ISO",
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								calcMode = 1;
								Toast.makeText(getActivity(),
										"Now calculating FPS",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								calcMode = 2;
								Toast.makeText(getActivity(),
										"Now calculating Shutter",
										Toast.LENGTH_SHORT).show();
								break;
							case 3:
								calcMode = 3;
								Toast.makeText(getActivity(),
										"Now calculating Aperture",
										Toast.LENGTH_SHORT).show();
								break;
							case 4:
								calcMode = 4;
								Toast.makeText(getActivity(),
										"Now calculating Exposure Compensation",
										Toast.LENGTH_SHORT).show();
								break;
							case 5:
								calcMode = 5;
								if (footCandle) {
									Toast.makeText(getActivity(),
											"Now calculating Footcandles",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
											"Now calculating Lux",
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
							// Unlike a long press, choosing from this dialog recomputes and
							// highlights immediately.
							resetFieldColor();

							checkMode();
						}
					});
			AlertDialog alert = builder.create();
			alert.setCancelable(true);
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			return true;
		case 3:
			// savedFc copies fc in footcandles even when lux is shown; right after this the stop
			// difference reads 0.00.
			savedFps = fps;
			savedShutter = shutter;
			savedIso = iso;
			savedAperture = aperture;
			savedFilter = filter;
			savedFc = fc;
			Toast.makeText(getActivity(), "Stored Exposure Information", Toast.LENGTH_SHORT).show();
			updateDisplay();
			return true;
		case 4:
			final android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(getActivity());
			dlg.setTitle(getString(R.string.exposure_title));
			dlg.setMessage(getString(R.string.about_exp_calc));
			dlg.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dlg.show();
			return true;
		// Restores the drawer indicator that onCreateView turned off. It pops only when more than
		// one back-stack entry exists, so the last entry stays.
		case android.R.id.home:
			
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			android.support.v7.app.ActionBar ab = ((android.support.v7.app.AppCompatActivity) getActivity())
					.getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
			}
			
			if (getFragmentManager().getBackStackEntryCount() > 1) {
				getFragmentManager().popBackStack();
			}
		}

		// Every item returns true here, including ids no case matches.
		return true;

	}

	// Stops between the stored and the current illuminance

	private float updateStopDifference() {
		float footcandle, newFStop;
		// A positive result means the stored scene is brighter. Example: savedFc 23.52 over fc
		// 11.76 gives a ratio of 2, which is +1 stop.
		footcandle = savedFc / fc;
		newFStop = (float) logOfBase(2, (footcandle));

		return newFStop;
	}

	private float convertToFC(float lux)
	{
		// One footcandle is 10.76391 lux, so 215.28 lux gives 20 fc.
		return lux / 10.76391f;
	}
	
	private float convertToLux(float fc)
	{
		// Example: 20 fc gives about 215.28 lux.
		return fc * 10.76391f;
	}
	
}
