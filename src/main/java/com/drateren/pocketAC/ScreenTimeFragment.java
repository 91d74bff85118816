/*
 * Works out how long footage lasts when frames shot at one frame rate are played back at another:
 * frames = runtime fps × runtime, and screen time = frames ÷ screen-time fps. Tapping a field
 * launches a keypad activity, and the chosen value comes back as the result intent's action
 * string. keypadType, kept in the saved state, tells onActivityResult which field the value fills.
 * Changing a runtime-side value recomputes screen time, and changing a screen-time-side value
 * recomputes runtime. The three inputs other than screen time are loaded from preferences in
 * onCreate and written back in onDestroy.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ScreenTimeFragment extends Fragment implements OnClickListener {

	/**
	 * These defaults match the fallback values read from preferences in onCreate, so a first
	 * launch shows 48 fps × 10 s = 480 frames = 20 s at 24 fps.
	 */
	private float runtime_fps = 48F;
	private float runtime = 10F;
	private float screen_time_fps = 24F;
	private float screen_time = 20F;
	/**
	 * Derived on every update and never edited directly; it links the two sides of the
	 * calculation.
	 */
	private float frames;
	private TextView runtime_fps_field;
	private TextView screen_time_fps_field;
	private TextView runtime_field;
	private TextView screen_time_field;
	private TextView frames_field;
	/**
	 * Records which field the pending keypad result belongs to: 0 runtime fps, 1 runtime, 2
	 * screen-time fps, 3 screen time.
	 */
	private int keypadType = 0;
	/**
	 * Request code shared by all four keypad launches; the field is told apart by keypadType, not
	 * by this code.
	 */
	private final int GET_CODE = 0;
	private SharedPreferences settings;
	private DecimalFormat df;

	public static ScreenTimeFragment newInstance() {
		return new ScreenTimeFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("keypadType", keypadType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment can be recreated while the keypad activity is in front, so the pending
		// field must survive or the result would land in the default field 0.
		if (savedInstanceState != null)
			keypadType = savedInstanceState.getInt("keypadType", 0);
		setHasOptionsMenu(true);  // Needed to show this fragment's options menu (rather than the activity's)
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        // The separators are fixed so seconds always render with '.', e.g. 5.5 as "05.5", whatever
        // the device locale.
        df = new DecimalFormat("00.0",symbols);
		settings = getActivity().getSharedPreferences("ScreenTimeCalc", 0);
		runtime_fps = settings.getFloat("runtime_fps", 48F);
		runtime = settings.getFloat("runtime", 10F);
		screen_time_fps = settings.getFloat("screen_time_fps", 24F);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_time3, container, false);
		
		// Determine whether this is running on a tablet or phone and set the actionbar up text
		SharedPreferences settings = getActivity().getSharedPreferences(
				"PocketAC", 0);
		// The tablet flag lives in the "PocketAC" preferences, not in this calculator's own
		// "ScreenTimeCalc" file.
		boolean isTablet = settings.getBoolean("isTablet", false);
		if (!isTablet) {
			ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
					.getSupportActionBar();
			// Enable the Up button
			if (null != actionBar) {
				// On phones the drawer icon becomes an Up arrow; the home case in
				// onOptionsItemSelected turns it back.
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				PocketAC.mTitle = "Screen Time";
				actionBar.setTitle("Screen Time");
			}
		}

		runtime_fps_field = (TextView) v.findViewById(R.id.runtime_fps);
		screen_time_fps_field = (TextView) v.findViewById(R.id.screentime_fps);
		runtime_field = (TextView) v.findViewById(R.id.runtime);
		screen_time_field = (TextView) v.findViewById(R.id.screentime);
		frames_field = (TextView) v.findViewById(R.id.frames);

		runtime_fps_field.setOnClickListener(this);
		screen_time_fps_field.setOnClickListener(this);
		runtime_field.setOnClickListener(this);
		screen_time_field.setOnClickListener(this);

		// The fields must be bound above before this runs, because updateDisplay writes to all
		// five of them.
		updateBasedOnRuntime();
		return v;
	}

	private void updateBasedOnRuntime() {
		// Example with defaults: 48 × 10 = 480 frames, then 480 / 24 = 20 s of screen time.
		frames = runtime_fps * runtime;
		screen_time = frames / screen_time_fps;

		updateDisplay();
	}

	private void updateBasedOnScreenTime() {
		// Example: 24 fps × 20 s = 480 frames, then 480 / 48 = 10 s of runtime.
		frames = screen_time_fps * screen_time;
		runtime = frames / runtime_fps;

		updateDisplay();
	}

	private void updateDisplay() {
		frames_field.setText(frames + " frames");
		runtime_fps_field.setText(Float.toString(runtime_fps));
		runtime_field.setText(displayTime(runtime));
		screen_time_fps_field.setText(Float.toString(screen_time_fps));
		screen_time_field.setText(displayTime(screen_time));
	}

	private String displayTime(double value) {
		// The int cast applies before the division. Example: 3725.5 gives hrs 3725/3600 = 1, min
		// (int)125.5/60 = 2, seconds 3725.5 % 60 = 5.5, so the result is "01:02:05.5".
		int hrs = (int) value / 3600;
		int min = (int) (value % 3600) / 60;
		return String.format("%02d", hrs) + ":"
				+ String.format("%02d", min) + ":"
				+ df.format((value % 60));
	}

	@Override
	public void onClick(View v) {
		// Frame-rate fields open FrameRateKeypad and time fields open SecondsKeypad. The title
		// extra is the only difference between the two launches of each keypad.
		switch (v.getId()) {
		case R.id.runtime_fps:
			keypadType = 0;
			Intent frameRateKeypad = new Intent(getActivity(), FrameRateKeypad.class);
			frameRateKeypad.putExtra("keypad_title", "Runtime FPS");
			startActivityForResult(frameRateKeypad, GET_CODE);
			break;
		case R.id.runtime:
			keypadType = 1;
			Intent secondsKeypadRuntime = new Intent(getActivity(), SecondsKeypad.class);
			secondsKeypadRuntime.putExtra("keypad_title", "Runtime");
			startActivityForResult(secondsKeypadRuntime, GET_CODE);
			break;
		case R.id.screentime_fps:
			keypadType = 2;
			Intent frameRateKeypadScreenTime = new Intent(getActivity(), FrameRateKeypad.class);
			frameRateKeypadScreenTime.putExtra("keypad_title", "Screen Time FPS");
			startActivityForResult(frameRateKeypadScreenTime, GET_CODE);
			break;
		case R.id.screentime:
			keypadType = 3;
			Intent secondsKeypadScreenTime = new Intent(getActivity(), SecondsKeypad.class);
			secondsKeypadScreenTime.putExtra("keypad_title", "Screen Time");
			startActivityForResult(secondsKeypadScreenTime, GET_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled keypads or results without data leave every value unchanged. The value is
		// parsed from the action string as a double and then narrowed to float.
		if (GET_CODE == requestCode && resultCode == Activity.RESULT_OK && data != null) {
			// Types 0 and 1 change the runtime side, so screen time is recomputed. Types 2 and 3
			// below recompute runtime instead.
			if (keypadType == 0) {
				runtime_fps = (float) Double.parseDouble(data.getAction());
				updateBasedOnRuntime();
			}
			if (keypadType == 1) {
				runtime = (float) Double.parseDouble(data.getAction());
				updateBasedOnRuntime();
			}
			if (keypadType == 2) {
				screen_time_fps = (float) Double.parseDouble(data.getAction());
				updateBasedOnScreenTime();
			}
			if (keypadType == 3) {
				screen_time = (float) Double.parseDouble(data.getAction());
				updateBasedOnScreenTime();
			}

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after any keypad result has been applied, recomputing screen time from the runtime
		// side and redrawing the fields.
		updateBasedOnRuntime();
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(),
				"ScreenTimeCalc_Fragment", "ScreenTimeCalc_Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Screen time is not stored; it is rebuilt from these three values the next time the view
		// is created.
		settings.edit().putFloat("runtime_fps", runtime_fps).apply();
		settings.edit().putFloat("runtime", runtime).apply();
		settings.edit().putFloat("screen_time_fps", screen_time_fps).apply();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"PocketAC", 0);
		// Picks the About icon variant that matches the theme flag in the shared "PocketAC"
		// preferences.
		boolean isLight = settings.getBoolean("isLight", false);

		// Item id 0 is the value that the case 0 branch of onOptionsItemSelected matches.
		MenuItem timecode_item = menu
				.add(0, 0, 0, "About")
				.setIcon(
						isLight ? R.drawable.ic_action_about_light
								: R.drawable.ic_action_about_dark);
		// 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
		timecode_item.setShowAsAction(1);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Undoes the Up-arrow setup from onCreateView so the drawer indicator returns.
		case android.R.id.home:
			// Re-enable the drawer toggle bar
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
					.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			// Pops only when more than one entry exists, so the bottom back-stack entry is never
			// removed here.
			if (getFragmentManager().getBackStackEntryCount() > 1) {
				getFragmentManager().popBackStack();
			}
			return true;
		case 0:
			// Shows help text; the OK button only dismisses the dialog.
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setTitle(getString(R.string.screentime_title));
			build.setMessage(getString(R.string.about_screen_time_calc));
			build.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
			build.show();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
