/*
 * Shows a chart of one manufacturer's lenses as a list with section header rows, choosing the
 * manufacturer from an integer "lens_selection" argument. onCreate reads the unit preference and
 * the argument; onCreateView inflates the layout and calls generateTable, which loads six parallel
 * string arrays and a title, then populateList turns them into LensItem rows that LensAdapter
 * draws with two row layouts. The fields feet, gSettings and lens_selection are set in onCreate
 * and read later by generateTable, populateList and setTitle, so onCreate must run before
 * onCreateView. The options menu adds an About dialog and handles the home button by restoring the
 * drawer indicator and popping the back stack.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class LensChartFragment extends Fragment {
	
	/**
	 * Chooses which unit columns populateList uses: true gives feet and pounds, false gives meters
	 * and kilograms; it starts as true before any preference is read.
	 */
	private boolean feet = true;
	/**
	 * The app's private "PocketAC" preferences file, read for the "isTablet" flag in setTitle and
	 * the "isLight" flag in onCreateOptionsMenu.
	 */
	private SharedPreferences gSettings;
	/**
	 * Index read by the switch in generateTable; it stays 0 when the fragment has no arguments or
	 * the argument is missing.
	 */
	private int lens_selection;
	private ListView chartListView;
	/**
	 * The six arrays below are parallel: index i in each one describes the same row. populateList
	 * loops over lensname's length and indexes the others with it, so each array has to be at
	 * least as long as lensname.
	 */
	private String[] lensname;
	private String[] minfocus;
	private String[] minfocusmeters;
	private String[] weight;
	private String[] weightkg;
	private String[] diameter;
	
	/**
	 * Reads the settings and the selected lens manufacturer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load shared preferences
		gSettings = getActivity().getSharedPreferences("PocketAC", 0);
		
		// Check preferences for units
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// The "units" preference is stored as a string and defaults to "1" (feet). "2" switches to
		// metric, and any other value leaves feet as it was, which is true on a first create.
		if (prefs.getString("units", "1").equals("1")) {
			feet = true;
		} else if (prefs.getString("units", "1").equals("2")) {
			feet = false;
		}
		
		// Load the bundle
		Bundle args = getArguments();
		// Without arguments lens_selection keeps its default of 0, the first case in
		// generateTable.
		if (args != null) {  
			lens_selection = args.getInt("lens_selection",0);
		}
	}
	
	/**
	 * Called to inflate the layout of the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
		// fragment.
		setHasOptionsMenu(true);
		
		// Inflate the lens chart layout
		View view = inflater.inflate(R.layout.lenschart, container, false);
		
		// Has to be assigned before generateTable runs, because generateTable attaches the adapter
		// to this ListView.
		chartListView = (ListView) view.findViewById(R.id.chart_listview);
		
		generateTable(view);
		
		return view;
	}

	/**
	 * Fill out the table with strings from resources.
	 */
	private void generateTable(View view){
		
		// Cases 0 to 31 each load the six arrays for one manufacturer and set the title. Most
		// resource names follow the same prefix pattern, but case 31 reads zeissfocusfeet rather
		// than a name ending in focus.
		switch(lens_selection){
		case 0:{
			lensname = getResources().getStringArray(R.array.angenieuxlenses);
			minfocus = getResources().getStringArray(R.array.angenieuxfocus);
			minfocusmeters = getResources().getStringArray(R.array.angenieuxfocusmeters);
			weight = getResources().getStringArray(R.array.angenieuxweight);
			weightkg = getResources().getStringArray(R.array.angenieuxweightkg);
			diameter = getResources().getStringArray(R.array.angenieuxfront);
			// setTitle changes the action bar only when the device is not flagged as a tablet.
			setTitle("Angenieux Lenses");
			break;
		}
		case 1:{
			lensname = getResources().getStringArray(R.array.arrilenses);
			minfocus = getResources().getStringArray(R.array.arrifocus);
			minfocusmeters = getResources().getStringArray(R.array.arrifocusmeters);
			weight = getResources().getStringArray(R.array.arriweight);
			weightkg = getResources().getStringArray(R.array.arriweightkg);
			diameter = getResources().getStringArray(R.array.arrifront);
			setTitle("Arri Lenses");
			break;
		}
		case 2:{
			lensname = getResources().getStringArray(R.array.arrifujinonlenses);
			minfocus = getResources().getStringArray(R.array.arrifujinonfocus);
			minfocusmeters = getResources().getStringArray(R.array.arrifujinonfocusmeters);
			weight = getResources().getStringArray(R.array.arrifujinonweight);
			weightkg = getResources().getStringArray(R.array.arrifujinonweightkg);
			diameter = getResources().getStringArray(R.array.arrifujinonfront);
			setTitle("Arri-Fujinon Lenses");
			break;
		}
		case 3:{
			lensname = getResources().getStringArray(R.array.bauschlenses);
			minfocus = getResources().getStringArray(R.array.bauschfocus);
			minfocusmeters = getResources().getStringArray(R.array.bauschfocusmeters);
			weight = getResources().getStringArray(R.array.bauschweight);
			weightkg = getResources().getStringArray(R.array.bauschweightkg);
			diameter = getResources().getStringArray(R.array.bauschfront);
			setTitle("Bausch & Lomb Lenses");
			break;
		}
		case 4:{
			lensname = getResources().getStringArray(R.array.bokkehlenses);
			minfocus = getResources().getStringArray(R.array.bokkehfocus);
			minfocusmeters = getResources().getStringArray(R.array.bokkehfocusmeters);
			weight = getResources().getStringArray(R.array.bokkehweight);
			weightkg = getResources().getStringArray(R.array.bokkehweightkg);
			diameter = getResources().getStringArray(R.array.bokkehfront);
			setTitle("Bokkeh Lenses");
			break;
		}
		case 5:{
			lensname = getResources().getStringArray(R.array.canonlenses);
			minfocus = getResources().getStringArray(R.array.canonfocus);
			minfocusmeters = getResources().getStringArray(R.array.canonfocusmeters);
			weight = getResources().getStringArray(R.array.canonweight);
			weightkg = getResources().getStringArray(R.array.canonweightkg);
			diameter = getResources().getStringArray(R.array.canonfront);
			setTitle("Canon Lenses");
			break;
		}
		case 6:{
			lensname = getResources().getStringArray(R.array.celerelenses);
			minfocus = getResources().getStringArray(R.array.celerefocus);
			minfocusmeters = getResources().getStringArray(R.array.celerefocusmeters);
			weight = getResources().getStringArray(R.array.celereweight);
			weightkg = getResources().getStringArray(R.array.celereweightkg);
			diameter = getResources().getStringArray(R.array.celerefront);
			setTitle("Celere Lenses");
			break;
		}
		case 7:{
			lensname = getResources().getStringArray(R.array.centurylenses);
			minfocus = getResources().getStringArray(R.array.centuryfocus);
			minfocusmeters = getResources().getStringArray(R.array.centuryfocusmeters);
			weight = getResources().getStringArray(R.array.centuryweight);
			weightkg = getResources().getStringArray(R.array.centuryweightkg);
			diameter = getResources().getStringArray(R.array.centuryfront);
			setTitle("Century Optics Lenses");
			break;
		}
		case 8:{
			lensname = getResources().getStringArray(R.array.cinemaproductlenses);
			minfocus = getResources().getStringArray(R.array.cinemaproductfocus);
			minfocusmeters = getResources().getStringArray(R.array.cinemaproductfocusmeters);
			weight = getResources().getStringArray(R.array.cinemaproductweight);
			weightkg = getResources().getStringArray(R.array.cinemaproductweightkg);
			diameter = getResources().getStringArray(R.array.cinemaproductfront);
			setTitle("Cinema Products Lenses");
			break;
		}
		case 9:{
			lensname = getResources().getStringArray(R.array.cookelenses);
			minfocus = getResources().getStringArray(R.array.cookefocus);
			minfocusmeters = getResources().getStringArray(R.array.cookefocusmeters);
			weight = getResources().getStringArray(R.array.cookeweight);
			weightkg = getResources().getStringArray(R.array.cookeweightkg);
			diameter = getResources().getStringArray(R.array.cookefront);
			setTitle("Cooke Lenses");
			break;
		}
		case 10:{
			lensname = getResources().getStringArray(R.array.elitelenses);
			minfocus = getResources().getStringArray(R.array.elitefocus);
			minfocusmeters = getResources().getStringArray(R.array.elitefocusmeters);
			weight = getResources().getStringArray(R.array.eliteweight);
			weightkg = getResources().getStringArray(R.array.eliteweightkg);
			diameter = getResources().getStringArray(R.array.elitefront);
			setTitle("Elite Lenses");
			break;
		}
		case 11:{
			lensname = getResources().getStringArray(R.array.fujinonlenses);
			minfocus = getResources().getStringArray(R.array.fujinonfocus);
			minfocusmeters = getResources().getStringArray(R.array.fujinonfocusmeters);
			weight = getResources().getStringArray(R.array.fujinonweight);
			weightkg = getResources().getStringArray(R.array.fujinonweightkg);
			diameter = getResources().getStringArray(R.array.fujinonfront);
			setTitle("Fujinon Lenses");
			break;
		}
		case 12:{
			lensname = getResources().getStringArray(R.array.hawklenses);
			minfocus = getResources().getStringArray(R.array.hawkfocus);
			minfocusmeters = getResources().getStringArray(R.array.hawkfocusmeters);
			weight = getResources().getStringArray(R.array.hawkweight);
			weightkg = getResources().getStringArray(R.array.hawkweightkg);
			diameter = getResources().getStringArray(R.array.hawkfront);
			setTitle("Hawk Lenses");
			break;
		}
		case 13:{
			lensname = getResources().getStringArray(R.array.joeduntonlenses);
			minfocus = getResources().getStringArray(R.array.joeduntonfocus);
			minfocusmeters = getResources().getStringArray(R.array.joeduntonfocusmeters);
			weight = getResources().getStringArray(R.array.joeduntonweight);
			weightkg = getResources().getStringArray(R.array.joeduntonweightkg);
			diameter = getResources().getStringArray(R.array.joeduntonfront);
			setTitle("Joe Dunton & Co Lenses");
			break;
		}
		case 14:{
			lensname = getResources().getStringArray(R.array.kowalenses);
			minfocus = getResources().getStringArray(R.array.kowafocus);
			minfocusmeters = getResources().getStringArray(R.array.kowafocusmeters);
			weight = getResources().getStringArray(R.array.kowaweight);
			weightkg = getResources().getStringArray(R.array.kowaweightkg);
			diameter = getResources().getStringArray(R.array.kowafront);
			setTitle("Kowa Lenses");
			break;
		}
		case 15:{
			lensname = getResources().getStringArray(R.array.leicalenses);
			minfocus = getResources().getStringArray(R.array.leicafocus);
			minfocusmeters = getResources().getStringArray(R.array.leicafocusmeters);
			weight = getResources().getStringArray(R.array.leicaweight);
			weightkg = getResources().getStringArray(R.array.leicaweightkg);
			diameter = getResources().getStringArray(R.array.leicafront);
			setTitle("Leica Lenses");
			break;
		}
		case 16:{
			lensname = getResources().getStringArray(R.array.lomolenses);
			minfocus = getResources().getStringArray(R.array.lomofocus);
			minfocusmeters = getResources().getStringArray(R.array.lomofocusmeters);
			weight = getResources().getStringArray(R.array.lomoweight);
			weightkg = getResources().getStringArray(R.array.lomoweightkg);
			diameter = getResources().getStringArray(R.array.lomofront);
			setTitle("LOMO Lenses");
			break;
		}
		case 17:{
			lensname = getResources().getStringArray(R.array.nikkorlenses);
			minfocus = getResources().getStringArray(R.array.nikkorfocus);
			minfocusmeters = getResources().getStringArray(R.array.nikkorfocusmeters);
			weight = getResources().getStringArray(R.array.nikkorweight);
			weightkg = getResources().getStringArray(R.array.nikkorweightkg);
			diameter = getResources().getStringArray(R.array.nikkorfront);
			setTitle("Nikkor Lenses");
			break;
		}
		case 18:{
			lensname = getResources().getStringArray(R.array.optarlenses);
			minfocus = getResources().getStringArray(R.array.optarfocus);
			minfocusmeters = getResources().getStringArray(R.array.optarfocusmeters);
			weight = getResources().getStringArray(R.array.optarweight);
			weightkg = getResources().getStringArray(R.array.optarweightkg);
			diameter = getResources().getStringArray(R.array.optarfront);
			setTitle("Optar Lenses");
			break;
		}
		case 19:{
			lensname = getResources().getStringArray(R.array.optexlenses);
			minfocus = getResources().getStringArray(R.array.optexfocus);
			minfocusmeters = getResources().getStringArray(R.array.optexfocusmeters);
			weight = getResources().getStringArray(R.array.optexweight);
			weightkg = getResources().getStringArray(R.array.optexweightkg);
			diameter = getResources().getStringArray(R.array.optexfront);
			setTitle("Optex Lenses");
			break;
		}
		case 20:{
			lensname = getResources().getStringArray(R.array.panavisionlenses);
			minfocus = getResources().getStringArray(R.array.panavisionfocus);
			minfocusmeters = getResources().getStringArray(R.array.panavisionfocusmeters);
			weight = getResources().getStringArray(R.array.panavisionweight);
			weightkg = getResources().getStringArray(R.array.panavisionweightkg);
			diameter = getResources().getStringArray(R.array.panavisionfront);
			setTitle("Panavision Lenses");
			break;
		}
		case 21:{
			lensname = getResources().getStringArray(R.array.redlenses);
			minfocus = getResources().getStringArray(R.array.redfocus);
			minfocusmeters = getResources().getStringArray(R.array.redfocusmeters);
			weight = getResources().getStringArray(R.array.redweight);
			weightkg = getResources().getStringArray(R.array.redweightkg);
			diameter = getResources().getStringArray(R.array.redfront);
			setTitle("Red Lenses");
			break;
		}
		case 22:{
			lensname = getResources().getStringArray(R.array.rokinonlenses);
			minfocus = getResources().getStringArray(R.array.rokinonfocus);
			minfocusmeters = getResources().getStringArray(R.array.rokinonfocusmeters);
			weight = getResources().getStringArray(R.array.rokinonweight);
			weightkg = getResources().getStringArray(R.array.rokinonweightkg);
			diameter = getResources().getStringArray(R.array.rokinonfront);
			setTitle("Rokinon Lenses");
			break;
		}
		case 23:{
			lensname = getResources().getStringArray(R.array.sateclenses);
			minfocus = getResources().getStringArray(R.array.satecfocus);
			minfocusmeters = getResources().getStringArray(R.array.satecfocusmeters);
			weight = getResources().getStringArray(R.array.satecweight);
			weightkg = getResources().getStringArray(R.array.satecweightkg);
			diameter = getResources().getStringArray(R.array.satecfront);
			setTitle("SATEC Lenses");
			break;
		}
		case 24:{
			lensname = getResources().getStringArray(R.array.schneiderlenses);
			minfocus = getResources().getStringArray(R.array.schneiderfocus);
			minfocusmeters = getResources().getStringArray(R.array.schneiderfocusmeters);
			weight = getResources().getStringArray(R.array.schneiderweight);
			weightkg = getResources().getStringArray(R.array.schneiderweightkg);
			diameter = getResources().getStringArray(R.array.schneiderfront);
			setTitle("Schneider Lenses");
			break;
		}
		case 25:{
			lensname = getResources().getStringArray(R.array.servicelenses);
			minfocus = getResources().getStringArray(R.array.servicefocus);
			minfocusmeters = getResources().getStringArray(R.array.servicefocusmeters);
			weight = getResources().getStringArray(R.array.serviceweight);
			weightkg = getResources().getStringArray(R.array.serviceweightkg);
			diameter = getResources().getStringArray(R.array.servicefront);
			setTitle("Service Vision Lenses");
			break;
		}
		case 26:{
			lensname = getResources().getStringArray(R.array.sigmalenses);
			minfocus = getResources().getStringArray(R.array.sigmafocus);
			minfocusmeters = getResources().getStringArray(R.array.sigmafocusmeters);
			weight = getResources().getStringArray(R.array.sigmaweight);
			weightkg = getResources().getStringArray(R.array.sigmaweightkg);
			diameter = getResources().getStringArray(R.array.sigmafront);
			setTitle("Sigma Lenses");
			break;
		}
		case 27:{
			lensname = getResources().getStringArray(R.array.sonylenses);
			minfocus = getResources().getStringArray(R.array.sonyfocus);
			minfocusmeters = getResources().getStringArray(R.array.sonyfocusmeters);
			weight = getResources().getStringArray(R.array.sonyweight);
			weightkg = getResources().getStringArray(R.array.sonyweightkg);
			diameter = getResources().getStringArray(R.array.sonyfront);
			setTitle("Sony Lenses");
			break;
		}
		case 28:{
			lensname = getResources().getStringArray(R.array.technolenses);
			minfocus = getResources().getStringArray(R.array.technofocus);
			minfocusmeters = getResources().getStringArray(R.array.technofocusmeters);
			weight = getResources().getStringArray(R.array.technoweight);
			weightkg = getResources().getStringArray(R.array.technoweightkg);
			diameter = getResources().getStringArray(R.array.technofront);
			setTitle("Technovision Lenses");
			break;
		}
		case 29:{
			lensname = getResources().getStringArray(R.array.toddaolenses);
			minfocus = getResources().getStringArray(R.array.toddaofocus);
			minfocusmeters = getResources().getStringArray(R.array.toddaofocusmeters);
			weight = getResources().getStringArray(R.array.toddaoweight);
			weightkg = getResources().getStringArray(R.array.toddaoweightkg);
			diameter = getResources().getStringArray(R.array.toddaofront);
			setTitle("Todd AO Lenses");
			break;
		}
		case 30:{
			lensname = getResources().getStringArray(R.array.vantagelenses);
			minfocus = getResources().getStringArray(R.array.vantagefocus);
			minfocusmeters = getResources().getStringArray(R.array.vantagefocusmeters);
			weight = getResources().getStringArray(R.array.vantageweight);
			weightkg = getResources().getStringArray(R.array.vantageweightkg);
			diameter = getResources().getStringArray(R.array.vantagefront);
			setTitle("Vantage Lenses");
			break;
		}
		case 31:{
			lensname = getResources().getStringArray(R.array.zeisslenses);
			minfocus = getResources().getStringArray(R.array.zeissfocusfeet);
			minfocusmeters = getResources().getStringArray(R.array.zeissfocusmeters);
			weight = getResources().getStringArray(R.array.zeissweight);
			weightkg = getResources().getStringArray(R.array.zeissweightkg);
			diameter = getResources().getStringArray(R.array.zeissfront);
			setTitle("Zeiss Lenses");
			break;
		}
		// Any index outside 0 to 31 loads no arrays and sets no title.
		default:
			
			break;
			
		}
		// populateList reads feet at this moment, so the rows are built in the units that were
		// active when the view was created.
		LensAdapter adapter = new LensAdapter(getActivity(), populateList());
		chartListView.setAdapter(adapter);
		
	}
	
	/**
	 * Populates the list.
	 */
	private ArrayList<LensItem> populateList() {
	
		// Builds one LensItem per entry of lensname, in the same order, so list position i matches
		// array index i.
		ArrayList<LensItem> results = new ArrayList<LensItem>();
		
		int len = lensname.length;
		for (int i = 0; i < len; i++){
			LensItem item = new LensItem();
			item.setName(lensname[i]);

			// The string "Title" in the feet focus array marks a section header. The row shows
			// only lensname[i], and its other fields are set to empty strings. For example, if
			// minfocus[3] is "Title", row 3 is drawn as a header whose text is lensname[3].
			if (minfocus[i].equals("Title")){
				item.setHeader(true);
				item.setFocus("");
				item.setWeight("");
				item.setDiameter("");
			}
			else{
				// For a header row, only the feet focus array is checked, even in metric mode.
				if (feet){
					item.setFocus(minfocus[i]);
					// An empty weight stays empty, so no bare unit suffix appears. A value such as
					// "5.2" becomes "5.2 lb".
					item.setWeight(weight[i].equals("") ? "" : weight[i] + " lb");
					// The front diameter always uses the same array and the "mm" suffix, whatever
					// the unit setting.
					item.setDiameter(diameter[i].equals("") ? "" : diameter[i] + " mm");
					item.setHeader(false);
				}
				else{
					// The metric branch reads the meters and kilograms arrays at the same index. A
					// value such as "2.4" becomes "2.4 kg".
					item.setFocus(minfocusmeters[i]);
					item.setWeight(weightkg[i].equals("") ? "" : weightkg[i] + " kg");
					item.setDiameter(diameter[i].equals("") ? "" : diameter[i] + " mm");
					item.setHeader(false);
				}
			}
			results.add(item);
		}
		return results;
	}

	/**
	 * Set the ActionBar title
	 * @param newTitle
	 */
	private void setTitle(String newTitle) {
	    // On devices flagged as tablets ("isTablet" is true), the action bar, the drawer toggle
	    // and PocketAC.mTitle are left unchanged.
	    if (!gSettings.getBoolean("isTablet", false)) {
			ActionBar actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
			if (actionBar != null){
				// Turns off the drawer indicator so the home button shows as an up arrow. The
				// android.R.id.home case in onOptionsItemSelected turns it back on.
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
		        // Stores the title in PocketAC's static mTitle as well as showing it in the action
		        // bar.
		        PocketAC.mTitle = newTitle;
		        actionBar.setTitle(newTitle);
			}
	    }
	}
	
	/**
	 * called to inflate the options menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 100 is the value checked in onOptionsItemSelected. The icon is the light or dark
		// version depending on the "isLight" flag in gSettings.
		menu.add(Menu.NONE, 100, Menu.NONE, "About")
			.setIcon(gSettings.getBoolean("isLight", false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
 			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * called when an options menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Shows a dialog with the chart's title and explanation text. The OK listener is empty, so
		// clicking the button only closes the dialog, as AlertDialog buttons do by default.
		case 100:
			// Show the about dialog box.
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.lens_chart_title));
			dialog.setMessage(getString(R.string.about_lens_chart));
			dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialog.show();
			break;
		// Undoes what setTitle did: it restores the drawer indicator and keeps the home button
		// enabled.
		case android.R.id.home:
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			/* Re-enable the navigation drawer indicator */
			ActionBar actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
			if (actionBar != null){
	        	actionBar.setDisplayHomeAsUpEnabled(true);
	        	actionBar.setHomeButtonEnabled(true);
			}
	        /* Remove the current fragment (aka this one) from the back stack */
	        if (getFragmentManager().getBackStackEntryCount() > 1){
	        	getFragmentManager().popBackStack();
	        }
			// Both the home case and the fallthrough still pass the item to the superclass, so
			// this method returns whatever the superclass returns.
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * called when the fragment is resumed
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Read the global preferences file and set display elements if changed
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Reads the same "units" rule as onCreate ("1" for feet, "2" for meters, anything else
		// leaves feet unchanged). The rows already built are not rebuilt here.
		if (prefs.getString("units", "1").equals("1")) {
			feet = true;
		} else if (prefs.getString("units", "1").equals("2")) {
			feet = false;
		}
        /* Firebase Analytics screen tracking */
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
        // Reports this screen to Firebase Analytics under the name "LensChart" each time the
        // fragment resumes.
        firebaseAnalytics.setCurrentScreen(this.getActivity(), "LensChart", "LensChart");

	}
	
	/**
	 * Custom lens list adapter
	 */
	public class LensAdapter extends BaseAdapter {

	    /**
	     * The rows built by populateList. Position, item id and view type all index directly into
	     * this list.
	     */
	    private final ArrayList<LensItem> listData;
	    private final LayoutInflater layoutInflater;

	    public LensAdapter(Activity mActivity, ArrayList<LensItem> aListData) {
		    this.listData = aListData;
	        layoutInflater = LayoutInflater.from(mActivity);
	    }

	    @Override
	    public int getCount() {
	        return listData.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return listData.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Uses the row position as the id, since the rows have no other key.
	        return position;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Two view types let ListView recycle header rows and lens rows separately, so a
	        // recycled view passed to getView always has the layout that matches its row.
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Type 0 is a header row, which uses lens_chart_row_title. Type 1 is a normal row,
	        // which uses lens_chart_row.
	        return listData.get(position).isHeader() ? 0 : 1;
	    }

	    @Override
	    public View getView(int pPosition, View pView, ViewGroup pParent) {
	    	View rowView;
	        ViewHolder holder;

	        // Inflates a new row only when ListView supplies no recycled view. Otherwise it reuses
	        // the recycled view and the holder stored in its tag, which skips the findViewById
	        // lookups.
	        if (pView == null) {
		        holder = new ViewHolder();
		        if (listData.get(pPosition).isHeader()){
		        	rowView = layoutInflater.inflate(R.layout.lens_chart_row_title, pParent, false);
		        }
		        else{
		        	rowView = layoutInflater.inflate(R.layout.lens_chart_row, pParent, false);
		        }
		        // The code expects both row layouts to contain the four ids lens, minfocus, weight
		        // and diameter, because every row sets text on all four views.
		        holder.lensView = (TextView) rowView.findViewById(R.id.lens);
		        holder.minFocusView = (TextView) rowView.findViewById(R.id.minfocus);
		        holder.weightView = (TextView) rowView.findViewById(R.id.weight);
		        holder.diameterView = (TextView) rowView.findViewById(R.id.diameter);
		        rowView.setTag(holder);
	        } else {
		        holder = (ViewHolder) pView.getTag();
		        rowView = pView;
	        }

	        // Fills all four views every time, including recycled rows, so no text from an earlier
	        // row stays visible. Header rows get empty strings in the three value columns.
	        holder.lensView.setText(listData.get(pPosition).getName());
	        holder.minFocusView.setText(listData.get(pPosition).getFocus());
	        holder.weightView.setText(listData.get(pPosition).getWeight());
	        holder.diameterView.setText(listData.get(pPosition).getDiameter());

	        return rowView;
	    }

	    /**
	     * Holds the four TextViews of one inflated row. It is attached to the row with setTag and
	     * read back with getTag when the row is recycled.
	     */
	    class ViewHolder {
	        public TextView lensView;
	        public TextView minFocusView;
	        public TextView weightView;
	        public TextView diameterView;
	    }
	}
	

	/**
	 * Custom listview object
	 */
	public class LensItem{

	    /**
	     * Plain data holder for one list row. All text fields are already formatted for display by
	     * populateList, and the header flag is false until setHeader is called.
	     */
	    private String name;
	    private String focus;
	    private String weight;
	    private String diameter;
	    private boolean isHeader;
	    
	    public void setName(String aName) {
	        name = aName;
	    }
	    
	    public String getName() {
	        return name;
	    }
	
	    public void setFocus(String aFocus) {
	        focus = aFocus;
	    }
	    
	    public String getFocus() {
	        return focus;
	    }

	    public void setWeight(String aWeight) {
	        weight = aWeight;
	    }
	    
	    public String getWeight() {
	        return weight;
	    }
	
	    public void setDiameter(String aDiameter) {
	        diameter = aDiameter;
	    }
	    
	    public String getDiameter() {
	        return diameter;
	    }

	    public void setHeader(boolean aIsHeader) {
	        isHeader = aIsHeader;
	    }
	    
	    public boolean isHeader() {
	        return isHeader;
	    }
		
	}
}
