/*
 * Converts a focal length between two camera formats so that both give the same angle of view.
 * Format sizes come from a bundled JSON list that is loaded into parallel lists. Positions below 5
 * instead come from custom entries in the default shared preferences. startFoV resolves both
 * formats into the shared width, height and squeeze fields, and checkMode then recomputes the
 * angle and the equivalent length from them. Taps open picker or keypad activities, and keypadType
 * records which one was opened so onActivityResult knows how to read the answer. The focal length,
 * second format, mode and app version persist in the "FocalEquil" preferences, while the first
 * format is kept in the default preferences under camera_format.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class FocalEquivFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * One request code is shared by every activity this fragment launches, so keypadType, not this
     * code, tells the results apart.
     */
    private static final int GET_CODE = 0;

    private DecimalFormat df;

    private TextView format1, format2, lens1view, lens2view, fovView, fovLabel, equivLabel;

    /**
     * List positions of the two formats. Below 5 they name custom formats read from preferences;
     * otherwise they index the parallel lists filled by loadFormats.
     */
    private int formatPos1 = 1, formatPos2 = 1;

    /**
     * lens1 is the entered focal length in mm, and fov holds the last computed angle in radians.
     */
    private double lens1 = 50, fov = 0;

    //0 is for hori, 1 is for vert
    private int calcMode = 0;

    /**
     * These lists are filled in JSON order, so one index gives a format's title, width, height and
     * squeeze.
     */
    private List<String> formatList = new ArrayList<>();
    private List<Double> x_values = new ArrayList<>();
    private List<Double> y_values = new ArrayList<>();
    private List<Double> squeezeFactor = new ArrayList<>();

    /**
     * Records which activity was last launched: 1 lens, 2 field of view, 3 format2 picker, 4
     * format1 picker. It is kept in the instance state so the result is read correctly even if the
     * fragment is recreated while that activity is open.
     */
    private int keypadType = 0;

    /**
     * Resolved sizes in mm for the two formats. The squeeze factors scale only the width, and only
     * in horizontal mode.
     */
    private double format1x, format1y, format2x, format2y, squeeze1 = 1, squeeze2 = 1;

    private android.content.SharedPreferences settings;
    private String version;
    /**
     * Read from the lens_preset preference in startFoV. When it is set, tapping lens1 opens the
     * preset list instead of the keypad.
     */
    private boolean lensPreset = false;

    public static FocalEquivFragment newInstance(){
        return new FocalEquivFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keypadType", keypadType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restores which launcher was open so that onActivityResult interprets the returned data
        // the same way.
        if (savedInstanceState != null)
            keypadType = savedInstanceState.getInt("keypadType", 0);
        setHasOptionsMenu(true);
        // Fixed separators make output use a dot in every locale. "#.00" always prints two
        // decimals and drops a zero integer part, so 34.583 gives "34.58" and 0.5 gives ".50".
        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setDecimalSeparator('.');
        custom.setGroupingSeparator(',');
        df = new DecimalFormat("#.00", custom);
        // Reads back the values written by onDestroy: focal length, second format (default 6),
        // last saved app version (default "1.4") and mode.
        settings = getActivity().getSharedPreferences("FocalEquil", 0);
        lens1 = settings.getFloat("FocalLength", 50);
        formatPos2 = settings.getInt("format2", 6);
        version = settings.getString("version", "1.4");
        calcMode = settings.getInt("calcMode", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
        View formatView = inflator.inflate(R.layout.focalequiv3, container, false);

        android.content.SharedPreferences pocketAC = getActivity().getSharedPreferences("PocketAC", 0);
        boolean isTablet = pocketAC.getBoolean("isTablet", false);
        // On phones the fragment takes over the action bar, replacing the drawer icon with an up
        // arrow and setting the title. Tablets skip this step.
        if(!isTablet) {
            android.support.v7.app.AppCompatActivity parentActivity = (android.support.v7.app.AppCompatActivity) getActivity();
            android.support.v7.app.ActionBar actionbar = parentActivity.getSupportActionBar();
            if(actionbar != null){
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = "Focal Length Equivalents";
                actionbar.setTitle("Focal Length Equivalents");
            }
        }

        format1 = (TextView) formatView.findViewById(R.id.format1);
        format2 = (TextView) formatView.findViewById(R.id.format2);
        lens1view = (TextView) formatView.findViewById(R.id.lens1);
        lens2view = (TextView) formatView.findViewById(R.id.lens2);
        fovLabel = (TextView) formatView.findViewById(R.id.fov_label);
        equivLabel = (TextView) formatView.findViewById(R.id.focalequiv_label);
        format2.setOnClickListener(this);
        format1.setOnClickListener(this);
        lens1view.setOnClickListener(this);
        lens1view.setOnLongClickListener(this);
        fovView = (TextView) formatView.findViewById(R.id.fov);
        fovView.setOnClickListener(this);
        fovView.setOnLongClickListener(this);


        // Order matters here. The views must exist, the lists must be filled and checkUpgrade must
        // have run before startFoV indexes the lists and writes text.
        loadFormats();

        checkUpgrade();

        startFoV();
        return formatView;
    }

    private void loadFormats(){
        // Parses the bundled formats JSON with Gson into CameraFormat objects and appends each
        // one's fields to the four parallel lists.
        String myJson = readJsonFile(getResources().openRawResource(R.raw.formats_v1));
        Gson gson = new Gson();
        Type type = new TypeToken<List<CameraFormat>>() {}.getType();
        List<CameraFormat> list = gson.fromJson(myJson, type);
        for(CameraFormat camera : list) {
            x_values.add(camera.getWidth());
            y_values.add(camera.getHeight());
            squeezeFactor.add(camera.getSqueeze());
            formatList.add(camera.getSearchableTitle());
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks and decodes it with the platform default
     * charset. On IOException, whatever was read so far is returned.
     */
    private String readJsonFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();

        } catch (IOException e) {
        }
        return outputStream.toString();
    }

    private void checkUpgrade(){
        // When the saved version differs from the current app version, the second format resets to
        // position 6. onDestroy then saves the current version, so the reset happens once per
        // version change.
        if(!version.equals(getResources().getString(R.string.version))){
            formatPos2 = 6;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Logs the screen view, then reruns startFoV so that preference changes made elsewhere
        // take effect. Examples are camera_format written in onActivityResult or edited custom
        // formats.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FocalEquil_Fragment", "FocalEquil_Fragment");
        startFoV();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Persists the state that onCreate reads back. The version write lets checkUpgrade detect
        // the next version change.
        settings.edit().putFloat("FocalLength", (float) lens1).apply();
        settings.edit().putInt("format2", formatPos2).apply();
        settings.edit().putString("version", getResources().getString(R.string.version)).apply();
        settings.edit().putInt("calcMode", calcMode).apply();
    }

    @Override
    public void onClick(View formatView){
        switch(formatView.getId()){
            case R.id.format1:
                // keypadType is set before launching so the returned position is applied to the
                // first format. The current position is passed along so the list can show it.
                keypadType = 4;
                Intent formatList = new Intent(getActivity(), FormatListv2.class);
                formatList.putExtra("position", formatPos1);
                startActivityForResult(formatList, GET_CODE);
                break;
            case R.id.format2:
                keypadType = 3;
                Intent formatList2 = new Intent(getActivity(), FormatListv2.class);
                formatList2.putExtra("position", formatPos2);
                startActivityForResult(formatList2, GET_CODE);
                break;
            case R.id.lens1:
                keypadType = 1;
                if(lensPreset) {
                    Intent foo = new Intent(getActivity(), LensPresetList.class);
                    foo.putExtra("editMode", false);
                    startActivityForResult(foo, GET_CODE);
                }
                else {
                    Intent list = new Intent(getActivity(), LensKeypad.class);
                    startActivityForResult(list, GET_CODE);
                }
                break;
            case R.id.fov:
                keypadType = 2;
                Intent intent = new Intent(getActivity(), FocusKeypad.class);
                intent.putExtra("keypad_title", "Field of View");
                startActivityForResult(intent, GET_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.lens1:
                toggleCalcMode();
                checkMode();
                break;
            case R.id.fov:
                toggleCalcMode();
                checkMode();
                break;
        }
        return true;
    }

    private void toggleCalcMode(){
        calcMode = (calcMode == 0) ? 1 : 0;
        if(calcMode == 0){
            Toast.makeText(getActivity(), "Now calculating horizontal lens equivalent", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getActivity(), "Now calculating vertical lens equivalent", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves both formats into the shared fields, refreshes every label and then calls
     * checkMode, which depends on those fields being current.
     */
    private void startFoV(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The first format's position is stored as a string in the default preferences, defaulting
        // to "6", and formatPos1 is overwritten from it below.
        int cameraPos = Integer.parseInt(pref.getString("camera_format", "6"));
        lensPreset = pref.getBoolean("lens_preset", false);
        boolean error = false;
        // Positions 0 to 4 map to custom formats whose preference keys use suffixes 1 to 5; for
        // example, position 2 reads customX3. Commas are turned into dots so entries with a comma
        // decimal parse.
        if(cameraPos < 5) {
            String x = pref.getString("customX" + (cameraPos + 1), "10.2616").replace(',', '.');
            String y = pref.getString("customY" + (cameraPos + 1), "7.493").replace(',', '.');
            String squeeze = pref.getString("customSqueeze" + (cameraPos + 1), "1").replace(',', '.');
            // An empty custom field falls back to 24.9 x 18.7 mm with no squeeze. The error toast
            // is shown only after both formats are resolved.
            if (x.equals("") || y.equals("") || squeeze.equals("")) {
                format1x = 24.9;
                format1y = 18.7;
                squeeze1 = 1;
                error = true;
            } else {
                format1x = Double.parseDouble(x);
                format1y = Double.parseDouble(y);
                squeeze1 = (float) Double.parseDouble(squeeze);
            }
        }
        else{
            format1x = x_values.get(cameraPos);
            format1y = y_values.get(cameraPos);
            squeeze1 = squeezeFactor.get(cameraPos);
        }
        if(formatPos2 < 5) {
            String x = pref.getString("customX" + (formatPos2 + 1), "10.2616").replace(',', '.');
            String y = pref.getString("customY" + (formatPos2 + 1), "7.493").replace(',', '.');
            String squeeze = pref.getString("customSqueeze" + (formatPos2 + 1), "1").replace(',', '.');
            if (x.equals("") || y.equals("") || squeeze.equals("")) {
                format2x = 24.9;
                format2y = 18.7;
                squeeze2 = 1;
                error = true;
            } else {
                format2x = Double.parseDouble(x);
                format2y = Double.parseDouble(y);
                squeeze2 = (float) Double.parseDouble(squeeze);
            }
        }
        else{
            format2x = x_values.get(formatPos2);
            format2y = y_values.get(formatPos2);
            squeeze2 = squeezeFactor.get(formatPos2);
        }

        if(error){
            Toast.makeText(getActivity(), "Please enter a valid custom camera format", Toast.LENGTH_LONG).show();
        }

        formatPos1 = cameraPos;

        if (cameraPos < 5) {
            // An empty custom name falls back to "Custom Camera N", where N is the 1-based slot.
            String customName = pref.getString("customName" + (cameraPos + 1), "Custom Camera " + (cameraPos + 1));
            if (customName.equals("")) {
                customName = "Custom Camera " + (cameraPos + 1);
            }
            format1.setText(customName + "\n" + format1x + " mm x " + format1y + " mm");
        } else {
            format1.setText(formatList.get(cameraPos) + "\n" + format1x + " mm x " + format1y + " mm");
        }
        String dfText = df.format(lens1);
        lens1view.setText(dfText + "mm");
        if (formatPos2 < 5) {
            String customName = pref.getString("customName" + (formatPos2 + 1), "Custom Camera " + (formatPos2 + 1));
            if (customName.equals("")) {
                customName = "Custom Camera " + (formatPos2 + 1);
            }
            format2.setText(customName + "\n" + format2x + " mm x " + format2y + " mm");
        } else {
            format2.setText(formatList.get(formatPos2) + "\n" + format2x + " mm x " + format2y + " mm");
        }
        format2.postInvalidate();
        checkMode();
    }

    /**
     * Sets the labels for the current mode and recomputes. A calcMode other than 0 or 1 leaves
     * everything unchanged.
     */
    private void checkMode(){
        switch(calcMode){
            case 0:
                fovLabel.setText("Horizontal FoV");
                equivLabel.setText("Format 2 Focal Length Equivalent for Horizontal FoV");
                updateHoriFoV();
                break;
            case 1:
                fovLabel.setText("Vertical FoV");
                equivLabel.setText("Format 2 Focal Length Equivalent for Vertical FoV");
                updateVertFoV();
                break;
        }
    }

    private void updateHoriFoV(){
        // Angle of view from lens1 on the width held in format2x. With lens1 50, format2x 36 and
        // no squeeze, fov = 2·atan(0.36) ≈ 39.6°.
        fov = 2 * Math.atan((format2x * squeeze2) / (2 * lens1));
        String fovtext = df.format(Math.toDegrees(fov));
        fovView.setText(fovtext + "\u00B0");
        // The equivalent is the focal length that gives the same angle on the format1 width, which
        // reduces to lens1 × (format1x·squeeze1) / (format2x·squeeze2). With format1x 24.9 this
        // gives 50 × 24.9 / 36 ≈ 34.58 mm.
        double factor = 2 * (Math.tan(fov / 2) / (format1x * squeeze1));
        double equiv_lens = 1 / factor;
        String focaltext = df.format(equiv_lens);
        lens2view.setText(focaltext + "mm");
    }

    private void updateVertFoV(){
        // The same calculation on the heights, with no squeeze factor applied. For example, lens1
        // 50 and format2y 24 give fov = 2·atan(0.24) ≈ 27.0°.
        fov = 2 * Math.atan((format2y) / (2 * lens1));
        String fovtext = df.format(Math.toDegrees(fov));
        fovView.setText(fovtext + "\u00B0");
        double factor = 2 * (Math.tan(fov / 2) / (format1y));
        double equiv_lens = 1 / factor;
        String focaltext = df.format(equiv_lens);
        lens2view.setText(focaltext + "mm");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        android.content.SharedPreferences pocketAC = getActivity().getSharedPreferences("PocketAC", 0);
        boolean isLight = pocketAC.getBoolean("isLight", false);
        // Item ids 0, 1 and 2 are matched in onOptionsItemSelected, and the order values place
        // Calculation Mode before About.
        menu.add(0, 0, 0, "Switch Formats").setIcon(isLight ? R.drawable.ic_action_switch_light : R.drawable.ic_action_switch_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 1, 2, "About").setIcon(isLight ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 1, "Calculation Mode").setIcon(isLight ? R.drawable.ic_action_calculate_light : R.drawable.ic_action_calculate_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case 0:
                // Swaps the formats. The old second position is written as camera_format before
                // formatPos2 takes the first position, and startFoV then reads camera_format back
                // as the new first format. apply updates the in-memory preferences at once, so
                // that read sees the new value.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("camera_format", Integer.toString(formatPos2));
                editor.apply();
                format2.setText(formatList.get(formatPos1) + "\n" + format2x + " mm x " + format2y + " mm");
                formatPos2 = formatPos1;
                Toast.makeText(getActivity(), "Switched Formats", Toast.LENGTH_SHORT).show();
                startFoV();
                break;
            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                android.support.v7.app.AppCompatActivity parentActivity = (android.support.v7.app.AppCompatActivity) getActivity();
                android.support.v7.app.ActionBar actionbar = parentActivity.getSupportActionBar();
                if(actionbar != null) {
                    actionbar.setDisplayHomeAsUpEnabled(true);
                    actionbar.setHomeButtonEnabled(true);
                }
                // Pops only when more than one entry is on the back stack, so the last remaining
                // fragment is not removed.
                if(getFragmentManager().getBackStackEntryCount() > 1){
                    getFragmentManager().popBackStack();
                }
                break;
            case 1:
                android.support.v7.app.AlertDialog.Builder about = new android.support.v7.app.AlertDialog.Builder(getActivity());
                about.setTitle(getString(R.string.focalequiv_title));
                about.setMessage(getString(R.string.about_focal_equil));
                about.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                about.show();
                break;
            case 2:
                final CharSequence[] items = {"Horizontal FoV", "Vertical FoV"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Calculate Lens based on...");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Sets the chosen mode directly instead of toggling, then recalculates
                        // through checkMode.
                        switch(item){
                            case 0:
                                calcMode = 0;
                                Toast.makeText(getActivity(), "Now calculating horizontal lens equivalent", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                calcMode = 1;
                                Toast.makeText(getActivity(), "Now calculating vertical lens equivalent", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        checkMode();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == GET_CODE) {
            // Results with a non-OK code or no data, such as a dismissed keypad, are ignored and
            // the current values stay.
            if (resultCode == Activity.RESULT_OK && data != null) {
                double result;
                switch (keypadType) {
                    case 1:
                        // The keypads return their number as the Intent action string. The new
                        // lens1 is shown when startFoV next runs, as it does in onResume.
                        result = Double.parseDouble(data.getAction());
                        lens1 = result;
                        break;
                    case 2:
                        // The entered angle is in degrees and is converted to radians. lens1
                        // becomes the focal length that gives this angle on the format2 side:
                        // 39.6° over a 36 mm width gives 36 / (2·tan 19.8°) ≈ 50 mm. checkMode
                        // then redoes the equivalent.
                        result = Double.parseDouble(data.getAction());
                        fov = (float) result;
                        fov = (float) Math.toRadians(fov);
                        if (calcMode == 0) {
                            double factor = 2 * (Math.tan(fov / 2) / (format2x * squeeze2));
                            double equiv_lens = 1 / factor;
                            lens1 = (float) equiv_lens;
                        } else {
                            double factor = 2 * (Math.tan(fov / 2) / (format2y));
                            double equiv_lens = 1 / factor;
                            lens1 = (float) equiv_lens;
                        }
                        checkMode();
                        break;
                    case 3:
                        // Falls back to position 5 if the picker sends no position. The squeeze
                        // factor and custom-format handling are left to the next startFoV.
                        formatPos2 = data.getIntExtra("position", 5);
                        format2x = x_values.get(formatPos2);
                        format2y = y_values.get(formatPos2);
                        format2.setText(formatList.get(formatPos2) + "\n" + format2x + " mm x " + format2y + " mm");
                        break;
                    case 4:
                        // The first format is stored only in the default preferences. startFoV
                        // reads it back as cameraPos and updates formatPos1.
                        int position = data.getIntExtra("position", 5);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("camera_format", Integer.toString(position));
                        editor.apply();
                        break;
                }
            }
        }
    }
}
