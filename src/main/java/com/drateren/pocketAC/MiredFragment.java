/*
 * Converts between a source color temperature, a target temperature and the mired shift between
 * them (mired = 1,000,000 / kelvin), and suggests the gel whose mired value is nearest that shift.
 * Gel names, numbers, mired values and stop losses come from comma-separated string arrays that
 * parseArray splits into one row per filter mode. filterMode picks the row and filterPos the gel.
 * Tapping a field opens a keypad or list activity, and the static miredKeypadType records which
 * field it was, so onActivityResult knows which value to replace and which of updateShift or
 * updateTemp2, updateFilter and updateDisplay to rerun. Temperatures and mode are read from the
 * "Mired" preferences in onCreate and written back in onDestroy.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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

public class MiredFragment extends Fragment implements View.OnClickListener{   
	/**
	 * Public static, so these survive across activity launches and can be read outside this class.
	 * In the list cases, onActivityResult uses whatever filterPos and filterMode hold when it
	 * runs.
	 */
	public static int miredKeypadType, filterPos, filterMode;
	/**
	 * Defaults are consistent with each other: 1e6/5600 − 1e6/3200 = 178.6 − 312.5 ≈ −134.
	 */
	private float temp1 = 3200, temp2 = 5600, miredShift = -134;
	private DecimalFormat df;
	private TextView shift_field, temp1_field, temp2_field, filter_field, filtermode_field, filter_mired_field, stop_loss_field;
	private String[][] gel_number_array, gel_name_array, gel_mired_array, gel_stop_loss_array;
	public static String[] gel_mode_array, tempList;
	private final int GET_CODE = 0; 
	private SharedPreferences settings;

	public static MiredFragment newInstance() {
		MiredFragment mf = new MiredFragment();
		return mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setHasOptionsMenu(true); 
		// Fixed separators make the output always use '.', whatever the device locale. With "#.0"
		// every value shows one decimal, e.g. −133.9.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator(',');
		df = new DecimalFormat("#.0", otherSymbols);

		//Load stored settings for temps and mode
		settings = getActivity().getSharedPreferences("Mired", Context.MODE_PRIVATE);
		temp1 = settings.getFloat("temp1", 3200);
		temp2 = settings.getFloat("temp2", 5600);
		filterMode = settings.getInt("filterMode", 0);
		
		
		//Unsorted list of all the gels/filters
		gel_mode_array = getResources().getStringArray(R.array.gel_mode);
		gel_name_array = parseArray(getResources().getStringArray(R.array.gel_name));
		gel_mired_array = parseArray(getResources().getStringArray(R.array.gel_mired));	
		gel_stop_loss_array = parseArray(getResources().getStringArray(R.array.gel_stop_loss));
		gel_number_array = parseArray(getResources().getStringArray(R.array.gel_number));
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		 
		View v = inflater.inflate(R.layout.mired3, container, false);  
		
		SharedPreferences gSettings = getActivity().getSharedPreferences("PocketAC",Context.MODE_PRIVATE);
		
		// Phones only: swaps the drawer icon for an up arrow, which onOptionsItemSelected undoes.
		if(!gSettings.getBoolean("isTablet", false)){
			android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
			ActionBar actionBar = activity.getSupportActionBar();
			if(actionBar!=null){
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				PocketAC.mTitle = "Mired Shift";
				actionBar.setTitle("Mired Shift");
			}
		}
		
		temp1_field = (TextView) v.findViewById(R.id.temp1);
		temp2_field = (TextView) v.findViewById(R.id.temp2);
		shift_field = (TextView) v.findViewById(R.id.shift);
		filter_field = (TextView) v.findViewById(R.id.filter);
		filtermode_field = (TextView) v.findViewById(R.id.filtermode);
		filter_mired_field = (TextView) v.findViewById(R.id.filter_mired);
		stop_loss_field = (TextView) v.findViewById(R.id.stop_loss);
		temp1_field.setOnClickListener(this);	    	 
		temp2_field.setOnClickListener(this);	       
		shift_field.setOnClickListener(this);
		filter_field.setOnClickListener(this);	    	 
		filtermode_field.setOnClickListener(this);
		// Order matters: the shift comes from the temperatures, the nearest gel from the shift,
		// and the display from all three.
		updateShift();
		updateFilter();
		updateDisplay();
		return v;	    		    
	}

	@Override
	public void onResume() {
	    super.onResume();
	    
	    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	    mFirebaseAnalytics.setCurrentScreen(getActivity(), "Mired_Fragment", "Mired_Fragment");

	}

	private void updateShift(){
		// 3200K to 5600K gives 178.6 − 312.5 = −133.9. A negative shift means the target is warmer
		// in kelvin than the source.
		miredShift = (1000000f/temp2)-(1000000f/temp1);
	}

	//Pick the gel whose mired value is closest to the current shift
	private void updateFilter(){
		// Starts huge so the first non-null gel always wins. The strict < keeps the earlier gel on
		// ties. If a row were all null, filterPos would fall back to 0.
		double filterDiff = 100000000;
		int diffIndex = 0; 
		for (int i = 0; i < gel_mired_array[filterMode].length; i++) { 
			// Skips the null padding that parseArray leaves after each row's last gel.
			if(gel_mired_array[filterMode][i] != null){
				if (Math.abs(miredShift - Double.parseDouble(gel_mired_array[filterMode][i])) < filterDiff){
					filterDiff = Math.abs(miredShift - Double.parseDouble(gel_mired_array[filterMode][i]));
					diffIndex = i;
				}
			}
		}
		filterPos = diffIndex;
	}

	//Calc temp2
	private void updateTemp2(){
		// Inverse of updateShift, with temp1 held fixed. 3200K with −133.9 gives 1e6/(312.5 −
		// 133.9) ≈ 5599K. Float division yields Infinity rather than throwing if the sum is zero.
		temp2 = 1000000f / ((1000000f/temp1)+miredShift);
	}

	private void updateDisplay(){
		temp1_field.setText(df.format(temp1)+"K");
		temp2_field.setText(df.format(temp2)+"K");
		shift_field.setText(df.format(miredShift));
		filter_field.setText(gel_name_array[filterMode][filterPos]);	    	 
		filtermode_field.setText(gel_mode_array[filterMode]);	    	    
		// Mode 0 shows no gel number; the other modes add it in parentheses.
		if(filterMode==0)
			filter_mired_field.setText(gel_name_array[filterMode][filterPos]+" = "+gel_mired_array[filterMode][filterPos]+" Mired Shift Value");
		else
			filter_mired_field.setText(gel_name_array[filterMode][filterPos]+" ("+gel_number_array[filterMode][filterPos]+") = "+gel_mired_array[filterMode][filterPos]+" Mired Shift Value");

		stop_loss_field.setText(gel_stop_loss_array[filterMode][filterPos]+" stop loss");
		filtermode_field.postInvalidate();
	}

	//On Click Listeners
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.temp1:
			miredKeypadType=0;
			Intent intent = new Intent(getActivity(), FocusKeypad.class);
			intent.putExtra("keypad_title", "Color Temp");
			startActivityForResult(intent, GET_CODE);
			break;		 

		case R.id.temp2:
			
			miredKeypadType=1;
			Intent intent1 = new Intent(getActivity(), FocusKeypad.class);
			intent1.putExtra("keypad_title", "Converted Color Temp");
			startActivityForResult(intent1, GET_CODE);
			break;    

		case R.id.shift:
			miredKeypadType=2;
			Intent intent2 = new Intent(getActivity(), Negative_Keypad.class);
			intent2.putExtra("keypad_title", "Mired Shift");
			startActivityForResult(intent2, GET_CODE);
			break;
		case R.id.filter:
			miredKeypadType=3;      	
			//Build the list
			tempList = gel_name_array[filterMode];
			//Go to the popup screen
			Intent intent3 = new Intent(getActivity(), Mired_List.class);
			startActivityForResult(intent3, GET_CODE);
			break;
		case R.id.filtermode:
			miredKeypadType=4;      	
			//Go to the popup screen
			Intent intent4 = new Intent(getActivity(), Mired_List.class);
			startActivityForResult(intent4, GET_CODE);
			break;
		}

	}   

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results leave all values unchanged.
		if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK && data !=null) {

			//Keypad
			if(miredKeypadType==0){
				// The keypad returns its number as the Intent action string.
				temp1 = (float) Double.parseDouble(data.getAction());
				updateShift();
				updateFilter();
				updateDisplay();
			} 
			if(miredKeypadType==1){
				temp2 = (float) Double.parseDouble(data.getAction());
				updateShift();
				updateFilter();
				updateDisplay();
			} 
			if(miredKeypadType==2){
				// A typed shift keeps temp1 and recomputes temp2 from it.
				miredShift = (float) Double.parseDouble(data.getAction());
				updateTemp2();
				updateFilter();
				updateDisplay();
			} 

			//Gel Filter List
			if(miredKeypadType==3){
				// The shift is taken from the chosen gel itself. updateFilter is skipped so the
				// user's choice stays selected even if another gel is nearer.
				miredShift = (float) Double.parseDouble(gel_mired_array[filterMode][filterPos]);	
				updateTemp2();
				updateDisplay();
			} 

			//Filter Mode List
			if(miredKeypadType==4){
				// A new mode means a new row, so the nearest gel is picked again within it.
				updateFilter();
				updateDisplay();
			} 
		}
	}

	public void onDestroy(){
		super.onDestroy();
		// The shift is not stored; onCreateView recomputes it from the saved temperatures.
		settings.edit().putFloat("temp1", temp1).apply();
		settings.edit().putFloat("temp2", temp2).apply();
		settings.edit().putInt("filterMode", filterMode).apply();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SharedPreferences gSettings = getActivity().getSharedPreferences("PocketAC",Context.MODE_PRIVATE);
		// The icon variant follows the "isLight" theme flag in the app-wide preferences.
		MenuItem menuitem = menu.add(0, 0, 0, "About").setIcon(gSettings.getBoolean("isLight", false) == true ? R.drawable.ic_action_about_light:R.drawable.ic_action_about_dark);
		menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		case android.R.id.home:			
			// Restores the drawer icon that onCreateView replaced on phones.
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
			ActionBar actionBar = activity.getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			//pop backstack if more than one fragment in stack
			if(getFragmentManager().getBackStackEntryCount() > 1)
				getFragmentManager().popBackStack();
			return true;
			
		case 0:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(getString(R.string.mired_title));
			alertDialogBuilder.setMessage(getString(R.string.about_mired));
			alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {				
				}
			});
			alertDialogBuilder.show();	
			return true;	
			
		default: 
			return super.onOptionsItemSelected(item);
		}
	}

	private String[][] parseArray(String[] input){
		// Each row has 20 slots, so a mode may list at most 20 gels; unused slots stay null.
		int x = 20;
		String[][] output = new String[gel_mode_array.length][x];
		// Input string i becomes row i, so the string's index is the filter mode. There must be no
		// more strings than modes.
		for (int i = 0; i < input.length; i++){
			StringTokenizer tokenz = new StringTokenizer(input[i],",");
			x = 0; 
			// Each string needs at least one token, since nextToken runs before any check. "A,B,C"
			// fills slots 0–2. StringTokenizer skips empty tokens, so "A,,B" gives only two
			// entries, and those shift the columns against the other parsed arrays.
			do {
				output[i][x] = tokenz.nextToken();
				x++; 
			} while (tokenz.hasMoreTokens()); 
		}	
		return output; 
	}
}
