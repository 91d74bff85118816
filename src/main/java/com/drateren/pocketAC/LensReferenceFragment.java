/*
 * Shows a styled list of lens names from a string array resource and, when a row is tapped, opens
 * a LensChartFragment that gets the tapped position under "lens_selection". The "isTablet" flag in
 * the "PocketAC" preferences picks the layout. On tablets the row stays checked and the chart
 * replaces the right pane without a back stack entry. Otherwise the chart replaces the left pane
 * and is added to the back stack, so Back returns to the list. onCreate loads the preferences, and
 * both onCreateView and onItemClick depend on that.
 */
package com.drateren.pocketAC;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

//Lens Reference Screen
//It will display a list of all the lenses and allow the user to select one and open it in a LensChartFragment

public class LensReferenceFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * App-wide "PocketAC" preferences, read here only for the tablet flags.
	 */
	private SharedPreferences gSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		gSettings = getActivity().getSharedPreferences("PocketAC",Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		  
		View v = inflater.inflate(R.layout.reference, container, false);
		listView = (ListView) v.findViewById(R.id.reflist);

		//Stylized List View
		String[] myResArray = getResources().getStringArray(R.array.lenses_array);
		// Each row uses the custom row layout, with the lens name in its row_text view. Row
		// positions match the order of lenses_array, which is what the chart screen receives as
		// its index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_row, R.id.row_text, myResArray);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(this);	
		
		
		// The cast assumes the host is an AppCompatActivity; any other host throws
		// ClassCastException here.
		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		
		// Single choice lets a tablet keep the selected lens highlighted beside its chart. Phones
		// replace the list, so no highlight is needed.
		if(gSettings.getBoolean("isTablet", false))
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		else
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		// On large tablets the title is left as it is; elsewhere both the shared PocketAC.mTitle
		// and the bar show "Lenses".
		if(actionBar!=null && !gSettings.getBoolean("isLargeTablet", false)){
			PocketAC.mTitle = "Lenses";
			actionBar.setTitle("Lenses");
		}
		
		return v; 
	}

	
	@Override
	public void onResume() {
		super.onResume();

		// Reports this screen to Firebase Analytics each time it becomes visible, not just when it
		// is created.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Lenses_Fragment", "Lenses_Fragment");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//Create new LensChartFragment Screen and pass the list position through to identify which option was selected
		Fragment newFragment = new LensChartFragment();
		Bundle args = new Bundle();
		// The raw list position is the only selection data passed, so the chart screen must index
		// the same array order.
		args.putInt("lens_selection", position);
		newFragment.setArguments(args); 

		FragmentManager fragmentManager = getFragmentManager();
		//Tablet code
		if(gSettings.getBoolean("isTablet", false)){			
			// Rebuilds the options menu so icons for the newly shown chart appear.
			getActivity().invalidateOptionsMenu(); //show action bar icons
			listView.setItemChecked(position, true);
			// No back stack entry, so selecting another lens swaps the right pane in place.
			fragmentManager.beginTransaction().replace(R.id.right_fragment, newFragment).commit();
		}
		else{			
			// Added to the back stack so Back pops the chart and shows the list again.
			fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.left_fragment, newFragment).commit();
		}		
	}

}
