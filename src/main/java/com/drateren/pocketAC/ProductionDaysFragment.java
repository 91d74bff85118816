/*
 * Shows the list of shooting days for the production currently chosen in the "Productions"
 * preferences, and lets the user open, add, edit, soft-delete or inspect sync details for a day.
 * Rows come from the local content provider through a CursorLoader and are bound to a
 * SimpleCursorAdapter whose row layout and column-to-view mapping follow the user's date-format
 * preference. Tapping a day copies its fields into the "Production_Days_Fragment" preferences and
 * opens the shot log, which reports back a drawer choice that swaps the left pane. While signed in
 * and resumed, a Firebase listener on the production's "days" node pushes remote additions and
 * changes into the local store.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProductionDaysFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	/**
	 * Public static flag kept on the class, so its value is shared by every instance and readable
	 * from other classes without a reference to this fragment.
	 */
	public static Boolean listview = true;
	/**
	 * Provider row id of the day last tapped in the list; static so other screens can read it
	 * after the fragment is gone.
	 */
	public static long rowid;
	
	private SharedPreferences gSettings;
	private SharedPreferences settings;
	private SharedPreferences pSettings;
	private  SimpleCursorAdapter adapter;
	private ListView productionDaysListView;
	private static final int PRODUCTION_DAYS_LIST_LOADER = 1;
	private static final int GET_CODE = 0;
	/**
	 * Local production row id taken from "pId"; the loader's where clause and the Firebase sync
	 * callbacks both use it.
	 */
	private long productionId;
	/**
	 * True for slash-separated dates, false for dash-separated; convertDate sets it and
	 * onCreateView reads it to pick the row layout.
	 */
	private boolean slash = true;
	/**
	 * Key of the production node under "days" in Firebase; "1" is used when no key has been
	 * stored.
	 */
	private String productionFirebaseId = "1";
	private FirebaseAuth firebaseAuth;
	private FirebaseDatabase firebaseDatabase;
	private DatabaseReference daysDatabaseReference;
	/**
	 * Non-null only while a listener is registered on daysDatabaseReference; attach and detach use
	 * this to avoid adding the listener twice.
	 */
	private ChildEventListener childEventListener;
	
	
	//Creates new instance of the fragment
	public static ProductionDaysFragment newInstance(){
		return new ProductionDaysFragment();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
		
		setHasOptionsMenu(true);
		
		// The loader starts before the production id is read below, which is safe because
		// onCreateLoader reads the preferences again itself.
		getLoaderManager().initLoader(PRODUCTION_DAYS_LIST_LOADER, null, this);
		
		settings = getActivity().getSharedPreferences("Production_Days_Fragment", 0);
		pSettings = getActivity().getSharedPreferences("Productions", Context.MODE_PRIVATE);
		productionId = pSettings.getLong("pId", 1);
		productionFirebaseId = pSettings.getString("pFirebaseId", "1");
		
		firebaseAuth = FirebaseAuth.getInstance();
		firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
		// The reference is built once here, so a later change to "pFirebaseId" only reaches the
		// listener when the fragment is created again.
		daysDatabaseReference = firebaseDatabase.getReference().child("days").child(productionFirebaseId);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//On phones, show the production name as title and enable home as up
		if (gSettings.getBoolean("isTablet", false) == false){
				// On phones the drawer indicator is turned off so the action bar shows an up
				// arrow; the home case in onOptionsItemSelected turns it back on.
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionBar != null) {
					PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(true);
					// Storing the title in PocketAC.mTitle as well keeps the production name when
					// the activity later restores its title from that field.
					PocketAC.mTitle = pSettings.getString("pName", "Production"); //sets the title for the PocketAC mTitle
					actionBar.setTitle(pSettings.getString("pName", "Production"));	
				}
			
		}
		
		// Columns are paired by position with the view ids returned by convertDate, so both arrays
		// must keep six entries in matching order.
		String [] from = {"month", "day", "year", "daynumber", "setups", "location"};
		// Must run before the adapter is built, because convertDate sets slash, which selects the
		// slash or dash row layout just below.
		int [] to = convertDate();
		
		if(gSettings.getBoolean("isLight", false) == true){
			// The adapter starts with no cursor; onLoadFinished supplies one once the query
			// completes.
			adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), slash ? R.layout.production_day_row_light : R.layout.production_day_row_light_dash, null, from, to, 0);
		}
		else
		{
			adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), slash ? R.layout.production_day_row : R.layout.production_day_row_dash, null, from, to, 0);
		}

		//Inflate layout
		View rootView = inflater.inflate(R.layout.production_days, container, false);
		
		//Set up list view
		productionDaysListView = (ListView) rootView.findViewById(R.id.production_day_list);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(productionDaysListView);
		productionDaysListView.setAdapter(adapter);
		productionDaysListView.setOnItemClickListener(this);
		
		TextView emptyText = (TextView) rootView.findViewById(R.id.empty_list_text);
		emptyText.setText(R.string.empty_day_list);
		emptyText.setTextSize(16);
		emptyText.setPadding(0, 8, 0, 0);
		productionDaysListView.setEmptyView(emptyText);
		// The empty text starts hidden; the ListView shows or hides it again whenever the adapter
		// reports its data changed, so the message appears only after an empty result arrives.
		emptyText.setVisibility(View.GONE);

		return rootView;
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Reads the preferences again so a loader created later uses the currently selected
		// production.
		pSettings = getActivity().getSharedPreferences("Productions", Context.MODE_PRIVATE);
		productionId = pSettings.getLong("pId", 1);
		productionFirebaseId = pSettings.getString("pFirebaseId", "1");
		
		String[] projection = new String[] {
					"_id",
					"month",
					"day",
					"year",
					"daynumber",
					"setups",
					"location"
					};
		// Only rows with visible = 1 are listed, so days soft-deleted by deleteEntry drop out; for
		// example production 7 yields "visible = 1 AND production_id = 7".
		String whereClause = "visible = 1" + " AND " + "production_id = " + productionId;
		
		return new CursorLoader(
					getActivity(),
					ProductionContentProvider.CONTENT_URI_2,
					projection,
					whereClause,
					null,
					"_id DESC"
				);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// swapCursor leaves the old cursor open; the loader owns and closes the cursors it
		// delivers.
		adapter.swapCursor(data);
		
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor, so the list never
		// reads a closed cursor.
		adapter.swapCursor(null);
		
	}

	
	

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the edit flag set by the context-menu Edit action once the user is back on this
		// screen.
		ProductionListFragment.editMode = false;
		
		// Sync runs only for a signed-in user; onPause always detaches, which does nothing if
		// nothing was attached.
		if (firebaseAuth.getCurrentUser() != null) {
			attachDatabaseListener();
		}
		
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "Production_Days_Fragment", "Production_Days_Fragment");

	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		detachDatabaseListener();
		
	}
	
	
    
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add new production day action button
        menu.add(Menu.NONE, 1, 1, "Add Production Day")
        	.setIcon(gSettings.getBoolean("isLight", false) == true ? R.drawable.ic_action_add_day_light : R.drawable.ic_action_add_day)
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) 
		{
		case android.R.id.home:
			// Going up restores the drawer indicator that onCreateView turned off on phones.
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {		
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			// Pops only when more than one entry exists, so the first back-stack entry is never
			// removed here.
			if (getFragmentManager().getBackStackEntryCount() > 1) {
				getFragmentManager().popBackStack();
			}			
			return true;
		case 1:
			// Started without an "editRow" extra, so the new-day screen creates a day instead of
			// editing one.
			final Intent logNewProductionDay = new Intent(getActivity(), LogNewProductionDay.class);
			startActivity(logNewProductionDay);
			return true;
		default:
			break;
		}

		// Every selection, handled or not, is reported as consumed.
		return true;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		rowid = id;
		
		String [] projection = {
				"_id",
				"daynumber",
				"month",
				"day",
				"year",
				"firebase_day_id",
				"location",
				"misc4"
				
			};
		
		
		try {
			
			// The list's item id is the provider row id, so it is appended to the days URI to
			// fetch that single row.
			Cursor c = getActivity().getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(id)), projection, null, null, null);	
			
			if(c != null && c.moveToFirst()){
				// Each value goes to the "Production_Days_Fragment" preferences, where the shot
				// log can read the chosen day's id, number, formatted date, Firebase key, location
				// and the misc4 value stored as "dayDelivery".
				settings.edit().putLong("dayId", c.getLong(0)).apply();
				settings.edit().putString("dayDay", c.getString(1)).apply();
				// Formats the stored month, day and year with the user's date preference; for
				// option 24 with month M, day D and year Y the saved text is "D-M-Y".
				settings.edit().putString("dayDate", displayDate(c.getString(2), c.getString(3), c.getString(4))).apply();
				settings.edit().putString("dayFirebaseId", c.getString(5)).apply();
				settings.edit().putString("dayLocation", c.getString(6)).apply();
				settings.edit().putString("dayDelivery", c.getString(7)).apply();
			}	
			if(c != null){
				c.close();
			}
			
			// Refreshes the cached production details before the shot log opens, so it reads
			// current values.
			reapplyPSettings();
									
			final Intent mainIntent = new Intent(getActivity().getApplicationContext(), CameraLog.class);			
			//get result because the left fragment is repopulated from the returned drawer choice
			startActivityForResult(mainIntent, GET_CODE);
			
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error occurred viewing shots in production day. Please contact developer at support at app.example if problem persists.", Toast.LENGTH_LONG).show();
		}	
		
	}
	
	
	//handles return codes from lower activities
	@Override public void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	       // check for an OK result with data
	       if (resultCode == Activity.RESULT_OK && data != null) {
	    	   		  
	    	     // Marks the returned drawer entry as checked so the drawer matches the screen
	    	     // shown next.
	    	     PocketAC.mDrawerList.setItemChecked(data.getIntExtra("drawerChoice", 0), true);
	    	   		  	    	     
	    	     // Values 2 and 7 and any other unlisted value fall to the default branch and show
	    	     // the calculator list; a missing extra reads as 0, which also shows calculators.
	    	     switch(data.getIntExtra("drawerChoice", 0)){
		    	     case 0: //calculators
		    	    	 final CalculatorListFragment calculatorListFragment = new CalculatorListFragment();
		    	    	 // Each branch empties the back stack before adding the new screen, so
		    	    	 // Back from it does not return to this day list.
		    	    	 clearBackStack();
		    	    	 replaceFragment(calculatorListFragment);
		    	    	 break;
		    	     case 1: //productions
		    	    	  final ProductionListFragment productionListFragment = new ProductionListFragment();
		    	    	  clearBackStack();
		    	    	  replaceFragment(productionListFragment);
		    	    	  break;
		    	     case 3: //camera package
		    	    	  final CameraListFragment cameraListFragment = new CameraListFragment();
		    	    	  clearBackStack();
		    	    	  replaceFragment(cameraListFragment);
		    	    	  break;
		    	     case 4: //film stocks
		    	    	  final FilmStockListFragment filmStockListFragment = new FilmStockListFragment();
		    	    	  clearBackStack();
		    	    	  replaceFragment(filmStockListFragment); 
		    	    	  break;
		    	     case 5: //filter packages
		    	    	  final FilterListFragment filterListFragment = new FilterListFragment();
		    	    	  clearBackStack();
		    	    	  replaceFragment(filterListFragment);
		    	    	  break;
		    	     case 6: //database icon
		    	   		  final LensReferenceFragment lensReferenceFragment = new LensReferenceFragment();
		    	    	  clearBackStack();
		    	    	  replaceFragment(lensReferenceFragment); 
		    	    	  break;
		    	     case 8: //about
		    	   		  final AboutFragment aboutFragment = new AboutFragment();
		    	   		  clearBackStack();
		    	   		  replaceFragment(aboutFragment);
		    	   		  break;
		    	     default: //default home screen
		    	    	 final CalculatorListFragment calculatorListFragment2 = new CalculatorListFragment();
		    	    	 clearBackStack();
		    	    	 replaceFragment(calculatorListFragment2);
	    	     }
	       }
	}
	
	
	private void replaceFragment(Fragment fragment) {
		// Puts the fragment in the left pane and records the transaction, so it becomes the only
		// back-stack entry after clearBackStack.
		getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.left_fragment, fragment).commit();
	}
	
	
	private void clearBackStack(){
		final FragmentManager fm = getFragmentManager();
		
		if (fm.getBackStackEntryCount() > 0){
			// Popping to the first entry inclusively removes every entry, leaving the back stack
			// empty.
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// On tablets the right pane may still show a detail screen from the old section, so it is
		// removed too.
		if (gSettings.getBoolean("isTablet", false) == true){
			final Fragment rightFragment = getFragmentManager().findFragmentById(R.id.right_fragment);
			if (rightFragment != null){
				getFragmentManager().beginTransaction().remove(rightFragment).commit();
			}
		}
	}	
	
	
	
	private void reapplyPSettings(){
		Boolean cameraReportMode = false;
		
		String [] projection = {
				"_id",
				"title",
				"director",
				"dp",
				"film",
				"num_cam",
				"report"
			};
		
		
		try {
			// Looks up the production row by "pId" (1 if unset) in the productions table rather
			// than the days table.
			Cursor c = getActivity().getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, String.valueOf(pSettings.getLong("pId", 1))), projection, null, null, null);
			
			if(c != null && c.moveToFirst()){
				pSettings.edit().putString("pName", c.getString(1)).apply();
				pSettings.edit().putString("pDirector", c.getString(2)).apply();
				pSettings.edit().putString("pDP", c.getString(3)).apply();
				pSettings.edit().putString("pFilm", c.getString(4)).apply();
				pSettings.edit().putInt("pNumCams", c.getInt(5)).apply();
				// The report column holds 1 for camera-report mode; any other value counts as off.
				cameraReportMode = ((c.getInt(6) == 1) ? true : false);
				pSettings.edit().putBoolean("pCameraReportMode", cameraReportMode).apply();
			}
			if(c != null){
				c.close();
			}
							
		} catch (Exception e) {
			// Any failure in the query or the reads ends here with a message, leaving the earlier
			// preference values as they were.
			Toast.makeText(getActivity(), "Could not find productions_days table. Please contact developer at support at app.example if problem persists.", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	private int[] convertDate(){
		// The preference is stored as text; Integer.parseInt throws if it is not a number, and
		// numbers outside 20 to 27 fall to the default.
		String prefDateValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("date_option", "21");
		// Reset to slash first so only options 24 to 27 switch the row layout to dashes.
		slash = true;
		
		switch (Integer.parseInt(prefDateValue)){
			case 20:
				// Each array says which view receives the month, day and year columns; here month
				// goes to R.id.day and day to R.id.month, swapping the two fields compared with
				// option 21.
				return new int[] {R.id.day, R.id.month, R.id.year, R.id.daynumber, R.id.shots, R.id.location};
			case 21:
				return new int[] {R.id.month, R.id.day, R.id.year, R.id.daynumber, R.id.shots, R.id.location};
			case 22:
				return new int[] {R.id.day, R.id.year, R.id.month, R.id.daynumber, R.id.shots, R.id.location};
			case 23:
				return new int[] {R.id.year, R.id.day, R.id.month, R.id.daynumber, R.id.shots, R.id.location};
			case 24:
				slash = false;
				return new int[] {R.id.day, R.id.month, R.id.year, R.id.daynumber, R.id.shots, R.id.location};
			case 25:
				slash = false;
				return new int[] {R.id.month, R.id.day, R.id.year, R.id.daynumber, R.id.shots, R.id.location};
			case 26:
				slash = false;
				return new int[] {R.id.day, R.id.year, R.id.month, R.id.daynumber, R.id.shots, R.id.location};
			case 27:
				slash = false;
				return new int[] {R.id.year, R.id.day, R.id.month, R.id.daynumber, R.id.shots, R.id.location};
			default:
				return new int[] {R.id.month, R.id.day, R.id.year, R.id.daynumber, R.id.shots, R.id.location};
		}
	}
	
	
	/**
	 * Builds the same kind of date text as a single string for the preferences; it uses the same
	 * option numbers as convertDate and also falls back to month/day/year with slashes.
	 */
	private String displayDate(String month, String day, String year){
		String prefDateValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("date_option", "21");
		
		switch (Integer.parseInt(prefDateValue)){
			case 20:
				return day + "/" + month + "/" + year;
			case 21:
				return month + "/" + day + "/" + year;
			case 22:
				return year + "/" + month + "/" + day;
			case 23:
				return year + "/" + day + "/" + month;
			case 24:
				return day + "-" + month + "-" + year;
			case 25:
				return month + "-" + day + "-" + year;
			case 26:
				return year + "-" + month + "-" + day;
			case 27:
				return year + "-" + day + "-" + month;
			default:
				return month + "/" + day + "/" + year;
		}
	}
	
	
	
	//Context menu stuff
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// Item ids 10, 11 and 12 are matched in onContextItemSelected; the order arguments 0, 1
		// and 2 place Sync Info between Edit and Delete.
		menu.setHeaderTitle("Entry options");
		menu.add(0, 10, 0, "Edit");
		menu.add(0, 11, 2, "Delete");
		
		// Sync Info is offered only to a signed-in user, since sync details are only filled for
		// synced days.
		if (firebaseAuth.getCurrentUser() != null) {
			menu.add(0, 12, 1, "Sync Info");
		}

	 
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	
		int menuItemIndex = item.getItemId();
		// Uses the long-pressed row's position to get its provider row id, which keys every action
		// below.
		Long productionDayId = productionDaysListView.getItemIdAtPosition(info.position);
	 
		switch(menuItemIndex){
			case 10:
				// Sets the shared edit flag before starting the editor; onResume clears it when
				// this screen comes back.
				ProductionListFragment.editMode = true;
				final Intent logNewProductionDay = new Intent(getActivity(), LogNewProductionDay.class);
				logNewProductionDay.putExtra("editRow", productionDayId);
				startActivity(logNewProductionDay);
					
				break;
				
			case 11:
				
				String [] dayProjection = {
					"daynumber"	
				};
				
				try {
					// Reads only the day number, which is used to word the warning.
					Cursor c = getActivity().getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(productionDayId)), dayProjection, null, null, null);
					
					if(c != null && c.moveToFirst()){
						
						String dayString = c.getString(0);
						// The cursor is closed before the dialog is shown, because only the copied
						// day number is needed after this.
						c.close();
						
						final AlertDialog.Builder okCancelDialog = new AlertDialog.Builder(getActivity());
						okCancelDialog.setTitle("Delete day?");
						okCancelDialog.setMessage("All Day " + dayString + " shots will be lost!");

						okCancelDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int id) {
									
									// Runs only when the user confirms; cancelling leaves the day
									// untouched.
									deleteEntry(productionDayId);
						     }
						});
						 
						okCancelDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							     public void onClick(DialogInterface dialog, int id) {
							    	 //Cancelled
							     }
						  });
						 
						okCancelDialog.show();
					} else if(c != null){
						c.close();
					}
							
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Error occurred deleting production day. Please contact developer at support at app.example if problem persists.", Toast.LENGTH_LONG).show();
				}
				
				break;
				
			case 12:
				
				String[] dateSyncProjection = {
						"created",
						"createdUsername",
						"modified",
						"modifiedUsername"
						
					};
				
				Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(productionDayId)), dateSyncProjection, null, null, null);
				
				if(cursor != null && cursor.moveToFirst()){
					// The dialog is shown only when the row has a creator name, meaning it was
					// synced; otherwise the item does nothing.
					if (!cursor.getString(1).equals("")) {
						final AlertDialog.Builder syncInfoDialog = new AlertDialog.Builder(getActivity());
						syncInfoDialog.setTitle("Sync Info");
						
						Calendar calendarCreated = Calendar.getInstance(Locale.ENGLISH);
						// The created column holds milliseconds since the epoch, formatted like
						// "05-Jan-yyyy 03:04:05" with a 12-hour clock.
						calendarCreated.setTimeInMillis(cursor.getLong(0));
						String syncInfoDisplay = "Created by " + cursor.getString(1) + " on " + DateFormat.format("dd-MMM-yyyy hh:mm:ss", calendarCreated).toString();
						
						// The modified line is added only when a modifier name is present, so
						// unmodified days show just the created line.
						if (cursor.getString(3) != null && !cursor.getString(3).equals("")) {
							Calendar calendarModified = Calendar.getInstance(Locale.ENGLISH);
							calendarModified.setTimeInMillis(cursor.getLong(2));
							syncInfoDisplay = syncInfoDisplay + "\nModified by " + cursor.getString(3) + " on " + DateFormat.format("dd-MMM-yyyy hh:mm:ss", calendarModified).toString();
						}
						
						syncInfoDialog.setMessage(syncInfoDisplay);
						
						syncInfoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int id) {
						    	 //Do nothing
						     }
						});
						
						syncInfoDialog.show();
					}
					
				}
				if(cursor != null){
					cursor.close();
				}
				
				break;
	    }

	    // Passes the item on after handling, so the return value comes from the parent class.
	    return super.onContextItemSelected(item);
	}
	
	
	private void deleteEntry(long productionDayId){
		// Deletion only hides the row by setting visible to 0; the row and its shots stay in the
		// local store.
		ContentValues cv = new ContentValues();
		cv.put("visible", 0);

		// Once hidden, the loader's visible = 1 filter leaves this day out of the list on its next
		// load.
		getActivity().getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(productionDayId)), cv, null, null);
		
		
		String [] projection = {
				"firebase_production_id",
				"firebase_day_id",
			};
		
		// Reads the day's Firebase production and day keys after the local update so the change
		// can be mirrored.
		Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(productionDayId)), projection, null, null, null);
		
		if(cursor != null && cursor.moveToFirst()){
			Map<String, Object> childUpdates = new HashMap<>();
			childUpdates.put("visible", 0);
			// ServerValue.TIMESTAMP makes the Firebase server write its own time as the modified
			// value.
			childUpdates.put("modified", ServerValue.TIMESTAMP);
			// Only days with a Firebase key are updated remotely; days never synced are hidden
			// locally only.
			if (cursor.getString(1) != null && !cursor.getString(1).equals(""))
				firebaseDatabase.getReference().child("days").child(cursor.getString(0)).child(cursor.getString(1)).updateChildren(childUpdates);
		}
		if(cursor != null){
			cursor.close();
		}
		
		// Shown whether or not a remote update was sent.
		Toast.makeText(getActivity(), "Day Deleted",  Toast.LENGTH_SHORT).show();
	}
	
	
	private void attachDatabaseListener() {
        // The null check prevents a second registration if onResume runs again before onPause.
        if (childEventListener == null) {
            childEventListener = new ChildEventListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    // Maps the child into a ProductionDay; a null result skips the child.
                    ProductionDay productionDay = dataSnapshot.getValue(ProductionDay.class);

                    if(productionDay != null) {
                        // Fires once for each existing day when the listener attaches and again
                        // for each new one; the day's handler checks the local store for the key
                        // and links it to the current local productionId.
                        productionDay.checkIfDayExistsInSQLite(getActivity(), dataSnapshot.getKey(), productionId);
                    }
                }

                @SuppressWarnings("NullableProblems")
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    ProductionDay productionDay = dataSnapshot.getValue(ProductionDay.class);

                    if (productionDay != null) {
                        // A remote change to an existing day is applied to its local copy, found
                        // by the Firebase key.
                        productionDay.updateDayFromFirebase(getActivity(), dataSnapshot.getKey());
                    }
                }

                @SuppressWarnings("NullableProblems")
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @SuppressWarnings("NullableProblems")
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @SuppressWarnings("NullableProblems")
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            // Registration starts delivering onChildAdded calls for the days already under this
            // production node.
            daysDatabaseReference.addChildEventListener(childEventListener);
        }
    }
	
	
	private void detachDatabaseListener() {
        if (childEventListener != null) {
            // Removing the listener on pause stops sync callbacks from touching getActivity()
            // after the fragment is no longer in the foreground; clearing the field lets onResume
            // attach again.
            daysDatabaseReference.removeEventListener(childEventListener);
            childEventListener = null;
        }
    }
	
	
}
