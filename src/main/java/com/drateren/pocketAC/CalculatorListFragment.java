/*
 * Shows the list of tools as rows with a title and an icon, and opens the chosen tool, either as a
 * fragment or, for two rows, as a separate activity. Flags in the shared "PocketAC" preferences
 * shape the layout. On tablets the list keeps a checked row and the tool fills the right pane with
 * no back stack. On phones the tool replaces the list in the left pane and is pushed onto the back
 * stack. The selected row index survives recreation through the saved state, and on tablets the
 * tool is reopened from it when the view is built.
 */
package com.drateren.pocketAC;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorListFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private SharedPreferences gSettings;
	private ListView calcList;
	/**
	 * Index of the last tool shown as a fragment; -1 means none, so nothing is reopened after
	 * recreation.
	 */
	private int mCurrentSelectedItemIndex = -1; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.calculators, container, false);
		
		calcList = (ListView) root.findViewById(R.id.calclist);

		android.support.v7.app.ActionBar actionbar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
		
		// The title is set here only when the device is not flagged as a large tablet.
		if (actionbar != null && !gSettings.getBoolean("isLargeTablet", false)) {
			PocketAC.mTitle = "Tools";
			actionbar.setTitle("Tools");
		}
				
		// The "title" and "image" keys of each row map are bound to the row's text and image
		// views; the image value is a drawable id held as a string.
		SimpleAdapter calcAdapter = new SimpleAdapter(getActivity(), populateList(), R.layout.calculator_row, new String[] { "title", "image" }, new int[] { R.id.row_text, R.id.calc_img });
		calcList.setAdapter(calcAdapter);
		
	    calcList.setOnItemClickListener(this);
		
		// Restoring after the adapter is set lets the tablet branch below check and reopen the
		// saved row.
		if (savedInstanceState != null) {
			mCurrentSelectedItemIndex = savedInstanceState.getInt("currentListIndex", -1);
			}
		
		if(gSettings.getBoolean("isTablet", false))
			calcList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		else
			calcList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		// Only tablets reopen the saved tool here; on phones the index is restored but not acted
		// on in this method.
		if(gSettings.getBoolean("isTablet", false) && mCurrentSelectedItemIndex != -1)
			showCalc(mCurrentSelectedItemIndex);
		
		return root;
	
	}
	
	/**
	 * Pairs each title with the icon at the same index, choosing light or dark icons by the
	 * "isLight" flag. The title array's order must match the icon order, and it must have no more
	 * than fifteen entries.
	 */
	private ArrayList<HashMap<String, String>> populateList(){
		String[] calcTitle = getResources().getStringArray(R.array.calculators_array);
		int[] imgArray;
		
		if(gSettings.getBoolean("isLight", false))
			imgArray = new int[] { R.drawable.ic_calc_dof_light, R.drawable.ic_calc_digital_light, R.drawable.ic_calc_diopter_light, R.drawable.ic_calc_exp_light, R.drawable.ic_calc_fov_light, R.drawable.ic_calc_flickerfree_light, R.drawable.ic_calc_focalequiv_light, R.drawable.ic_calc_focus_light, R.drawable.ic_calc_footage_light, R.drawable.ic_calc_slate_light, R.drawable.ic_calc_mired_light, R.drawable.ic_calc_screen_time_light, R.drawable.ic_calc_shutter_light, R.drawable.ic_calc_solar_light, R.drawable.ic_calc_unit_light };
		else
			imgArray = new int[] { R.drawable.ic_calc_dof, R.drawable.ic_calc_digital, R.drawable.ic_calc_diopter, R.drawable.ic_calc_exp, R.drawable.ic_calc_fov, R.drawable.ic_calc_flickerfree, R.drawable.ic_calc_focalequiv, R.drawable.ic_calc_focus, R.drawable.ic_calc_footage, R.drawable.ic_calc_slate, R.drawable.ic_calc_mired, R.drawable.ic_calc_screen_time, R.drawable.ic_calc_shutter, R.drawable.ic_calc_solar, R.drawable.ic_calc_unit };
		
		ArrayList<HashMap<String, String>> calcList = new ArrayList<HashMap<String, String>>();
	
		for (int i=0; i < calcTitle.length; i++) {
			HashMap<String, String> calcHash= new HashMap<String, String>();
			calcHash.put("title", calcTitle[i]);
			calcHash.put("image", Integer.toString(imgArray[i]));
			calcList.add(calcHash);
		}
		
	  return calcList;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Calculators", "Calculators");
	}
	
	public void onItemClick(AdapterView<?> parent, final View view,
	 int position, long id) {
		 // Positions 7 and 9 start activities rather than fragments, so they leave the remembered
		 // selection unchanged and are not reopened after recreation.
		 if (position != 7 && position != 9)
			 mCurrentSelectedItemIndex = position;
		 showCalc(position);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentListIndex", mCurrentSelectedItemIndex);
	}
	
	/**
	 * Maps a list position to its tool. The tablet flag decides the target pane and whether the
	 * row is checked, and a position without a case falls back to depth of field.
	 */
	private void showCalc(int mCurrentSelectedItemIndex2) {
    	int titlePos = mCurrentSelectedItemIndex2;
    	int fragmentPos;
    	
    	if(gSettings.getBoolean("isTablet", false)){
    		fragmentPos = R.id.right_fragment;
    		// Checking the row keeps its highlight in single-choice mode; the options menu is then
    		// invalidated so it is built again for the newly shown tool.
    		calcList.setItemChecked(titlePos, true);
    		getActivity().invalidateOptionsMenu();
    	} else {
    		fragmentPos = R.id.left_fragment;
    	}
    	
    	switch(titlePos) {  
    		case 0: 
    			replaceFragment(new DepthOfFieldFragment(), fragmentPos);
    			break;          
    		case 1: 
    			replaceFragment(new DataRateFragment(), fragmentPos);
    			break;     
    		case 2: 
    			replaceFragment(new DiopterFragment(), fragmentPos);
    			break;  
    		case 3: 
    			replaceFragment(new ExposureFragment(), fragmentPos);
    			break;        
    		case 4: 
    			replaceFragment(new FovFragment(), fragmentPos);
    			break; 
    		case 5:
    			replaceFragment(new FlickerFragment(), fragmentPos);
    		    break;
    		case 6:
    			replaceFragment(new FocalEquivFragment(), fragmentPos);
    	    	break; 
    		case 7:
    			startActivity(new Intent(getActivity(), FocusChart.class));
    			break;
    		case 8: 
    			replaceFragment(new FootageFragment(), fragmentPos);
    			break; 
    		case 9:
    			startActivity(new Intent(getActivity(), InsertSlate.class));
    			break;
    		case 10: 
    			replaceFragment(new MiredFragment(), fragmentPos);
    	    	break; 
    		case 11:
    			replaceFragment(new ScreenTimeFragment(), fragmentPos);
    	    	break;
    		case 12:
    			replaceFragment(new ShutterFragment(), fragmentPos);
    	    	break;
    		case 13:
    			replaceFragment(new SunAngleFragment(), fragmentPos);
	    		break;
    		case 14:
    			replaceFragment(new UnitConverterFragment(), fragmentPos);
    	    	break;
    	    default:
    	    	replaceFragment(new DepthOfFieldFragment(), fragmentPos);
    	}
    }
	
	/**
	 * On phones the transaction is added to the back stack so Back returns to the list; on tablets
	 * the right pane is simply swapped.
	 */
	private void replaceFragment(Fragment fragment, int fragmentPos) {
    	FragmentManager fm = getFragmentManager();
    	if(gSettings.getBoolean("isTablet", false))
    		fm.beginTransaction().replace(fragmentPos, fragment).commit();
    	else
    		fm.beginTransaction().addToBackStack(null).replace(fragmentPos, fragment).commit();
	}	

}
