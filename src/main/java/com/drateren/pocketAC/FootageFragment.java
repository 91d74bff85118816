/*
 * Calculates how film footage, frame count and running time relate at a chosen frame rate and film
 * format. Footage is always held in feet, and is converted to meters only for display and input
 * when the units preference is "2". Tapping a field sets keypadType and opens a keypad or the
 * format list. onActivityResult parses the returned action string, stores the value and calls the
 * matching updateBasedOn method, which recomputes the other quantities from frames = footage ×
 * framesPerFoot and seconds = frames / fps before updateDisplay redraws them. Frame rate, footage
 * and format index are read from the "FootageCalc" preferences in onCreate and written back in
 * onDestroy.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FootageFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onResume from the "units" preference, true for "1" and false for "2"; it chooses feet
     * or meters both for display and for how footage input is parsed.
     */
    private Boolean feet = true;
    private float footage = 400;
    private TextView footage_field;
    private TextView frames_field;
    private TextView time_field;
    private TextView format_field;
    private TextView fps_field;
    private TextView frames_per_foot_field;
    private float fps = 24f;
    private float frames;
    private float seconds = 60;
    /**
     * Taken from format[formatpos] in updateFramesPerFoot; every update method uses it, so it must
     * be refreshed first when the format changes.
     */
    private float framesPerFoot = 16;
    private DecimalFormat df;


    static public FootageFragment newInstance() {

        FootageFragment fragment = new FootageFragment();
        return fragment;
    }

    /**
     * Frames per foot for each format, indexed by formatpos in the same order as the names in
     * format_array, so the two arrays must stay the same length and order.
     */
    private final float format[] = {
            80f,       // 0 - 8mm
            72f,       // 1 - super 8mm
            40f,       // 2 - 16mm
            32f,      // 3 - 35mm 2-perf
            21.333f,     // 4 - 35mm 3-perf
            16f,      // 5 - 35mm 4-perf
            12.8f       // 6 - 70mm
    };
    /**
     * Public and static, so it is shared across instances and can be changed outside this
     * fragment; the format result handler reads it rather than anything in the returned Intent.
     */
    static public int formatpos = 0;

    private final String format_array[] = {
            "8mm",
            "Super 8mm",
            "16mm",
            "35mm 2-perf",
            "35mm 3-perf",
            "35mm 4-perf",
            "65mm/70mm"
    };

    /**
     * Records which field opened the pending keypad (0 fps, 1 footage, 2 runtime, 3 frames, 4
     * format) so onActivityResult knows how to read the reply; it is saved in the instance state
     * so a recreated fragment still routes the result correctly.
     */
    private int keypadType = 0;
    private final int GET_CODE = 0;

    private SharedPreferences settings;

    /**
     * Retrieving general settings, setting up DecimalFormat
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            keypadType = savedInstanceState.getInt("keypadType", 0);
        }
        // Fixing '.' as the decimal separator keeps the output the same in every locale; the
        // pattern "00.0" pads to two integer digits with one decimal, so 7 shows as "07.0".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        df = new DecimalFormat("00.0", otherSymbols);

        // The defaults here (24 fps, 400 ft, format 0) apply until onDestroy has saved values.
        settings = getActivity().getSharedPreferences("FootageCalc", 0);
        fps = settings.getFloat("fps", 24f);
        footage = settings.getFloat("footage", 400f);
        formatpos = settings.getInt("formatpos", 0);

    }

    /**
     * Inflating views and retrieving display fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.footage3, container, false);

        // On phones the drawer icon is replaced by an Up arrow and the title is set; pressing home
        // in onOptionsItemSelected puts the drawer icon back.
        SharedPreferences isTablet1 = getActivity().getSharedPreferences("PocketAC", 0);
        boolean myBoolean = isTablet1.getBoolean("isTablet", false);
        if (!myBoolean) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = "Footage";
                actionBar.setTitle("Footage");
            }
        }

        fps_field = (TextView) rootView.findViewById(R.id.fps);
        footage_field = (TextView) rootView.findViewById(R.id.footage);
        time_field = (TextView) rootView.findViewById(R.id.time);
        frames_field = (TextView) rootView.findViewById(R.id.frames);
        format_field = (TextView) rootView.findViewById(R.id.format);
        frames_per_foot_field = (TextView) rootView.findViewById(R.id.frames_per_foot);

        fps_field.setOnClickListener(this);
        footage_field.setOnClickListener(this);
        time_field.setOnClickListener(this);
        frames_field.setOnClickListener(this);
        format_field.setOnClickListener(this);

        // The fields must be looked up first because both calls write into them, and framesPerFoot
        // must be set before the footage-based recalculation uses it.
        updateFramesPerFoot();
        updateBasedOnFootage();


        return rootView;


    }

    private void updateFramesPerFoot() {
        framesPerFoot = format[formatpos];
        double num;
        if (feet) {
            frames_per_foot_field.setText(framesPerFoot + " frames per foot");
        } else {
            // 1/framesPerFoot is the length of one frame in feet; it is passed through
            // PocketAC.convertFeetToMM, and 1000 divided by the result gives frames per meter.
            num = 1000.0 / PocketAC.convertFeetToMM(1 / framesPerFoot);
            frames_per_foot_field.setText(df.format(num) + " frames per meter");


        }
        format_field.setText("" + format_array[formatpos]);
        format_field.postInvalidate();
    }

    private void updateBasedOnFootage() {
        // Footage is held fixed: 400 ft at 16 frames per foot and 24 fps gives 6400 frames and
        // about 266.7 seconds.
        seconds = (footage * framesPerFoot) / fps;
        frames = footage * framesPerFoot;
        updateDisplay();
    }

    private void updateBasedOnFPS() {
        // A new frame rate keeps both footage and frame count, so only the runtime changes.
        seconds = (footage * framesPerFoot) / fps;
        frames = footage * framesPerFoot;
        updateDisplay();
    }

    private void updateBasedOnSeconds() {
        // Runtime is held fixed: 60 s at 24 fps with 16 frames per foot gives 90 ft and 1440
        // frames.
        footage = (seconds * fps) / framesPerFoot;
        frames = footage * framesPerFoot;
        updateDisplay();
    }

    private void updateBasedOnFrames() {
        // Frame count is held fixed: 1440 frames at 16 per foot and 24 fps gives 90 ft and 60 s.
        footage = frames / framesPerFoot;
        seconds = (footage * framesPerFoot) / fps;
        updateDisplay();
    }

    private void updateDisplay() {
        double num;
        fps_field.setText(Float.toString(fps));
        if (feet) {
            footage_field.setText(df.format(footage) + " ft");
        } else {
            // footage itself stays in feet; only the displayed text is converted, through
            // PocketAC.convertFeetToMM and a division by 1000.
            num = PocketAC.convertFeetToMM(footage) / 1000.0;
            footage_field.setText(df.format(num) + " m");
        }

        frames_field.setText(df.format(frames));
        time_field.setText(displayTime(seconds));
    }

    private String displayTime(double displaySeconds) {
        int hours, minutes;

        // The cast applies to displaySeconds before the division, so the fraction is dropped
        // first; 266.67 s gives 0 hours, 4 minutes and "26.7", shown as 00:04:26.7.
        hours = (int) displaySeconds / 3600;
        minutes = (int) (displaySeconds % 3600) / 60;

        return String.format("%02d", hours) + ":" +
                String.format("%02d", minutes) + ":" +
                df.format(displaySeconds % 60);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fps:
                keypadType = 0;
                // Every launch uses the same request code, so replies are told apart only by
                // keypadType.
                startActivityForResult(new Intent(getActivity(), FrameRateKeypad.class), GET_CODE);
                break;

            case R.id.footage:
                keypadType = 1;
                // Feet mode uses the feet-and-inches keypad, whose reply is split apart in
                // onActivityResult; meter mode uses a plain numeric keypad.
                if (feet) {
                    Intent feetKeypad = new Intent(getActivity(), FocusFeetKeypad.class);
                    feetKeypad.putExtra("keypad_title", "Footage");
                    startActivityForResult(feetKeypad, GET_CODE);
                } else {
                    Intent meterKeypad = new Intent(getActivity(), FocusKeypad.class);
                    meterKeypad.putExtra("keypad_title", "Footage");
                    startActivityForResult(meterKeypad, GET_CODE);
                }
                break;

            case R.id.time:
                keypadType = 2;
                Intent locationKeypad = new Intent(getActivity(), SecondsKeypad.class);
                locationKeypad.putExtra("keypad_title", "Runtime");
                startActivityForResult(locationKeypad, GET_CODE);
                break;

            case R.id.frames:
                keypadType = 3;
                Intent temperatureKeypad = new Intent(getActivity(), FocusKeypad.class);
                temperatureKeypad.putExtra("keypad_title", "Frames");
                startActivityForResult(temperatureKeypad, GET_CODE);
                break;

            case R.id.format:
                keypadType = 4;
                startActivityForResult(new Intent(getActivity(), FilmFormatList.class), GET_CODE);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each keypad returns its value as the Intent action string; a cancelled keypad or null
        // data leaves every value unchanged.
        if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK && data != null) {

            if (keypadType == 0) {
                fps = (float) Double.parseDouble(data.getAction());
                updateBasedOnFPS();
            }

            if (keypadType == 1) {
                double feetval = 0;
                double inchesval = 0;

                if (feet == true) {
                    String string = data.getAction();

                    if (string != null) {
                        // Splitting on runs of spaces, double quotes and apostrophes turns 5' 6"
                        // into 5 and 6, giving 5 + 6/12 = 5.5 ft.
                        String[] parts = string.split("[ \"']+");


                        if (parts.length == 1) {
                            // A lone number counts as inches only when a double quote appears
                            // after its first character, so 6" becomes 0.5 ft, while 6' or 6
                            // becomes 6 ft.
                            if (string.indexOf("\"") > 0) {
                                inchesval = Double.parseDouble(parts[0]);
                            } else {
                                feetval = Double.parseDouble(parts[0]);
                            }
                        }

                        if (parts.length > 1) {
                            feetval = Double.parseDouble(parts[0]);
                            inchesval = Double.parseDouble(parts[1]);
                        }

                        footage = (float) (feetval + inchesval / 12);
                    }
                }

                if(feet == false) {
                    // Meter input is converted back so that footage stays in feet.
                    footage = (float) PocketAC.convertMtoFeet(Double.parseDouble(data.getAction()));

                }
                updateBasedOnFootage();
            }

            if (keypadType == 2) {
                seconds = (float) Double.parseDouble(data.getAction());
                updateBasedOnSeconds();
            }

            if (keypadType == 3) {
                frames = (float) Double.parseDouble(data.getAction());
                updateBasedOnFrames();
            }

            if (keypadType == 4) {
                // framesPerFoot is refreshed from the new format first; footage is kept, so frames
                // and runtime change with the format.
                updateFramesPerFoot();
                updateBasedOnFootage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Any units value other than "1" or "2" leaves feet as it was.
        if (sharedPrefs.getString("units", "1").equals("1")) {
            feet = true;
        } else if (sharedPrefs.getString("units", "1").equals("2")) {
            feet = false;
        }
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FootageCalc_Fragment", "FootageCalc_Fragment");
        // The unit may have changed in settings while the fragment was paused, so both displays
        // are redrawn.
        updateFramesPerFoot();
        updateBasedOnFootage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keypadType", keypadType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are the keys onCreate reads back on the next start.
        settings.edit().putFloat("fps", fps).apply();
        settings.edit().putFloat("footage", footage).apply();
        settings.edit().putInt("formatpos", formatpos).apply();
    }

    // Adding menu icon: info
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        SharedPreferences isLight = getActivity().getSharedPreferences("PocketAC", 0);
        boolean mightBeAnotherBoolean = isLight.getBoolean("isLight", false);
        int icon;

        if (mightBeAnotherBoolean) {
            icon =
                    R.drawable.ic_action_about_light;
        } else {

            icon = R.drawable.ic_action_about_dark;
        }

        // Menu.NONE is 0, so this item's id is the 0 matched in onOptionsItemSelected.
        MenuItem infoItem = menu.add(
                Menu.NONE, Menu.NONE, Menu.NONE, "About").setIcon(icon);

        infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);
    }

    // Home navigation and about dialog
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
                // The stack is popped only when it holds more than one entry, so the last entry
                // stays.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                }
                return true;

            case 0:
                // aboutdialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.footage_title));
                builder.setMessage(getString(R.string.about_footage_calc));
                builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

                builder.show();
                return true;

        }
        return true;
    }
}
