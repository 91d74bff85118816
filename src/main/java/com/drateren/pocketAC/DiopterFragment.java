/*
 * Works out where a subject must be for a close-up diopter to bring it into focus, from the
 * diopter strength and the lens focus distance, and shows all three values. onCreate restores the
 * last inputs from the "Diopter" preferences and onDestroy writes them back. A tap on a field
 * opens a keypad activity for a result, and keypadType remembers which field asked, so
 * onActivityResult knows where the returned text belongs. onResume picks feet or metres from the
 * app settings and redraws, so a units change made elsewhere shows on return.
 */
package com.drateren.pocketAC;

import static java.lang.Double.doubleToLongBits;
import static java.lang.Double.longBitsToDouble;
import static java.lang.Math.floor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Close-up diopter calculator. A diopter of strength D (1/m) on a lens focused at distance s
 * brings the subject into focus at 1 / (D + 1/s); with the lens at infinity that is 1 / D.
 */
public class DiopterFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * One request code serves every keypad; keypadType tells the fields apart instead.
	 */
	private static final int GET_CODE = 0;
	private TextView diopter_field;
	private TextView focus_distance_field;
	private TextView subject_distance_field;
	private double diopter;
	// Lens focus distance in millimetres, Infinity after a long press on the field.
	private double focusDistance;
	private boolean feet = true;
	// Every keypad uses GET_CODE: 1 diopter, 2 focus in feet, 3 focus in metres.
	private int keypadType = 0;
	private DecimalFormat df;
	private DecimalFormat df2;
	private SharedPreferences settings;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// keypadType must survive recreation while a keypad is open, or onActivityResult's switch
		// would not know where the returned value goes.
		outState.putInt("keypadType", keypadType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			keypadType = savedInstanceState.getInt("keypadType", 0);
		setHasOptionsMenu(true);
		// Fixed separators keep a '.' decimal point whatever the device locale. df prints one or
		// two decimals ("0.0#"), and df2 always prints two.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');
		df = new DecimalFormat("0.0#", dfs);
		df2 = new DecimalFormat("0.00", dfs);
		settings = getActivity().getSharedPreferences("Diopter", Context.MODE_PRIVATE);
		// Doubles are kept as their long bits, as DepthOfFieldFragment does.
		diopter = longBitsToDouble(settings.getLong("diopterL", doubleToLongBits(1.0)));
		focusDistance = longBitsToDouble(settings.getLong("focusDistanceL", doubleToLongBits(Double.POSITIVE_INFINITY)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.diopter3, container, false);

		// Only on phones does the fragment take over the action bar: the drawer icon becomes an up
		// arrow and the shared title is set.
		if (!getActivity().getSharedPreferences("PocketAC", 0).getBoolean("isTablet", false)) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				PocketAC.mTitle = "Diopter";
				actionBar.setTitle("Diopter");
			}
		}
		diopter_field = (TextView) v.findViewById(R.id.diopter);
		focus_distance_field = (TextView) v.findViewById(R.id.focus_distance);
		subject_distance_field = (TextView) v.findViewById(R.id.subject_distance);
		diopter_field.setOnClickListener(this);
		focus_distance_field.setOnClickListener(this);
		// Only the focus field has a long press, which sets it to infinity.
		focus_distance_field.setOnLongClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// "1" is feet and "2" metres; any other value keeps the previous unit.
		String units = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("units", "1");
		if (units.equals("1")) {
			feet = true;
		} else if (units.equals("2")) {
			feet = false;
		}
		// The screen is redrawn on every resume, since the unit may have changed while the user
		// was away.
		updateDisplay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These are two separate edits, each applied asynchronously. Focus is stored in
		// millimetres whichever unit the keypad used.
		settings.edit().putLong("diopterL", doubleToLongBits(diopter)).apply();
		settings.edit().putLong("focusDistanceL", doubleToLongBits(focusDistance)).apply();
	}

	private void updateDisplay() {
		// In millimetres: 1000 / D is the distance of a diopter of D, and 1000 / Infinity is 0. A
		// +1 on a lens at infinity gives 1000 mm; at 2000 mm it gives 1000 / 1.5, about 667 mm.
		double subjectDistance = 1000 / (diopter + 1000 / focusDistance);
		// A diopter of 0 with the lens at infinity gives 1000 / (0 + 0), which is Infinity, so the
		// subject line reads "Infinity".
		diopter_field.setText("Diopter: +" + df2.format(diopter));
		focus_distance_field.setText("Lens Focus: " + displayDistance(focusDistance));
		subject_distance_field.setText("Subject Distance: " + displayDistance(subjectDistance));
	}

	private String displayDistance(double distance) {
		if (Double.isInfinite(distance)) {
			return "Infinity";
		}
		if (feet) {
			// Feet are split into a whole number, and the remaining fraction is multiplied by 12
			// to give inches.
			int wholeFeet = (int) floor(PocketAC.convertMMtoFeet(distance));
			double inches = (PocketAC.convertMMtoFeet(distance) - wholeFeet) * 12;
			// Near a whole foot the inches would print as 12. For example, 3.99995 ft gives 3 ft
			// and 11.9994 in, which this step turns into 4' 0.0".
			if (inches >= 11.999) {
				wholeFeet++;
				inches -= 11.999;
			}
			return wholeFeet + "' " + df.format(inches) + "\"";
		}
		// Metres are always shown with two decimals.
		return df2.format(PocketAC.convertMMToM(distance)) + " m";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diopter:
			// Diopter strength is entered on the same keypad as distances in metres.
			keypadType = 1;
			Intent diopterKey = new Intent(getActivity(), FocusKeypad.class);
			diopterKey.putExtra("keypad_title", "Diopter");
			startActivityForResult(diopterKey, GET_CODE);
			break;
		case R.id.focus_distance:
			Intent focusKey;
			// The keypad follows the current unit, and keypadType records which parser applies to
			// its result.
			if (feet) {
				keypadType = 2;
				focusKey = new Intent(getActivity(), FocusFeetKeypad.class);
			} else {
				keypadType = 3;
				focusKey = new Intent(getActivity(), FocusKeypad.class);
			}
			focusKey.putExtra("keypad_title", "Lens Focus");
			startActivityForResult(focusKey, GET_CODE);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The lens at infinity, which no keypad can enter.
		focusDistance = Double.POSITIVE_INFINITY;
		updateDisplay();
		// Returning true consumes the long press, so no click follows and no keypad opens.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keypads return their value as the Intent action string.
		if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK && data != null) {
			// Case 1 stores the typed strength. Case 2 hands feet text to
			// DepthOfFieldFragment.parseFocusFeet. Case 3 converts metres to millimetres.
			// Double.parseDouble throws NumberFormatException on text that is not a number. Any
			// other keypadType leaves the values alone and only redraws.
			switch (keypadType) {
			case 1:
				diopter = Double.parseDouble(data.getAction());
				break;
			case 2:
				focusDistance = DepthOfFieldFragment.parseFocusFeet(data.getAction());
				break;
			case 3:
				focusDistance = PocketAC.convertMToMM(Double.parseDouble(data.getAction()));
				break;
			}
			updateDisplay();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean isLight = getActivity().getSharedPreferences("PocketAC", 0).getBoolean("isLight", false);
		// Adds one "About" item with id 0, its icon matched to the light or dark theme.
		menu.add(0, 0, 0, "About").setIcon(isLight ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder about = new AlertDialog.Builder(getActivity());
			about.setTitle(getString(R.string.diopter_title));
			about.setMessage(getString(R.string.about_diopter));
			// The OK listener does nothing; an AlertDialog closes itself when a button is pressed.
			about.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			about.show();
			return true;
		case android.R.id.home:
			// Up restores the drawer icon, then pops a screen only when more than one entry is on
			// the back stack, so the first one stays.
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			if (getFragmentManager().getBackStackEntryCount() > 1) {
				getFragmentManager().popBackStack();
			}
			return true;
		}
		// Items not handled above are also reported as handled.
		return true;
	}
}
