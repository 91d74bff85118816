/*
 * Shows the sun's elevation for a chosen date, time and place, along with sunrise, solar noon,
 * sunset, daylight length and a chart of elevation across the day. The chosen moment is one
 * JDateTime, and the chosen place is a row of the static location_array selected by locationPos.
 * generateChart turns that row into latitude, longitude and an hour offset that includes any DST
 * hour, then samples the whole day. calcAngle and updateDisplay then refresh the numbers for the
 * chosen time. Date, time, arrow and chart-touch inputs change julianDate and rerun calcAngle and
 * updateDisplay, with generateChart first when the day changes; the date and row index are saved
 * when the fragment is destroyed.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * onResume rebuilds everything, so changes made to locationPos or to the stored preferences while
 * the fragment was paused show up when it returns.
 */
public class SunAngleFragment extends Fragment implements View.OnClickListener{

    /**
     * Preferences named "SunAngle", used in this class only for locationPos and the date's raw
     * double bits. The saved slots and the DST flags live in the default preferences instead.
     */
    private SharedPreferences settings;
    private TextView date_field, angle_field, time_field, location_field, dst_field, duration_field, sunrise_field, sunset_field, noon_field;
    private SunAngleChart lineChart;
    /**
     * Set to 0 when the date keypad opens and to 1 when the clock keypad opens. Both keypads use
     * GET_CODE, so onActivityResult relies on this value to know which extras to read.
     */
    private static int dataKeypadType;
    /**
     * The selected local date and time. calcAngle shifts it to GMT and back, so it is unchanged
     * after each call.
     */
    private jodd.datetime.JDateTime julianDate;
    /**
     * Hours from GMT for the current row, plus 1 while dst is true. generateChart re-reads it from
     * location_array every time, so the DST hour is never added twice.
     */
    private double timezone;
    private boolean dst;
    private GpsLocator gps;
    /**
     * noon, sunrise and sunset are fractions of a local day (0.5 is 12:00), and sunlightDuration
     * is in minutes. Every calcAngle call overwrites all of them.
     */
    private double latitude, longitude, sunlightDuration, noon, sunrise, sunset;
    /**
     * Index of the row in use, with 82 as the fallback. Because it is public static, it outlives
     * the fragment and can be set from outside.
     */
    static public int locationPos = 5;
    /**
     * Each row holds a name, latitude, longitude and GMT offset, all as strings. Rows 0 to 5 are
     * rewritten at run time: row 0 from GPS and rows 1 to 5 from the saved slots.
     */
    public static String [][] location_array;
    private DecimalFormat df2;
    private double angle;
    /**
     * autoDst wins; manualDst only matters when autoDst is false. updateLocationListAndPrefs loads
     * both.
     */
    private boolean manualDst = false;
    private boolean autoDst = true;
    /**
     * onRequestPermissionsResult matches this as the literal 123.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private final int GET_CODE= 0;


    /**
     * Takes no arguments; all state is loaded from preferences in onCreate.
     */
    public static SunAngleFragment newInstance(){
        SunAngleFragment sunFragment =new SunAngleFragment();
        return  sunFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu gets called to add the Save Location and About items.
        setHasOptionsMenu(true);

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');

        // Always three decimals with '.' whatever the device locale: 40 becomes "40.000", and 0.5
        // becomes ".500" because the pattern requires no leading digit.
        df2 = new DecimalFormat("#.000",dfs);
        // These starting values are replaced by generateChart, which onResume runs before anything
        // is shown.
        latitude = 40;
        longitude = -105;
        timezone = -6;
        dst = false;

        settings = getActivity().getSharedPreferences("SunAngle", 0);

        locationPos =settings.getInt("locationPos", 82);

        long defaultAsLong = 4702529262547107840L;

        // The date is stored as the bit pattern of its Julian date double, because
        // SharedPreferences has no double type. onDestroy writes it with doubleToLongBits, so the
        // value comes back exactly.
        jodd.datetime.JulianDateStamp jdZero = new jodd.datetime.JulianDateStamp(Double.longBitsToDouble(settings.getLong("julianDateL", defaultAsLong)));

        julianDate = new jodd.datetime.JDateTime(jdZero);

        //generate the location array by parsing the string array in the resources File
        location_array = new String[getResources().getStringArray(R.array.location_array).length][4];
        // Fills every row from the resource strings, so it must run after the array is sized on
        // the line above.
        parseArray(getResources().getStringArray(R.array.location_array));
        // From Android 6.0, GpsLocator is built here only when coarse location is already granted.
        // Otherwise onRequestPermissionsResult builds it once the user agrees, and until then gps
        // stays null, so checkGPS marks row 0 as denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }else {
                gps = new GpsLocator(getActivity());
            }
        } else {
            // Older versions grant the permission at install time, so the locator is built
            // directly.
            gps = new GpsLocator(getActivity());
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.solar3, container, false);

        // This local variable hides the field and reads the "PocketAC" preferences, which hold the
        // isTablet flag.
        SharedPreferences settings = getActivity().getSharedPreferences("PocketAC", 0);

        // On phones, the drawer toggle is replaced by an up arrow and the title is set; the home
        // case in onOptionsItemSelected turns the drawer indicator back on.
        if (!settings.getBoolean("isTablet", false)){
            android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);

                actionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = "Solar Elevation";
                actionBar.setTitle("Solar Elevation");
            }
        }

        TextView left_arrow = (TextView)rootView.findViewById(R.id.left_arrow);
        TextView right_arrow = (TextView)rootView.findViewById(R.id.right_arrow);

        lineChart = (SunAngleChart)rootView.findViewById(R.id.line_chart);
        date_field = (TextView)rootView.findViewById(R.id.date);
        angle_field = (TextView)rootView.findViewById(R.id.angle);
        time_field = (TextView)rootView.findViewById(R.id.time);
        location_field = (TextView)rootView.findViewById(R.id.location);
        dst_field = (TextView)rootView.findViewById(R.id.dst);
        duration_field =(TextView)rootView.findViewById(R.id.duration);
        sunrise_field = (TextView)rootView.findViewById(R.id.sunrise);
        sunset_field = (TextView)rootView.findViewById(R.id.sunset);
        noon_field = (TextView)rootView.findViewById(R.id.noon);

        date_field.setOnClickListener(this);
        location_field.setOnClickListener(this);
        time_field.setOnClickListener(this);
        left_arrow.setOnClickListener(this);

        right_arrow.setOnClickListener(this);

        // Every move and lift reads the chart's slider position and updates the time. Returning
        // false lets the chart's own touch handling run as well.
        lineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        updateOnTouch(lineChart.getPosition());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateOnTouch(lineChart.getPosition());

                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SunAngle_Fragment", "SunAngle_Fragment");


        // Order matters. Preferences and the GPS row are loaded before generateChart parses the
        // row and applies the DST flags. generateChart leaves angle and the sun times from its
        // last sample, so calcAngle on julianDate must run before updateDisplay.
        updateLocationListAndPrefs();
        generateChart();
        calcAngle(julianDate);
        updateDisplay();
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops location updates while the fragment is not visible.
        if (gps != null)
            gps.stopUsingGPS();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gps != null)
            gps.stopUsingGPS();
        // Saves the date and the row so that onCreate can restore them.
        settings.edit().putLong("julianDateL", Double.doubleToLongBits(julianDate.getJulianDateDouble())).apply();
        settings.edit().putInt("locationPos", locationPos).apply();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date: {
                // Records which keypad is open so that onActivityResult reads the matching extras.
                dataKeypadType = 0;
                Intent intent = new Intent(getActivity(), DateKeypad.class); //Creates explicit intent to bring up the DateKeypad activity
                intent.putExtra("month", julianDate.getMonth());
                intent.putExtra("day", julianDate.getDay()); //passes the data already entered by the user or default val
                intent.putExtra("year", julianDate.getYear());
                startActivityForResult(intent, GET_CODE);
            }break;
            case R.id.time: {
                dataKeypadType = 1;
                Intent intent = new Intent(getActivity(), ClockKeypad.class); //Creates explicit intent to bring up the ClockKeypad activity
                intent.putExtra("hour", julianDate.getHour()); //passes the data already entered by the user or default val
                intent.putExtra("minute", julianDate.getMinute());
                startActivityForResult(intent, GET_CODE);
            }break;
            case R.id.left_arrow:
                // Changing the day can change DST and the whole curve, so the chart is rebuilt
                // before the angle is recalculated.
                julianDate.addDay(-1);
                generateChart();
                calcAngle(julianDate);
                updateDisplay();

                break;
            case R.id.right_arrow:
                julianDate.addDay(1);
                generateChart();
                calcAngle(julianDate);
                updateDisplay();

                break;
            case R.id.location:
                // Started without asking for a result; any change it makes is picked up by
                // onResume.
                Intent intent3 = new Intent(getActivity(), LocationList.class);
                startActivity(intent3);
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new date rebuilds the chart. A new time keeps the same day, so only the angle, the
        // numbers and the ball move. Missing extras fall back to 1/1/2015 or 9:00.
        if (requestCode == GET_CODE){ //Checks for receive code of this activity
            if (resultCode == Activity.RESULT_OK){ //Checks is result was good
                if (data != null){
                    if( dataKeypadType == 0) {
                        int month = data.getIntExtra("month", 1);
                        int day = data.getIntExtra("day", 1); //Updates parameters with data received
                        int year = data.getIntExtra("year", 2015);

                        julianDate.setDate(year, month, day);
                        generateChart();
                        calcAngle(julianDate);
                        updateDisplay();
                    }
                    if( dataKeypadType == 1) {
                        int hour = data.getIntExtra("hour", 9);
                        // Reads the minute from the "min" extra.
                        int min = data.getIntExtra("min", 0);

                        julianDate.setHour(hour);
                        julianDate.setMinute(min);

                        calcAngle(julianDate);
                        updateDisplay();

                        // Moves the ball to the new time without rebuilding the chart data.
                        lineChart.setBallPosition(julianDate.getHour(), julianDate.getMinute());
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SharedPreferences settings = getActivity().getSharedPreferences("PocketAC", 0);

        // Item ids 0 and 1 are the cases in onOptionsItemSelected; the isLight preference picks
        // which icon set is used.
        MenuItem item = menu.add(0, 0, 0, "Save Location");
        {
            if (settings.getBoolean("isLight", false))
                item.setIcon(R.drawable.ic_action_save_light);
            else
                item.setIcon(R.drawable.ic_action_save_dark);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        item = menu.add(0, 1, 1, "About");
        {
            if (settings.getBoolean("isLight", false))
                item.setIcon(R.drawable.ic_action_about_light);
            else
                item.setIcon(R.drawable.ic_action_about_dark);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index_m = item.getItemId();
        switch (index_m) {
            case 0:
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View inputDialog = inflater.inflate(R.layout.save_location, null);
                AlertDialog.Builder inBuilder = new AlertDialog.Builder(getActivity());
                inBuilder.setView(inputDialog);

                // Spinner positions 0 to 4 map to preference key suffixes 1 to 5, which are also
                // location_array rows 1 to 5.
                String[] slotList= {"Custom Slot 1", "Custom Slot 2","Custom Slot 3","Custom Slot 4","Custom Slot 5"};

                Spinner slot = (Spinner) inputDialog.findViewById(R.id.slot_spinner);
                slot.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, slotList));

                final EditText locationName = (EditText) inputDialog.findViewById(R.id.location_name);


                final Spinner slot_get = slot;

                inBuilder.setCancelable(true)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // A blank name becomes "Custom Location N" for slot N; for
                                // example, slot 3 gives "Custom Location 3", the same default
                                // updateLocationListAndPrefs uses.
                                if (locationName.getText().toString().equals("")) {

                                    locationName.setText("Custom Location " + (slot_get.getSelectedItemPosition() + 1), TextView.BufferType.EDITABLE);

                                }
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

                                SharedPreferences.Editor editor;

                                editor = settings.edit();
                                int slot_pos = slot_get.getSelectedItemPosition() + 1;

                                editor.putString("customLocationName" + slot_pos, locationName.getText().toString());
                                // Saves the coordinates currently in use, taken from the latitude
                                // and longitude fields.
                                editor.putString("customLatitude" + slot_pos, Double.toString(latitude));
                                editor.putString("customLongitude" + slot_pos, Double.toString(longitude));

                                // The stored offset leaves out the DST hour. For example, an
                                // offset of -6 with dst true is saved as -7, so loading the slot
                                // and adding DST again gives -6.
                                double tmp_timezone = timezone;
                                if (dst) tmp_timezone = timezone - 1;
                                editor.putString("customTimezone" + slot_pos, Double.toString(tmp_timezone));
                                editor.apply();
                                Toast toast = Toast.makeText(getActivity(), "Saved Location", Toast.LENGTH_SHORT);
                                toast.show();
                                // Rereads the slots so the new row is in location_array straight
                                // away; the chart is not rebuilt here.
                                updateLocationListAndPrefs();
                            }


                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();

                            }
                        });
                AlertDialog a = inBuilder.create();
                a.show();

                break;
            case 1:

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        getActivity());

                builder.setTitle(getString(R.string.solar_title));
                builder.setMessage(getString(R.string.about_solar_elevation_calc));
                builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close dialog
                    }
                });

                builder.show();
                return true;

            // Turns the drawer indicator back on and goes back only when the back stack holds more
            // than one entry.
            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
                if (this.getFragmentManager().getBackStackEntryCount() > 1)
                    this.getFragmentManager().popBackStack();
                break;
        }
        // Returns true for every item id, including ones not handled above.
        return true;
    }


    /**
     * The slider position counts quarter hours. For example, 37 gives 9.25, which is 9:15, so
     * minutes are always 0, 15, 30 or 45, matching the chart's 15-minute samples.
     */
    private void updateOnTouch(int chartSliderPos){
        double time = ((double)chartSliderPos)/4;
        int hour = (int)time;
        int min = (int)((time - (double)hour)*60);
        julianDate.setHour(hour);
        julianDate.setMinute(min);

        calcAngle(julianDate);
        updateDisplay();

    }



    /**
     * Loads the current row into latitude, longitude and timezone, shows the location label and
     * DST state, and fills the chart. Because it calls calcAngle once per sample, it leaves angle
     * and the sun times at the last sample's values.
     */
    private void generateChart(){

        // If any parse fails, or locationPos is outside the array, control goes to the fallback
        // below.
        try {
            latitude = Double.parseDouble(location_array[locationPos][1]);
            longitude = Double.parseDouble(location_array[locationPos][2]);
            timezone = Double.parseDouble(location_array[locationPos][3]);
        }
        catch(Exception E) {
            // Logs an analytics event that includes the failing row, then resets to row 82 and
            // fixed coordinates. The label below is still read from row 82.
            E.printStackTrace();
            Log.e("Exceptions", "exceptions"+E);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "1301");
            bundle.putString("item_name", "sunParseDoubleCrash");
            bundle.putString("content_type", "location");
            bundle.putString("location_position",Integer.toString(locationPos));
            analytics.logEvent("select_content", bundle);

            locationPos = 82;
            latitude = 34.05;
            longitude = -118.23;
                    timezone = -8;
        }

        // Negative offsets already carry their '-', so '+' is added only for zero or positive
        // values: -6.0 shows as "GMT-6.0" and 5.5 as "GMT+5.5".
        if (timezone >= 0)
            location_field.setText(location_array[locationPos][0]+ "\n" + df2.format(latitude)+"\u00B0, "
                    + df2.format(longitude)+ "\u00B0 GMT+"+timezone);
        else
            location_field.setText(location_array[locationPos][0]+ "\n" + df2.format(latitude)+"\u00B0, "
                    + df2.format(longitude)+ "\u00B0 GMT"+timezone);


        location_field.postInvalidate();

        // The DST decision uses the device's default time zone on the selected date, not the
        // location's own zone, and adds one hour to timezone.
        dst_field.setText("DST Off");
        dst = false;
        if(autoDst) {
            if (TimeZone.getDefault().inDaylightTime(julianDate.convertToDate())) {
                timezone = timezone + 1;
                dst = true;
                dst_field.setText("DST On");
            }
        } else if (manualDst) {
            timezone = timezone + 1;
            dst = true;
            dst_field.setText("DST On");
        }


        // Works on a clone so the selected time stays put, and starts the samples from midnight.
        jodd.datetime.JDateTime chartDate = julianDate.clone();
        float chart[] = new float[96];
        chartDate.setHour(0);
        chartDate.setMinute(0);

        // one sample every 15 minutes over the day, sample i at the time setBallPosition gives i
        for(int i = 0; i<96; i++){
            // Elevation lies between -90 and 90, so adding 90 keeps every chart value between 0
            // and 180.
            calcAngle(chartDate);
            chart[i] = (float)angle+90f;
            chartDate.addMinute(15);
        }


        lineChart.setChartData(chart);


        // Places the ball at the selected time.
        lineChart.setBallPosition(julianDate.getHour(), julianDate.getMinute());


    }

    /**
     * Fills angle, noon, sunrise, sunset and sunlightDuration for the given local time, using the
     * timezone field. The parameter hides the field and is shifted and then restored.
     */
    private void calcAngle(jodd.datetime.JDateTime julianDate) {
        // Converts local time to GMT. For example, timezone -5 (that is, -6 plus DST) adds 300
        // minutes, so 12:00 becomes 17:00. The int cast drops any fraction of a minute.
        julianDate.addMinute((int) (- 60 * timezone));
        double jd = julianDate.getJulianDateDouble();

        double n = (jd - 2451545.0) / 36525.0;
        double L0 = (280.46646 + n * (36000.76983 + 0.0003032 * n)) % 360;
        double M = 357.52911 + n * (35999.05029 - 0.0001537 * n);
        double e = 0.016708634 - n * (0.000042037 + 0.0000001267 * n);
        double sunEqOfCtr = Math.sin(Math.toRadians(M)) * (1.914602 - n * (0.004817 + 0.000014 * n)) + Math.sin(Math.toRadians(2 * M)) * (0.019993 - 0.000101 * n) + Math.sin(Math.toRadians(3 * M)) * 0.000289;
        double sunTrueLong = L0 + sunEqOfCtr;
        double omega = 125.04 - 1934.136 * n;
        double lambda = sunTrueLong - 0.00569 - 0.00478 * Math.sin(Math.toRadians(omega));
        double epsilon0 = 23.0 + (26.0 + (21.448 - n * (46.815 + n * (0.00059 - n * 0.001813))) / 60) / 60;
        double epsilon = epsilon0 + 0.00256 * Math.cos(Math.toRadians(omega));
        double solarDec = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(epsilon)) * Math.sin(Math.toRadians(lambda))));
        double y =  Math.tan(Math.toRadians(epsilon / 2)) * Math.tan(Math.toRadians(epsilon / 2));
        double eqOfTime = 4* (Math.toDegrees(y*Math.sin(2* Math.toRadians(L0)) - 2* e * Math.sin(Math.toRadians(M)) + 4* e * y * Math.sin(Math.toRadians(M)) * Math.cos(2* Math.toRadians(L0)) - 0.5 * y * y * Math.sin(4* Math.toRadians(L0)) - 1.25 * e * e * Math.sin(2* Math.toRadians(M))));


        // Hour angle in degrees between solar noon and the moment the sun's zenith angle is 90.833
        // degrees.
        double hourAngleSunrise = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(solarDec))) - Math.tan(Math.toRadians(latitude)) * Math.tan(Math.toRadians(solarDec))));
        // For longitude -105, timezone -6 and eqOfTime 0: (720 + 420 - 360) / 1440 = 780/1440,
        // about 0.5417, which is 13:00.
        noon = (720.0 - longitude* 4.0 - eqOfTime + (timezone * 60.0))/1440 ;
        // Each degree of hour angle is 4 minutes. For example, 90 degrees is 360 minutes, or 0.25
        // day, so sunrise and sunset fall at noon minus and plus 0.25.
        sunrise = noon - ((hourAngleSunrise*4)/1440);

        sunset = noon + ((hourAngleSunrise*4)/1440);
        // 8 is 2 × 4 minutes per degree, covering both sides of noon: 90 degrees gives 720
        // minutes.
        sunlightDuration = hourAngleSunrise * 8.0;


        // Shifts the date back, so the caller's JDateTime leaves with the local time it came in
        // with.
        julianDate.addMinute((int) (60 * timezone));
        double time = ((double) julianDate.getHour() + (double) julianDate.getMinute() / 60.0) / 24.0;
        // Gives true solar time in minutes. For 12:00 local, eqOfTime 0, longitude -105 and
        // timezone -6: 720 - 420 + 360 = 660, so the hour angle is 660/4 - 180 = -15. Java's %
        // keeps the sign, so a tst of -100 takes the first branch and gives -25 + 180 = 155.
        double tst = (time * 1440 + eqOfTime + 4* longitude - 60 * timezone) % 1440;
        double hourAngle;
        if (tst / 4 < 0)
            hourAngle = tst / 4 + 180;
        else
            hourAngle = tst / 4 - 180;

        // Elevation is 90 minus the zenith angle; acos lies between 0 and 180, so the result lies
        // between -90 and 90.
        angle = 90 - (Math.toDegrees(Math.acos((Math.sin(Math.toRadians(latitude)) * Math.sin(Math.toRadians(solarDec)) + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(solarDec)) * Math.cos(Math.toRadians(hourAngle))))));

    }


    /**
     * Shows whatever the last calcAngle produced, so calcAngle(julianDate) must run first.
     */
    private void updateDisplay() {

        angle_field.setText(df2.format(angle)+"\u00B0");

        displayDate();

        time_field.setText(displayTime());

        duration_field.setText(displayDuration(sunlightDuration));
        noon_field.setText(displayJulian(noon));
        sunrise_field.setText(displayJulian(sunrise));
        sunset_field.setText(displayJulian(sunset));


    }
    private String displayTime(){
        return String.format("%02d", julianDate.getHour())+":"+String.format("%02d", julianDate.getMinute());
    }
    private void displayDate(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The option is stored as a string. Codes 20 to 27 map in pairs to four patterns; any
        // other code leaves the text as it was.
        int dateOption = Integer.parseInt(sharedPreferences.getString("date_option", "21"));

        switch (dateOption) {
            case 21: {
                date_field.setText(julianDate.toString("MMS DD, YYYY"));
                break;
            }
            case 25: {
                date_field.setText(julianDate.toString("MMS DD, YYYY"));
                break;
            }
            case 20: {
                date_field.setText(julianDate.toString("DD MMS YYYY"));
                break;
            }
            case 24: {
                date_field.setText(julianDate.toString("DD MMS YYYY"));
                break;
            }
            case 22: {
                date_field.setText(julianDate.toString("YYYY MMS DD"));
                break;
            }
            case 26: {
                date_field.setText(julianDate.toString("YYYY MMS DD"));
                break;
            }
            case 23: {
                date_field.setText(julianDate.toString("YYYY DD MMS"));
                break;
            }
            case 27: {
                date_field.setText(julianDate.toString("YYYY DD MMS"));
                break;
            }
        }
    }

    private String displayJulian(double jd1){
        String outString;
        // Julian days begin at noon, so the day fraction read from 0 lands 12 hours late and the
        // added 12 hours turns it into clock time. For example, 0.5417 becomes 01:00, and adding
        // 12 hours gives 13:00.
        jodd.datetime.JDateTime julianDate = new jodd.datetime.JDateTime(new jodd.datetime.JulianDateStamp(jd1));
        julianDate.addHour(12);
        outString = julianDate.toString("hh:mm");


        return outString;
    }
    private String displayDuration(double minutes){
        // Both parts are truncated: 725.9 minutes gives "12 hours 5 min".
        return (int)(minutes/60)+" hours "+ (int)(minutes%60)+" min";

    }

    private void updateLocationListAndPrefs(){

        // Row 0 is filled from GPS or marked unavailable; rows 1 to 5 come from the saved slots.
        checkGPS();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        for (int x = 1; x < 6; x++){
            String customNum = Integer.toString(x);
            // A slot that was never saved keeps the name "Custom Location x" at 0, 0 with offset
            // 0.
            location_array[x][0] = settings.getString("customLocationName"+customNum, "Custom Location "+x);
            location_array[x][1] = settings.getString("customLatitude"+customNum, "0.0");
            location_array[x][2] = settings.getString("customLongitude"+customNum, "0.0");
            location_array[x][3] = settings.getString("customTimezone"+customNum, "0.0");
        }

        autoDst = settings.getBoolean("auto_dst", true);
        manualDst = settings.getBoolean("dst", false);

    }

    private void checkGPS(){

        // gps is null when the location permission has not been granted.
        if(gps != null) {
            if (gps.canGetLocation()) {
                location_array[0][1] = Double.toString(gps.getLatitude());
                location_array[0][2] = Double.toString(gps.getLongitude());
                TimeZone tz = TimeZone.getDefault();
                location_array[0][0] = "Current Location";
                // getRawOffset leaves out DST, which generateChart adds separately. A +5:30 zone
                // gives 5.5.
                location_array[0][3] = Double.toString(tz.getRawOffset() / (1000 * 60 * 60.0));

            } else {
                location_array[0][0] = "Current Location- GPS DISABLED";
                location_array[0][1] = "0";
                location_array[0][2] = "0";
                location_array[0][3] = "0";
                // Shows the locator's settings prompt every time updateLocationListAndPrefs runs
                // while location cannot be read.
                gps.showSettingsAlert();
            }
        }
        else {
            location_array[0][0] = "Current Location- GPS Permissions Denied";
            location_array[0][1] = "0";
            location_array[0][2] = "0";
            location_array[0][3] = "0";

        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is REQUEST_CODE_ASK_PERMISSIONS.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                    // Once permission is granted, the locator is built and row 0 is refilled from
                    // it.
                    gps = new GpsLocator(getActivity());
                    updateLocationListAndPrefs();

                }   else {
                    Toast.makeText(getActivity(), "GPS Permissions Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Splits each string on ';' and keeps exactly four tokens: "Name;40.0;-105.0;-7" gives name,
     * latitude, longitude and offset. Extra tokens are ignored. With fewer than four non-empty
     * tokens, nextToken throws NoSuchElementException, because StringTokenizer skips empty tokens.
     */
    private void parseArray(String [] stringArray) {

        for(int j=0; j<stringArray.length;j++) {
            StringTokenizer st = new StringTokenizer(stringArray[j], ";");
            int i=0;
            do
                location_array[j][i]=st.nextToken();
            while(++i<4);
        }
    }



}
