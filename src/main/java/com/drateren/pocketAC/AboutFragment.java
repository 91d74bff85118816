/*
 * Shows the About screen. It inflates the about layout, wires three views to one click handler,
 * and reports the screen to Firebase Analytics on each resume. onCreate must run before
 * onCreateView, because the title step reads the preferences loaded there. Clicks branch on view
 * id: one shows the changelog in a dialog, one counts logo taps toward opening the Debug activity,
 * and one hands the terms link to whatever app handles a VIEW intent.
 */
package com.drateren.pocketAC;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AboutFragment extends Fragment implements View.OnClickListener {

	/**
	 * Loaded in onCreate from the "PocketAC" file with mode 0; onCreateView reads the
	 * isLargeTablet flag from it.
	 */
	private SharedPreferences gSettings;
	/**
	 * Counts logo taps for this fragment instance. It is never reset, so after the fifth tap every
	 * further tap opens the debug screen again, until the fragment is recreated.
	 */
	private int debug = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		gSettings = getActivity().getSharedPreferences("PocketAC",
				0);
		
		super.onCreate(savedInstanceState);

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.about, container, false);

		Button changelog_button = (Button) view.findViewById(R.id.changelog);
		ImageView logo = (ImageView) view.findViewById(R.id.about_logo);
		TextView tos = (TextView) view.findViewById(R.id.tos);		
		changelog_button.setOnClickListener(this);
		logo.setOnClickListener(this);
		tos.setOnClickListener(this);				
		
		// Button Colours
		changelog_button.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.aux),
				PorterDuff.Mode.MULTIPLY);
		
				
		// Define and initialize the Action bar

		android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
				.getSupportActionBar();

		// The bar title and the shared PocketAC.mTitle field are set only when the flag is false
		// or absent; on large tablets both keep their earlier values.
		if (actionBar != null) {
			if (!gSettings.getBoolean("isLargeTablet", false)) {
				PocketAC.mTitle = "About";

				actionBar.setTitle("About");
			}
		}
		return view;

	}
	

	@Override
	public void onResume() {

		super.onResume();
		
		FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "About", "About");
		
	}

	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.changelog:
			
			String[] changelog_array = getResources().getStringArray(
					R.array.changelog);
			// Items are joined with no separator, so any line breaks must be inside the strings
			// themselves; an empty array gives an empty message.
			String changelog = "";
			// Load the array onto the String
			for (String point : changelog_array) {
				changelog += point;
			}

			// Build the Dialog Box
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
					getActivity());
			builder.setTitle(getString(R.string.changelog_label));
			builder.setMessage(changelog);
			// The OK listener does nothing; the dialog button dismisses the dialog on its own.
			builder.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			builder.show();
			break;
			
			
		case R.id.about_logo:
			// Tapping the logo five times opens the debug screen
			debug++;
			if(debug > 4){
			Intent intent = new Intent(getActivity(), Debug.class);				
    		startActivity(intent);
			}
			break;
			
			
			
		case R.id.tos:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.filmtools.example/terms"));
			startActivity(intent);
			break;

		}
	}

}
