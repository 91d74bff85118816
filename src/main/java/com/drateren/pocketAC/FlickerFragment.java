/*
 * Works out the shutter angles at which a camera running at a given frame rate stays free of
 * flicker for a given light frequency, and shows each angle with its exposure time. Frame rate and
 * frequency are loaded from the "Flicker" preferences in onCreate and written back in onDestroy.
 * Tapping either field opens a keypad activity, whose result arrives in onActivityResult. Each
 * change runs updateShutter, which fills the static angles array, then updateDisplay, which
 * formats it into the three angle fields and asks the wheel view to redraw. keypadType records
 * which field is being edited across the keypad round trip and is kept in the saved instance
 * state.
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
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FlickerFragment extends Fragment implements OnClickListener {

private double frequency = 60;
private double fps = 24;
private TextView frequencyField, fpsField, angle1Field, angle2Field, angle3Field;
private View flicker_wheel;
private DecimalFormat df,df3;
private SharedPreferences settings;
/**
 * 0 means the frequency field is being edited and 1 means the frame rate field is.
 */
private int keypadType = 0;
/**
 * Only slots 0 to 2 are written. A 0 means no angle, and -1 in slot 0 means any angle works. Being
 * public and static, the array is shared by all instances and outlives any one fragment.
 */
public static final double[] angles = new double[10];

private final int GET_CODE = 0;

	public static FlickerFragment newInstance() {
		FlickerFragment fragment = new FlickerFragment();
		return fragment;
	}
		     
   @Override
   public void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     // Kept so that if the fragment is recreated while the keypad activity is open, the returned
     // value still goes to the right field.
     outState.putInt("keypadType", keypadType);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     if (savedInstanceState != null)
       keypadType = savedInstanceState.getInt("keypadType", 0);
     setHasOptionsMenu(true);
     DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
     otherSymbols.setDecimalSeparator('.');
     otherSymbols.setGroupingSeparator(','); 
     df = new DecimalFormat("#.0", otherSymbols);
     new DecimalFormat("#.00", otherSymbols);
     df3 = new DecimalFormat("#.000", otherSymbols);
     settings = getActivity().getSharedPreferences("Flicker", Context.MODE_PRIVATE);
     // Doubles are stored as their raw long bits because SharedPreferences has no double type. The
     // defaults are 24 fps and 60 hz.
     fps = Double.longBitsToDouble(settings.getLong("fpsL",Double.doubleToLongBits(24D)));
     frequency = Double.longBitsToDouble(settings.getLong("frequencyL",Double.doubleToLongBits(60D))); 
   }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
	
    View rootView = inflater.inflate(R.layout.flicker3, container, false);
     
// Put Title in Action Bar (Only for Phone)
    if (!getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE).getBoolean("isTablet", false)) {
    AppCompatActivity supActivity = ((AppCompatActivity) getActivity());    	
	ActionBar actionBar = supActivity.getSupportActionBar();

    if (actionBar != null) {
	// Swaps the drawer icon for an up arrow. The android.R.id.home case in onOptionsItemSelected
	// turns it back on.
	PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
	actionBar.setDisplayHomeAsUpEnabled(true);
    PocketAC.mTitle = "Flicker Free Shutter";
	actionBar.setTitle("Flicker Free Shutter");
	 }
    }
     
    frequencyField = (TextView) rootView.findViewById(R.id.freq);
    fpsField = (TextView) rootView.findViewById(R.id.fps);
    angle1Field = (TextView) rootView.findViewById(R.id.angle1);
    angle2Field = (TextView) rootView.findViewById(R.id.angle2);
    angle3Field = (TextView) rootView.findViewById(R.id.angle3);  
    flicker_wheel  = rootView.findViewById(R.id.flickerwheel);	
    fpsField.setOnClickListener(this);
    frequencyField.setOnClickListener(this);
    // Fills every field from the loaded values before the view is returned.
    updateShutter();
    return rootView;
  }   

    
    // Flicker-free angles are i*180*fps/frequency up to 360; -1 means any angle works
    private void updateShutter() {
    	// Cleared first so that angles from earlier inputs never linger.
    	angles[0] = 0;
    	angles[1] = 0;
    	angles[2] = 0;
    	// For example, 60 hz at 24 fps gives 5, and 50 hz at 24 fps gives about 4.167.
    	double ratio = 2*frequency/fps;
    	// A whole-number ratio means any exposure spans a whole number of flicker cycles per
    	// frame, so one -1 marker replaces the list.
    	if (ratio == Math.floor(ratio))
    		angles[0] = -1;
    	else if (ratio >= 1)
    		for (int i = 1; i <= 3; i++) {
    			// At 50 hz and 24 fps this gives 86.4, 172.8 and 259.2. A ratio below 1 never
    			// reaches here, and its first angle would exceed 360 anyway, so all slots stay 0.
    			double angle =i*180*fps/frequency;
    			if (angle <= 360) {
    				angles[i-1] = angle;
    			}
    		}
    		
    	updateDisplay();
    	return;
    }
    
    private void updateDisplay() {
       frequencyField.setText(df.format(frequency) + " hz");
       fpsField.setText(""+df3.format(fps));
       // Only slot 0 is checked for "None". Empty later slots print as "" through printShutter.
       if (angles[0]==0) 
    	   angle1Field.setText("None");
       else 
           angle1Field.setText((String) printShutter(angles[0]));
       angle2Field.setText((String) printShutter(angles[1]));
       angle3Field.setText((String) printShutter(angles[2]));
       flicker_wheel.postInvalidate();
       return;
    }
    
    private String printShutter(double angle) {
    	if (angle == -1)
    		return "Any shutter angle";
    	if (angle > 0)
    		return df3.format(angle)+ "\u00B0" + ", " + convertAngleToExp(angle) + ", " + convertAngleToMS(angle);
    	else 
    		return "";
    }
    
    private String convertAngleToExp(double angle) {
    	// Reduces to fps*360/angle, the inverse of the exposure time. At 24 fps and 86.4 degrees
    	// this is 100, shown as "1/100.0".
    	double exp = fps*3600/angle/10; 
    	return "1/"+df.format(exp);
    }

    private String convertAngleToMS(double angle) {
    	double exp = fps*3600/angle/10;
    	// The reciprocal in milliseconds, so the 100 above becomes "10.000 ms".
    	return df3.format(1000*(1/exp)) + " ms"; 
    }
       

    @Override
    public void onClick(View view) {	
    	switch(view.getId()) {	
    		case (R.id.freq):	
    				// Set before launching so onActivityResult knows which value the keypad
    				// returns.
    				keypadType = 0;
    			    Intent i = new Intent(getActivity(), FocusKeypad.class);
    			    i.putExtra("keypad_title","Frequency");
    				startActivityForResult(i, GET_CODE);
    		break;
    		case (R.id.fps):
    			    keypadType = 1;
    			    Intent intent = new Intent(getActivity(),FrameRateKeypad.class);
    				startActivityForResult(intent,GET_CODE);
    		default:
    		break;
    	 }
    }
    
    @Override
    public void onActivityResult(int code,int status, Intent i) {
      // Cancelled or empty results are ignored, leaving both values and keypadType unchanged.
      if ((code == GET_CODE) && (status == Activity.RESULT_OK) && (i!= null)) {
    	  // The keypad must return the number as the intent's action string, since
    	  // Double.parseDouble throws on anything else.
    	  if (keypadType==0)
    		  frequency = Double.parseDouble(i.getAction());
    	  if (keypadType==1)
    		  fps = Double.parseDouble(i.getAction());
          updateShutter();
    	// Reset default value
          keypadType = 0;
      }
    }

    @Override
    public void onResume() {
        super.onResume(); 
    	// Redraws the fields and wheel whenever the fragment returns to the foreground.
    	updateDisplay();
   	
		// Firebase Analytics - Screen Name    	
	    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	    mFirebaseAnalytics.setCurrentScreen(getActivity(), "Flicker_Fragment", "Flicker_Fragment");

        return;
    }
      
    
   /** Saves frame rate and frequency */
    @Override
    public void onDestroy() {
      super.onDestroy();
      // Written when the fragment is destroyed, so values entered since onCreate persist only if
      // this runs. Each key gets its own asynchronous apply.
      settings.edit().putLong("fpsL", Double.doubleToLongBits(fps)).apply();
  	  settings.edit().putLong("frequencyL", Double.doubleToLongBits(frequency)).apply();
  	  return;
    }
     
 // Menu 
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
    	// Add About item to the menu
	    boolean isLight; 	 
	    isLight = (getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE).getBoolean("isLight", false));    
	    // The item ID Menu.FIRST+1 is matched in onOptionsItemSelected. The icon variant follows
	    // the "isLight" flag in the PocketAC preferences.
	    menu.add(0, Menu.FIRST+1, Menu.FIRST+1, "About").setIcon(isLight ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);      
	    super.onCreateOptionsMenu(menu, mi);
    }
   
// Menu Selection  
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) 
      {
	      case Menu.FIRST+1: // About
	        	     Builder about = new Builder(getActivity()); 
	        	     about.setTitle(getString(R.string.flicker_free_title));
	        	     about.setMessage(getString(R.string.about_flicker_free));  
	        	     about.setPositiveButton(getString(R.string.dialog_ok), new  DialogInterface.OnClickListener()  {
	        		     @Override
	        		     public void onClick(DialogInterface dialog, int whichButton) {
	        			 }});
	        	     // The OK button's listener is empty, so pressing it only dismisses the
	        	     // dialog.
	        	     about.show();  
	        
	        	return true;
	       
	       case android.R.id.home:
	    	// Revert action bar 
	    			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
              // Restores the drawer indicator that onCreateView turned off on phones before
              // leaving the screen.
              ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		        if (actionBar != null) {
		          actionBar.setDisplayHomeAsUpEnabled(true);	
		          actionBar.setHomeButtonEnabled(true);  
		        }
		        // Pops only when more than one entry exists, so the last back stack entry is never
		        // removed here.
		        if (getFragmentManager().getBackStackEntryCount() > 1) {
		          getFragmentManager().popBackStack();
		        }
	    	 return true;
    
	       default:
	         return super.onOptionsItemSelected(item);
      }
    }

}
