/*
 * Converts a value between two units of one chosen category, with both fields showing one stored
 * quantity. Unit names and rate factors for each category come from comma-separated string
 * resources, which are parsed into tables indexed by category and unit position. A value is stored
 * multiplied by its unit's rate and shown divided by it, except in category 4, where the stored
 * value is Celsius and is shown through temperature formulas. A static flag records which field
 * started a keypad or list activity, and onActivityResult uses it to update values and rates. The
 * category, unit positions and first value persist in the "unit_conversion" preferences.
 */
package com.drateren.pocketAC;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.StringTokenizer;

public class UnitConverterFragment extends Fragment implements View.OnClickListener {
	
	private SharedPreferences settings;
	public static int convertMode;
	/**
	 * Which control opened the last keypad or list: 0 first value, 1 first unit, 2 second value, 3
	 * second unit, 4 category.
	 */
	public static int unitKeypadType;
	public static int value1pos;
	public static int value2pos;
	/**
	 * Unit names of the current category, set just before the unit list activity starts.
	 */
	public static String[] tempList;
	public static String[] convertMode_array;
	private String[][] convertUnits_array;
	private String[][] convertType_array;
	/**
	 * Rate of the unit at value1pos in the current category, set only by updateMode; dividing a
	 * stored value by it gives the number shown.
	 */
	private float convertRate1;
	private float convertRate2;
	private float value1=400, value2=60;
	private TextView value1_field;
	private TextView value2_field;
	private TextView unit_type1_field;
	private TextView unit_type2_field;
	private TextView convert_mode_field;
	private DecimalFormat decimalFormat;
	private final int GET_CODE = 0;
	private String version;
	
	public static UnitConverterFragment newInstance() {
		return new UnitConverterFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');
		// The fixed '.' and ',' symbols keep output independent of locale, and "#0.00" gives two
		// decimals, so 1234.5 shows as "1234.50" and 0.456 as "0.46".
		decimalFormat = new DecimalFormat("#0.00", dfs);
		
		settings = getActivity().getSharedPreferences("unit_conversion", Context.MODE_PRIVATE);
		value1 = settings.getFloat("value1", 1000.0f);
		value1pos = settings.getInt("value1pos", 5);
		value2pos = settings.getInt("value2pos", 3);
		convertMode = settings.getInt("convertMode", 1);
		convertMode_array = getResources().getStringArray(R.array.convert_mode);
		// convertMode_array is loaded first because parseArray sizes its table from it.
		convertUnits_array = parseArray(getResources().getStringArray(R.array.convert_units));
		convertType_array = parseArray(getResources().getStringArray(R.array.convert_type));
		version = settings.getString("version", "1.0.1");
		// Runs after the saved positions are read, so on a version mismatch its defaults replace
		// them.
		checkUpgrade();
		}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		View root = inflater.inflate(R.layout.unit_convert3, container, false);
		
		// On phones the drawer indicator gives way to an up arrow; on tablets the action bar is
		// left alone.
		if(!getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE).getBoolean("isTablet", false)) {
			android.support.v7.app.ActionBar actionbar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionbar != null) {
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionbar.setDisplayHomeAsUpEnabled(true);
				PocketAC.mTitle = "Unit Converter";
				actionbar.setTitle("Unit Converter");
			}
		}
		
		value1_field = (TextView) root.findViewById(R.id.value1);
		value2_field = (TextView) root.findViewById(R.id.value2);
		unit_type1_field = (TextView) root.findViewById(R.id.unit_type1);
		unit_type2_field = (TextView) root.findViewById(R.id.unit_type2);
		convert_mode_field = (TextView) root.findViewById(R.id.convert_mode);
				
		value1_field.setOnClickListener(this);
		value2_field.setOnClickListener(this);
		unit_type1_field.setOnClickListener(this);
		unit_type2_field.setOnClickListener(this);
		convert_mode_field.setOnClickListener(this);
		
		// updateMode sets the rates that the display divides by, so it must come first.
		updateMode();
		updateBasedOnValue1();
						
		return root;
	}
	
	/**
	 * Compares the version saved in onDestroy with the app's version string; any difference resets
	 * the category to 1 and the unit positions to 3 and 5.
	 */
	private void checkUpgrade() {
		if(!version.equals(getResources().getString(R.string.version))) {
			value1pos = 3;
			value2pos = 5;
			convertMode = 1;
		}
	}
		
	/**
	 * Must run before updateDisplay, which divides by these rates.
	 */
	private void updateMode() {
		// Rates are parsed from the current category's row. For example, with rates 1000 and 10, a
		// stored 5000 shows as 5.00 in the first field and 500.00 in the second.
		convertRate1 = Float.valueOf(convertUnits_array[convertMode][value1pos]);
		convertRate2 = Float.valueOf(convertUnits_array[convertMode][value2pos]);
		convert_mode_field.setText(convertMode_array[convertMode]);
		convert_mode_field.postInvalidate();
	}
	
	private void updateBasedOnValue1() {
	// Both fields hold the same stored quantity; only the divisor differs when they are shown.
	value2 = value1;
	updateDisplay();
	}
	
	private void updateBasedOnValue2() {
	value1 = value2;
	updateDisplay();
	}
	
	private void updateDisplay() {
		convert_mode_field.setText(convertMode_array[convertMode]);
		unit_type1_field.setText(convertType_array[convertMode][value1pos]);
		unit_type2_field.setText(convertType_array[convertMode][value2pos]);
		// Category 4 stores Celsius and uses offset formulas instead of a rate, so 100 at position
		// 1 shows as 212.00°. A position other than 0 to 2 leaves the field text as it was.
		if(convertMode != 4) {
			value1_field.setText(decimalFormat.format(value1/convertRate1));
			value2_field.setText(decimalFormat.format(value2/convertRate2));
		}
		else {
			switch (value1pos) {
			case 0:
				value1_field.setText(decimalFormat.format(value1) + "°");
				break;
			case 1:
				value1_field.setText(decimalFormat.format(celsiusToFahrenheit(value1)) + "°");
				break;
			case 2:
				value1_field.setText(decimalFormat.format(celsiusToKelvin(value1)) + "°");
				break;
			}
			switch (value2pos) {
			case 0:
				value2_field.setText(decimalFormat.format(value2) + "°");
				break;
			case 1:
				value2_field.setText(decimalFormat.format(celsiusToFahrenheit(value2)) + "°");
				break;
			case 2:
				value2_field.setText(decimalFormat.format(celsiusToKelvin(value2)) + "°");
				break;
			}
		}
	}
	
	public void onClick(View v) {		
    	Intent i;
    	switch(v.getId()) {
        	case R.id.value1:
        		unitKeypadType = 0;
        		if(convertMode != 4)
        			i = new Intent(getActivity(), FocusKeypad.class);
        		else
        			i = new Intent(getActivity(), Negative_Keypad.class);
        		// Both keypads hand back the typed number as the result intent's action string,
        		// which onActivityResult parses.
        		i.putExtra("keypad_title", "Value");
        		startActivityForResult(i, GET_CODE);
        		break;
        	case R.id.value2:
        		unitKeypadType = 2;
        		if(convertMode != 4)
        			i = new Intent(getActivity(), FocusKeypad.class);
        		else
        			i = new Intent(getActivity(), Negative_Keypad.class);
        		i.putExtra("keypad_title", "Converted Value");
        		startActivityForResult(i, GET_CODE);
        		break;

        	case R.id.unit_type1:
        		unitKeypadType = 1;
        		tempList = convertType_array[convertMode];
        		startActivityForResult(new Intent(getActivity(), UnitConversionList.class), GET_CODE);
        		break;
        	case R.id.unit_type2:
        		unitKeypadType = 3;
        		tempList = convertType_array[convertMode];
        		startActivityForResult(new Intent(getActivity(), UnitConversionList.class), GET_CODE);
        		break;
        	case R.id.convert_mode:
        		unitKeypadType = 4;
        		// Positions are reset before the list opens, so the chosen category starts with
        		// its first two units.
        		value1pos = 0;
        		value2pos = 1;
        		startActivityForResult(new Intent(getActivity(), UnitConversionList.class), GET_CODE);
        		break;
    	}
    	
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results change nothing, since every branch needs RESULT_OK and data.
		if (requestCode == GET_CODE && resultCode == android.app.Activity.RESULT_OK && data != null)
		{
			if(unitKeypadType == 0) {
				if(convertMode != 4) {
					// The typed number is in the first unit, so it is stored multiplied by that
					// unit's rate: 5 at rate 1000 stores 5000. A non-numeric action string would
					// make parseFloat throw.
					value1 = Float.parseFloat(data.getAction()) * convertRate1;
				}
				else {
					switch(value1pos) {
					case 0:
						value1 = Float.parseFloat(data.getAction());
						break;
					case 1:
						value1 = fahrenheitToCelsius(Float.parseFloat(data.getAction()));
						break;
					case 2:
						value1 = kelvinToCelsius(Float.parseFloat(data.getAction()));
					}
				}
				// updateMode refreshes the rates and the category label before both fields are
				// redrawn from value1.
				updateMode();
				updateBasedOnValue1();
			}
			// convertRate1 still holds the old unit's rate here, so this gives back the number
			// shown, which is then multiplied by the new unit's rate. The field keeps its number,
			// read in the new unit: 5 at rate 1000 (stored 5000) becomes 5 at rate 10 (stored 50).
			// Only a picked unit scales it; backing out of the picker leaves value1 as it was.
			if(unitKeypadType == 1) {
				value1 = value1 / convertRate1;
				updateMode();
				value1 = value1 * convertRate1;
				updateBasedOnValue1();
			}
			// Entering the second value makes it the source; value1 is then copied from it, so the
			// first field follows.
			if(unitKeypadType == 2) {
				if(convertMode != 4) {
					value2 = Float.parseFloat(data.getAction()) * convertRate2;
				}
				else {
					switch(value2pos) {
					case 0:
						value2 = Float.parseFloat(data.getAction());
						break;
					case 1:
						value2 = fahrenheitToCelsius(Float.parseFloat(data.getAction()));
						break;
					case 2:
						value2 = kelvinToCelsius(Float.parseFloat(data.getAction()));
					}
				}
				updateMode();
				updateBasedOnValue2();
			}
			// A new second unit changes only convertRate2, and value1 is kept, so the second field
			// shows the same quantity in the new unit.
			if(unitKeypadType == 3) {
				updateMode();
				updateBasedOnValue1();
			}
			// The stored value is kept and read through the new category's rates at the reset
			// positions 0 and 1.
			if(unitKeypadType == 4) {
				updateMode();
				updateBasedOnValue1();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Unit_Conversion_Fragment", "Unit_Conversion_Fragment");
		updateMode();
		// The fields are redrawn from the stored state on every resume.
		updateBasedOnValue1();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
				
		settings.edit().putFloat("value1", value1).apply();
		settings.edit().putInt("value1pos", value1pos).apply();
		settings.edit().putInt("value2pos", value2pos).apply();
		settings.edit().putInt("convertMode", convertMode).apply();
		// Saving the current version stops checkUpgrade from resetting these values on the next
		// start.
		settings.edit().putString("version", getResources().getString(R.string.version)).apply();
	}
	
	//Code to create Options Menu Option
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SharedPreferences settings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
		
		menu.add(0, 0, 0, "About").
		setIcon(settings.getBoolean("isLight", false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark).
		setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
		
	// Method to handle click events on Options Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {   
			case 0: 
				final android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(getActivity());
				ad.setTitle(getString(R.string.unitconvert_title));
				ad.setMessage(getString(R.string.about_unit_conversion));
				ad.setPositiveButton(getString(R.string.dialog_ok), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}});
			
				ad.show();
				return true;
				
			// Home re-enables the drawer indicator and pops the back stack only when it holds more
			// than one entry. Every item, known or not, reports the event as handled.
			case android.R.id.home:
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
				
				android.support.v7.app.ActionBar actionbar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionbar != null) {
					actionbar.setDisplayHomeAsUpEnabled(true);
					actionbar.setHomeButtonEnabled(true);
				}
				if(getFragmentManager().getBackStackEntryCount() > 1)
					getFragmentManager().popBackStack();
				return true;
			
			default:
		} 

		return true;
	}
	
	/**
	 * Splits each comma-separated resource row into tokens, with row i of the input becoming row i
	 * of the table. Each row needs at least one token and at most ten, and there can be no more
	 * rows than category names. Unused slots stay null.
	 */
	private String[][] parseArray(String[] data) {
		String[][] temparray = new String[convertMode_array.length][10];
		int i=0;
		for(String item : data) {
			StringTokenizer val=new StringTokenizer(item,",");
			int k=0;
			do {
				temparray[i][k] = val.nextToken();
				k++;
			} while(val.hasMoreTokens());
			i++;
		}
		
		return temparray;
	}
	
	private float celsiusToFahrenheit(float x) {
		// 100 °C gives 212 °F, and fahrenheitToCelsius turns 212 back into 100.
		return (float) (1.8f * x + 32);
	}
	
	private float celsiusToKelvin(float x) {
		// Adds the 273.15 Kelvin offset, which kelvinToCelsius subtracts again.
		return (float) (x + 273.15f);
	}
	
	private float fahrenheitToCelsius(float x) {
		return (float) ((x - 32) / 1.8f);
	}
	
	private float kelvinToCelsius(float x) {
		return (float) (x - 273.15f);
	}
}
