/*
 * Shutter angle calculator screen that keeps frame rate, exposure time (the x of 1/x seconds) and
 * the shutter angle in step through expTime = fps * 360 / angle. The angle itself lives in the
 * static ShutterWheel2.angle. Values come either from dragging the wheel (the touch listener) or
 * from keypad activities that onClick launches and onActivityResult reads back, with keypadType
 * recording which field was asked for. Every update path recomputes the dependent value and then
 * calls updateDisplay, which also recomputes the stop difference against a stored reference. State
 * is loaded from the "Shutter" preferences in onCreate and written back in onDestroy, while
 * onResume re-reads which value stays fixed when fps changes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Fragment for the Shutter Angle Calculator screen.
 */
public class ShutterFragment extends Fragment implements View.OnClickListener
{
    /**
     * Static shutterwheel snap state
     */
    public static Boolean snap = true;
    /**
     * Request code for every keypad launch; onActivityResult ignores results carrying any other
     * code.
     */
    private final int GET_CODE = 0;
    private TextView angleField;
    private TextView expTimeField;
    private TextView fpsField;
    /**
     * The initial values of expTime and fps are replaced by the persisted values in onCreate.
     */
    private double expTime = 48.0;
    private double fps = 24;
    private DecimalFormat df;
    private DecimalFormat df2;
    /**
     * When true, an fps change keeps the angle and recomputes expTime; when false it keeps expTime
     * and recomputes the angle. It also selects whether the stop text names the stored angle or
     * the stored exposure. It is set in onResume.
     */
    private Boolean angleBase = true;
    /**
     * Reference snapshot taken by the "Store Shutter Angle" menu item, used for the stop
     * difference and its caption.
     */
    private double savedExpTime;
    private double savedAngle;
    private double savedFPS;
    private TextView stopDiffField;
    /**
     * Reference to the shutterwheel view
     */
    private View shutterSpinner;
    private double stopDiff = 0;
    /**
     * Which keypad is pending: 0 none, 1 angle, 2 fps, 3 exposure time. It goes into the instance
     * state so that a recreated fragment still knows which field the returned value belongs to.
     */
    private int keypadType = 0;
    //SharePreferences handles settings and saved values
    private SharedPreferences settings;

    public ShutterFragment()
    {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return Returns a new instance of the ShutterFragment.
     */
    public static ShutterFragment newInstance()
    {
        return new ShutterFragment();
    }

    /**
     * Framework calls back when creating the fragment
     *
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keypadType", keypadType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the pending keypad kind saved by onSaveInstanceState; it defaults to 0 (none)
        // on first creation.
        if (savedInstanceState != null)
            keypadType = savedInstanceState.getInt("keypadType", 0);
        setHasOptionsMenu(true);

        //formatting symbols
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Fixed separators make the output always use '.' for decimals, whatever the device
        // locale.
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');

        // "#.0" always shows one decimal and no leading zero, so 0.5 prints as ".5"; df2 shows two
        // decimals.
        df = new DecimalFormat("#.0", otherSymbols);
        df2 = new DecimalFormat("#.00", otherSymbols);

        settings = getActivity().getSharedPreferences("Shutter", 0);
        // Doubles are stored as raw long bits via doubleToLongBits, since SharedPreferences has no
        // double type, and the defaults are given in the same bit form. The angle is a float and
        // is stored directly.
        fps = Double.longBitsToDouble(settings.getLong("fpsL", 0x4038000000000000L));
        expTime = Double.longBitsToDouble(settings.getLong("expTimeL", 0x4048000000000000L));
        ShutterWheel2.angle = settings.getFloat("angle", 180);
        savedFPS = Double.longBitsToDouble(settings.getLong("saved_fpsL", 0x4038000000000000L));
        savedExpTime = Double.longBitsToDouble(settings.getLong("saved_expTimeL", 0x4048000000000000L));
        savedAngle = Double.longBitsToDouble(settings.getLong("saved_angleL", 0x4066800000000000L));

        // The static snap flag is shared with the wheel and is restored here before any view
        // exists.
        snap = settings.getBoolean("snap_check", true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.shutter3, container, false);

        // set up the action bar unless running on a tablet
        SharedPreferences settings = getActivity().getSharedPreferences("PocketAC", 0);
        Boolean isTablet = settings.getBoolean("isTablet", false);

        // The tablet flag is read from the separate "PocketAC" preferences, not from this screen's
        // own store.
        if (!isTablet)
        {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != ab)
            {
                // Replaces the drawer icon with an up arrow; the home case in
                // onOptionsItemSelected turns the drawer indicator back on.
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                ab.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = "Shutter";
                ab.setTitle("Shutter");
            }
        }

        //All TextView and buttons
        angleField = (TextView) view.findViewById(R.id.angle);
        fpsField = (TextView) view.findViewById(R.id.fps);
        expTimeField = (TextView) view.findViewById(R.id.exp_time);
        shutterSpinner = view.findViewById(R.id.shutterwheel);
        stopDiffField = (TextView) view.findViewById(R.id.stop_diff);

        // add OnClickListeners to TextView that launch a keypad
        fpsField.setOnClickListener(this);
        angleField.setOnClickListener(this);
        expTimeField.setOnClickListener(this);

        // Must run after every findViewById above, because updateDisplay writes to all four text
        // views and the wheel.
        updateDisplay();

        shutterSpinner.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Down is ignored; move and up both re-read the angle the wheel holds and
                // recompute the exposure. Returning false lets the wheel's own touch handling
                // still run after this listener.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        angleField.setText(df.format(ShutterWheel2.angle) + "\u00B0");
                        updateBasedOnAngle();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        angleField.setText(df.format(ShutterWheel2.angle) + "\u00B0");
                        updateBasedOnAngle();
                        break;
                }
                return false;
            }
        });

        return view;
    }

    /**Updates displays using angle**/
    private void updateBasedOnAngle()
    {
        // Example: fps 24 and angle 180 give 24 * 360 / 180 = 48, shown as "1/48.0". An angle of 0
        // gives an infinite result, because this is floating-point division.
        expTime = (fps * 360) / ShutterWheel2.angle;
        updateDisplay();
    }

    private void updateBasedOnFPS()
    {
       // Which quantity is held fixed comes from angleBase; for example, fps 48 with a fixed 180°
       // gives an expTime of 96.
       if(angleBase){
           expTime = (fps * 360) / ShutterWheel2.angle;
       }
        else{
           // Example: fps 48 with a fixed expTime of 96 gives 48 * 360 / 96 = 180°.
           ShutterWheel2.angle = (float) ((fps * 360) / expTime);
       }
        updateDisplay();
    }

    /**Updates displays using exposure time and fps**/
    private void updateBasedOnExpTime()
    {
           // Exposure entry always drives the angle. Example: fps 24 and expTime 96 give 90°.
           ShutterWheel2.angle = (float) ((fps * 360) / expTime);
        updateDisplay();
    }

    private void updateStopDifference()
    {
        // log2 of savedExpTime / expTime. Example: a stored 48 against a current 96 gives
        // log2(0.5) = -1 stop, because the exposure is half as long. A positive value means the
        // current exposure is longer.
        stopDiff = (savedExpTime / expTime);
        stopDiff = logOfBase(2, stopDiff);
    }


    /**Updates all displays simultaneously**/
    private void updateDisplay()
    {
        String ref;
        angleField.setText(df.format(ShutterWheel2.angle) + "\u00B0");
        fpsField.setText(df2.format(fps));
        expTimeField.setText("1/" + df.format(expTime));
        // The stop difference must be recomputed before it is formatted below.
        updateStopDifference();
        if (angleBase)
            ref = df.format(savedAngle) + "\u00B0";
        else
            ref = "1/" + df.format(savedExpTime);

        stopDiffField.setText(df2.format(stopDiff) + " stops compared to\n" + ref + " @ " + df.format(savedFPS) + " fps");

        // redraw the shutterwheel
        shutterSpinner.postInvalidate();
    }

    @Override
    public void onClick(View v)
    {
        Intent i;
        switch (v.getId())
        {
            case R.id.angle:
                keypadType = 1;
                i = new Intent(getActivity(), AngleKeyPad.class);
                startActivityForResult(i, GET_CODE);

                break;
            case R.id.fps:
                keypadType = 2;
                i = new Intent(getActivity(), FrameRateKeypad.class);
                startActivityForResult(i, GET_CODE);

                break;
            case R.id.exp_time:
                keypadType = 3;
                i = new Intent(getActivity(), TimeKeypad.class);
                startActivityForResult(i, GET_CODE);

                break;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The keypad returns its number as the intent's action string. parseDouble throws if that
        // string is not numeric.
        if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK && null != intent)
        {
            if (keypadType == 1)
            {
                // Entries above 360 are reduced one turn at a time. Example: 450 becomes 90, while
                // 720 stops at 360 because the loop only runs while the angle is strictly greater.
                // Negative values are left unchanged.
                ShutterWheel2.angle = (float) Double.parseDouble(intent.getAction());
                // wrap angles above a full turn
                while(ShutterWheel2.angle > 360)
                    ShutterWheel2.angle -= 360;
                updateBasedOnAngle();
            }
            if (keypadType == 2)
            {
                fps = Double.parseDouble(intent.getAction());
                updateBasedOnFPS();
            }
            if (keypadType == 3)
            {
                expTime = Double.parseDouble(intent.getAction());
                updateBasedOnExpTime();
            }
            // Clears the pending kind so that a later result without a new click changes nothing.
            keypadType = 0;
        }
    }
    /**
     * Instruments the state of the view
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Option "3" fixes the angle and "4" fixes the exposure time. Any other value leaves
        // angleBase as it was.
        if (sp.getString("shutter_option", "3").equals("3"))
            angleBase = true;
        else if (sp.getString("shutter_option", "4").equals("4"))
            angleBase = false;

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Shutter_Fragment", "Shutter_Fragment");

        // Redraws so that a changed option immediately switches the caption's reference.
        updateDisplay();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each value is written with its own edit and apply, under the same keys that onCreate
        // reads.
        settings.edit().putBoolean("snap_check", snap).apply();
        settings.edit().putLong("fpsL", Double.doubleToLongBits(fps)).apply();
        settings.edit().putLong("expTimeL", Double.doubleToLongBits(expTime)).apply();
        settings.edit().putFloat("angle", ShutterWheel2.angle).apply();
        settings.edit().putLong("saved_fpsL", Double.doubleToLongBits(savedFPS)).apply();
        settings.edit().putLong("saved_expTimeL", Double.doubleToLongBits(savedExpTime)).apply();
        settings.edit().putLong("saved_angleL", Double.doubleToLongBits(savedAngle)).apply();
    }

    private double logOfBase(int base, double num)
    {
        // Change-of-base formula. A num of 0 gives -Infinity and a negative num gives NaN.
        return Math.log(num) / Math.log(base);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        SharedPreferences settings = getActivity().getSharedPreferences("PocketAC", 0);
        Boolean isLight = settings.getBoolean("isLight", false);

        // The item ids 0, 1 and 2 are the cases matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "Store Shutter Angle")
                .setIcon(isLight ? R.drawable.ic_action_save_light : R.drawable.ic_action_save_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 1, 1, "Snap Angles")
                .setIcon(isLight ? R.drawable.ic_action_lock_light : R.drawable.ic_action_lock_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 2, 2, "About")
                .setIcon(isLight ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                // Snapshots the current triple as the new reference, so the stop difference
                // becomes 0 until something changes.
                savedExpTime = expTime;
                savedFPS = fps;
                savedAngle = ShutterWheel2.angle;
                Toast.makeText(getActivity(), "Stored Shutter Angle", Toast.LENGTH_SHORT).show();
                updateDisplay();
                return true;
            case 1:
                // Toggles the static snap flag read by the wheel; onDestroy persists it.
                if (snap == false)
                {
                    snap = true;
                    Toast.makeText(getActivity(), "Snap On", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    snap = false;
                    Toast.makeText(getActivity(), "Snap Off", Toast.LENGTH_SHORT).show();
                }

                return true;
            case 2:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.shuttercalc_title));
                builder.setMessage(getString(R.string.about_shutter));

                builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // do nothing
                    }
                });
                builder.show();

                return true;
            // Restores the drawer indicator. The back stack is popped only when it holds more than
            // one entry.
            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ab != null)
                {
                    ab.setDisplayHomeAsUpEnabled(true);
                    ab.setHomeButtonEnabled(true);
                }
                if (getFragmentManager().getBackStackEntryCount() > 1)
                    getFragmentManager().popBackStack();
                return true;
        }
        // Unmatched ids are also reported as handled.
        return true;
    }
}
