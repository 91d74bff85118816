/*
 * Solves the camera field-of-view relation between focal length, horizontal and vertical angle,
 * subject distance and frame width and height, for the selected gate, its squeeze factor and an
 * optional frame-guide crop. calcMode picks which group of values is computed; it is set by long
 * presses on the value fields or by the Calculation Mode menu, and taps on the other fields open
 * keypad or list activities. keypadType, set on each tap, tells onActivityResult which value came
 * back and tells the update methods which value to hold as the input. checkMode is the recompute
 * path: it applies any pinch recorded in FoVGraphic's static fields, highlights the computed
 * fields, runs updateLens, updateDistance or updateWidth by calcMode, and updateDisplay writes the
 * results and redraws. onResume loads the format and units before recomputing, and values persist
 * as double bits in preferences between onCreate and onDestroy.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.atan;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public class FovFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * The drawing view; updateDisplay invalidates it after each recompute, and touching it runs
     * checkMode.
     */
    private View FoV_Graphic;
    /**
     * Field colour shows each field's role: resetFieldColor paints all of them green and checkMode
     * repaints the computed group blue.
     */
    private TextView lens_field, fov_field, fov_vert_field, distance_field,
            height_field, width_field, format_field;
    /**
     * Copies of the displayed width and height text, refreshed on every updateDisplay, in
     * whichever unit is shown.
     */
    public static String widthForGraphic;
    public static String heightForGraphic;
    /**
     * Pinch target: 0 changes focal length, 1 changes subject distance. checkMode flips it so a
     * pinch does not drive the value that calcMode 0 or 1 computes.
     */
    public static int zoomMode = 0;
    /**
     * What is solved: 0 focal length with both angles, 1 subject distance, 2 frame width and
     * height. Taps on the fields of the solved group are ignored.
     */
    public static int calcMode = 2;
    /**
     * Store for this screen's own values, read in onCreate and written in onDestroy.
     */
    private SharedPreferences settings;
    /**
     * App-wide store, used here only for the isLight flag that picks text colours and menu icons.
     */
    private SharedPreferences gSettings;
    /**
     * Set in onResume from the units preference; chooses the keypad for lengths, how they are
     * parsed and how they are shown.
     */
    private boolean feet = true;
    /**
     * When set, tapping the focal length opens the lens preset list instead of the numeric keypad.
     */
    private boolean lensPreset = false;

    private DecimalFormat decimalFormat;
    private DecimalFormat twoDecimalFormat;
    /**
     * Height of the whole format at the subject, in millimetres like height; set by updateDisplay.
     */
    public static double fullFrameHeight = 1;
    private static double lens = 24.0;
    /**
     * Horizontal angle in radians; keypad entries in degrees are converted in onActivityResult,
     * and toDegrees is applied only for display.
     */
    private double fov = 50.0;
    /**
     * Subject distance in millimetres; this default is replaced by the stored value in onCreate.
     */
    private double distance = 8.0;
    private double vertFoV = 25.0;
    /**
     * Squeeze factor of the format; the horizontal formulas multiply the gate width by it, so
     * horizontal angles and widths describe the desqueezed image.
     */
    private double squeeze = 1.0;
    /**
     * Gate width and height in millimetres of the selected format, set in onResume.
     */
    private double formatx;
    private double formaty;
    /**
     * Desqueezed format aspect, formatx * squeeze / formaty, recomputed in onResume.
     */
    public static double aspect = 1.85;
    /**
     * Guide aspect chosen from the menu; 0.0 means no guide, in which case the formulas use the
     * full gate and the format aspect.
     */
    public static double frameGuideAspect = 1.85;
    /**
     * Gate width and height inside the guide, set by updateFrameGuide; frameGuideX is before
     * squeeze.
     */
    private double frameGuideX;
    private double frameGuideY;
    private double width = 800.0;
    /**
     * Last supplied value: 0 lens, 1 horizontal angle, 2 distance, 3 width, 4 height, 5 format, 6
     * vertical angle. Saved in instance state so a result arriving after the fragment is recreated
     * still lands in the right field.
     */
    private int keypadType = 0;
    public static double height = 500.0;
    /**
     * One request code for every activity launched here; results are told apart by keypadType, not
     * by this code.
     */
    private final int GET_CODE = 0;
    /**
     * Position of the selected format, loaded in onResume and sent to the format list as its
     * position extra.
     */
    private int intFormat;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FovFragment() {

    }

    public static FovFragment newInstance() {
        return new FovFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only keypadType is kept here; lens, distance, width and the modes are reloaded from
        // preferences in onCreate.
        outState.putInt("keypadType", keypadType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            keypadType = savedInstanceState.getInt("keypadType", 0);
        gSettings = getActivity().getSharedPreferences("PocketAC",
                Context.MODE_PRIVATE);
        setHasOptionsMenu(true);

        // Fixed symbols make the decimal mark a dot whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        decimalFormat = new DecimalFormat("0.0", symbols);
        // Used for the metre display, always with two decimals.
        twoDecimalFormat = new DecimalFormat("#.00", symbols);

        settings = getActivity().getSharedPreferences("FoV",
                Context.MODE_PRIVATE);
        // SharedPreferences has no double type, so each double is stored as its doubleToLongBits
        // pattern and read back with longBitsToDouble.
        lens = Double.longBitsToDouble(settings.getLong("lens_v2",
                Double.doubleToLongBits(24.0)));
        distance = Double.longBitsToDouble(settings.getLong("distance_v2",
                Double.doubleToLongBits(2438.4)));
        calcMode = settings.getInt("calcMode", 2);
        width = Double.longBitsToDouble(settings.getLong("width_v2",
                Double.doubleToLongBits(1200.0)));
        zoomMode = settings.getInt("zoomMode", 0);
        frameGuideAspect = Double.longBitsToDouble(settings.getLong(
                "frameGuide_v2", Double.doubleToLongBits(1.85)));

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // With shared_lens on, the default, focal length and distance come from the app-wide keys
        // and override the per-screen values just read; onDestroy writes both sets.
        if (pref.getBoolean("shared_lens", true)) {
            lens = Double.longBitsToDouble(pref.getLong(
                    "shared_lens_focal_length",
                    Double.doubleToLongBits(50.0)));
            // default is just under 3048 mm (about ten feet)
            distance = Double.longBitsToDouble(pref.getLong(
                    "shared_lens_distance",
                    4658921037946456877L));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fov3, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences(
                "PocketAC", 0);
        // On phones the action bar swaps the drawer indicator for an up arrow; the home case of
        // onOptionsItemSelected turns the indicator back on.
        if (!settings.getBoolean("isTablet", false)) {
            ActionBar actionBar =
                    ((AppCompatActivity) getActivity())
                            .getSupportActionBar();
            if (actionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = "Field of View";
                actionBar.setTitle("Field of View");
            }
        }
        lens_field = (TextView) rootView.findViewById(R.id.lens);
        fov_field = (TextView) rootView.findViewById(R.id.fov);
        fov_vert_field = (TextView) rootView.findViewById(R.id.fov_vert);
        distance_field = (TextView) rootView.findViewById(R.id.distance);
        height_field = (TextView) rootView.findViewById(R.id.height);
        width_field = (TextView) rootView.findViewById(R.id.width);
        format_field = (TextView) rootView.findViewById(R.id.format);
        FoV_Graphic = rootView.findViewById(R.id.fov_graphic);

        // Each value field takes a tap to enter a value and a long press to choose what is
        // calculated.
        lens_field.setOnClickListener(this);
        fov_field.setOnClickListener(this);
        fov_vert_field.setOnClickListener(this);
        distance_field.setOnClickListener(this);
        height_field.setOnClickListener(this);
        width_field.setOnClickListener(this);
        format_field.setOnClickListener(this);

        lens_field.setOnLongClickListener(this);
        fov_field.setOnLongClickListener(this);
        fov_vert_field.setOnLongClickListener(this);
        distance_field.setOnLongClickListener(this);
        width_field.setOnLongClickListener(this);
        height_field.setOnLongClickListener(this);
        format_field.setOnLongClickListener(this);

        // Recomputing on touch lets checkZoom apply a pinch the graphic has recorded in
        // FoVGraphic's static fields.
        FoV_Graphic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                checkMode();

                // Returning false leaves the event unconsumed, so the graphic view still receives
                // it for its own gesture handling.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Callers that change calcMode run resetFieldColor first, because this method only paints
     * fields blue and never back to green.
     */
    private void checkMode() {
        checkZoom();

        switch (calcMode) {
            case 0:

                lens_field.setTextColor(ContextCompat
                        .getColor(
                                getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                fov_field.setTextColor(ContextCompat
                        .getColor(
                                getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                fov_vert_field.setTextColor(ContextCompat
                        .getColor(
                                getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                // Focal length is being computed, so a pinch is moved to distance.
                if (zoomMode == 0) {
                    zoomMode = 1;
                    Toast.makeText(getActivity(),
                            "Pinch Zoom changes Subject Distance",
                            Toast.LENGTH_SHORT).show();
                }
                updateLens();
                break;
            case 1:

                distance_field.setTextColor(ContextCompat
                        .getColor(
                                getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                // Distance is being computed, so a pinch is moved to focal length.
                if (zoomMode == 1) {
                    zoomMode = 0;
                    Toast.makeText(getActivity(),
                            "Pinch Zoom changes Focal Length",
                            Toast.LENGTH_SHORT).show();
                }
                updateDistance();
                break;
            case 2:

                width_field.setTextColor(ContextCompat
                        .getColor(getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                height_field.setTextColor(ContextCompat
                        .getColor(
                                getActivity(),
                                gSettings.getBoolean("isLight", false) ? R.color.blue_text_light
                                        : R.color.blue_text_dark));
                updateWidth();
                break;
        }
    }

    /**
     * Turns a pending pinch into a new focal length or distance and sets keypadType so the
     * following update treats it as the input. The FoVGraphic flags are cleared at the end, so
     * each pinch is applied once; with neither flag set nothing changes.
     */
    private void checkZoom() {
        if (FoVGraphic.zoom || FoVGraphic.deltaZoom) {
            switch (zoomMode) {
                case 0:

                    if (calcMode == 1) {
                        // While distance is solved, delta is added straight to the focal length in
                        // millimetres.
                        lens += FoVGraphic.delta;
                    } else {
                        // Otherwise width is the graphic's height times an aspect: the guide's
                        // when the guide is narrower than the format, else the format's. Example:
                        // guide 1.33 with format aspect 1.3316 gives a ratio below 1, so 1.33 is
                        // used.
                        if (frameGuideAspect != 0.0
                                && frameGuideAspect / aspect < 1.0) {
                            width = frameGuideAspect * FoVGraphic.fovGraphicHeight;
                        } else {
                            width = aspect * FoVGraphic.fovGraphicHeight;
                        }
                        fov = 2 * atan((width / 2) / distance);
                        // width spans the guide, so the lens follows from the guide's width.
                        lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
                    }
                    // The lens is held at 4 mm or more and rounded down to a whole millimetre, so
                    // 37.8 becomes 37.
                    if (lens < 4) {
                        lens = 4.0;
                    }
                    lens = Math.floor(lens);
                    // Focal length becomes the latest input for the update that follows.
                    keypadType = 0;
                    break;
                case 1:

                    if (calcMode == 0) {
                        // While the lens is solved, each unit of delta moves the distance 100 mm
                        // the other way, with 50 mm as the floor.
                        distance -= FoVGraphic.delta * 100.0f;
                        if (distance < 50.0) {
                            distance = 50.0;
                        }
                    } else {
                        // Otherwise the distance is chosen so the vertical view at the subject
                        // equals the graphic's height. Example: formaty 18.7 and lens 24 give tan
                        // of the half angle 0.38958; a graphic height of 2337.5 then gives 1168.75
                        // / 0.38958 ≈ 3000 mm.
                        vertFoV = 2 * atan((formaty / (lens * 2)));
                        vertFoV = vertFoV / 2;
                        distance = (FoVGraphic.fovGraphicHeight / 2.0f)
                                / tan(vertFoV);
                        // Width follows from the stored horizontal angle at the new distance.
                        width = 2 * distance * tan(fov / 2);
                    }
                    // Distance becomes the latest input.
                    keypadType = 2;
                    break;
                default:
                    break;

            }
            FoVGraphic.deltaZoom = false;
            FoVGraphic.zoom = false;
        }
    }

    /**
     * Solves focal length and both angles (calcMode 0) from the value keypadType marks as input,
     * then displays. The lens inverts fov = 2 * atan(frameGuideX * squeeze / (2 * lens)). Example:
     * width 3112.5 mm at 3000 mm gives tan(fov/2) = 0.51875, fov ≈ 54.8°, and with a 24.9 mm gate
     * and squeeze 1 the lens is 24.9 / 1.0375 = 24 mm.
     */
    private void updateLens() {
        // Distance or width entered: angle from width over distance, then lens, vertical angle and
        // height.
        if (keypadType == 2) {
            fov = 2 * atan((width / 2) / distance);
            lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
            height = 2 * distance * tan(vertFoV / 2);
        }
        if (keypadType == 3) {
            fov = 2 * atan((width / 2) / distance);
            lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
            height = 2 * distance * tan(vertFoV / 2);
        }
        // Height entered or format changed: width is rebuilt from height with the guide's aspect,
        // or the format's if there is no guide, and the chain continues from it; height keeps its
        // value.
        if (keypadType == 4 || keypadType == 5) {

            if (frameGuideAspect == 0.0) {
                width = aspect * height;
            } else {
                width = frameGuideAspect * height;
            }
            fov = 2 * atan((width / 2) / distance);
            lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        }
        // Focal length entered: only the two angles change; distance, width and height keep their
        // stored values.
        if (keypadType == 0) {
            fov = 2 * atan((frameGuideX * squeeze) / (lens * 2));
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        }

        updateDisplay();
    }

    /**
     * Solves subject distance (calcMode 1) as (width / 2) / tan(fov / 2) or (height / 2) /
     * tan(vertFoV / 2), holding the entered value. Example: lens 24 mm on a 24.9 mm gate gives
     * tan(fov/2) = 0.51875, so a width of 3112.5 mm puts the subject at 1556.25 / 0.51875 = 3000
     * mm.
     */
    private void updateDistance() {
        if (keypadType == 0) {
            fov = 2 * atan((frameGuideX * squeeze) / (lens * 2));
            distance = (width / 2) / tan(fov / 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        }
        // Horizontal angle held, entered or kept across a format change: the lens is derived for
        // the current gate and the width sets the distance.
        if (keypadType == 1 || keypadType == 5) {
            lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
            distance = (width / 2) / tan(fov / 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        }
        // Vertical angle entered: the lens comes from frameGuideY with no squeeze applied
        // vertically, and height sets the distance.
        if (keypadType == 6) {
            lens = 1 / ((tan(vertFoV / 2) / frameGuideY) * 2);
            distance = height / 2 / tan(vertFoV / 2);
            fov = 2 * atan((frameGuideX * squeeze) / (lens * 2));
        }
        // Width entered with the stored horizontal angle: distance first, then vertical angle and
        // height.
        if (keypadType == 3) {
            distance = (width / 2) / tan(fov / 2);
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
            height = 2 * distance * tan(vertFoV / 2);
        }
        // Height entered: the lens's vertical angle sets the distance, and width is rebuilt from
        // height with guide or format aspect.
        if (keypadType == 4) {
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
            distance = height / 2 / tan(vertFoV / 2);

            if (frameGuideAspect == 0.0) {
                width = aspect * height;
            } else {
                width = frameGuideAspect * height;
            }
        }
        updateDisplay();
    }

    /**
     * Solves frame width and height at the subject (calcMode 2). Example: lens 24 mm, gate 24.9 x
     * 18.7 mm and 3000 mm distance give height 6000 * 18.7 / 48 = 2337.5 mm and width 6000 * 24.9
     * / 48 = 3112.5 mm; with a 2.39 guide the gate height is 10.42 mm, height about 1302 mm and
     * width 2.39 times that, again about 3112.5 mm.
     */
    private void updateWidth() {
        // Angles come from the lens when the lens was entered or the format changed, from the
        // vertical angle when that was entered, and otherwise the horizontal angle is held and the
        // lens follows it.
        if (keypadType == 0 || keypadType == 5) {
            fov = 2 * atan((frameGuideX * squeeze) / (lens * 2));
            vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        } else {
            if (keypadType == 6) {
                lens = 1 / ((tan(vertFoV / 2) / frameGuideY) * 2);
                fov = 2 * atan((frameGuideX * squeeze) / (lens * 2));
            } else {
                lens = 1 / ((tan(fov / 2) / (frameGuideX * squeeze)) * 2);
                vertFoV = 2 * atan((frameGuideY / (lens * 2)));
            }
        }


        // Height uses the vertical angle of the current lens over the guide's gate height.
        vertFoV = 2 * atan((frameGuideY / (lens * 2)));
        height = 2 * distance * tan(vertFoV / 2);

        // With a guide the width follows the guide's shape, so it is derived from height rather
        // than from the horizontal angle.
        if (frameGuideAspect == 0.0) {
            width = 2 * distance * tan(fov / 2);
        } else {
            width = frameGuideAspect * height;
        }
        updateDisplay();
    }

    /**
     * Writes every value to its field and redraws the graphic; of the stored values it changes
     * only the public static copies and fullFrameHeight.
     */
    private void updateDisplay() {
        lens_field.setText(decimalFormat.format(lens) + "mm");
        fov_field.setText(decimalFormat.format(toDegrees(fov)) + "°");
        fov_vert_field.setText(decimalFormat.format(toDegrees(vertFoV)) + "°");

        // Lengths are kept in millimetres and converted only here: feet and inches through
        // displayInFeet, or metres to two decimals.
        if (feet) {
            distance_field.setText(displayInFeet(distance));
            width_field.setText(displayInFeet(width));
            height_field.setText(displayInFeet(height));
        } else {
            distance_field.setText(twoDecimalFormat
                    .format(PocketAC.convertMMToM(distance)) + " m");
            width_field.setText(twoDecimalFormat.format(PocketAC
                    .convertMMToM(width)) + " m");
            height_field.setText(twoDecimalFormat.format(PocketAC
                    .convertMMToM(height)) + " m");
        }

        // Taken after the text is set, so the copies carry the unit and rounding shown on screen.
        widthForGraphic = "" + width_field.getText();
        heightForGraphic = "" + height_field.getText();

        // With no guide, or one narrower than the format, height already spans the whole format; a
        // wider guide crops height, so the full value is width / aspect. Example: width 3112.5 mm
        // and aspect 1.3316 give 2337.5 mm.
        if (frameGuideAspect < aspect) {
            fullFrameHeight = height;
        } else {
            fullFrameHeight = width / aspect;
        }
        FoV_Graphic.invalidate();

    }

    /**
     * keypadType is set before each launch so onActivityResult knows which value comes back.
     * Fields in the group being calculated ignore taps; the format field always responds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lens:
                if (calcMode != 0) {
                    keypadType = 0;
                    // lensPreset, read in onResume, chooses between the preset list and the
                    // numeric keypad.
                    if (lensPreset) {
                        Intent intent = new Intent(getActivity(),
                                LensPresetList.class);
                        intent.putExtra("editMode", false);
                        startActivityForResult(intent, GET_CODE);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                FocusKeypad.class);
                        intent.putExtra("keypad_title", "Focal Length");
                        startActivityForResult(intent, GET_CODE);
                    }
                }
                break;
            case R.id.fov:
                if (calcMode != 0) {
                    keypadType = 1;
                    Intent intent = new Intent(getActivity(), FocusKeypad.class);
                    intent.putExtra("keypad_title", "Hori. FoV");
                    startActivityForResult(intent, GET_CODE);
                }
                break;
            case R.id.fov_vert:
                if (calcMode != 0) {
                    keypadType = 6;
                    Intent intent = new Intent(getActivity(), FocusKeypad.class);
                    intent.putExtra("keypad_title", "Vert. FoV");
                    startActivityForResult(intent, GET_CODE);
                }
                break;
            case R.id.distance:
                if (calcMode != 1) {
                    keypadType = 2;
                    // In feet mode lengths are typed on the feet keypad and read by
                    // parseFocusFeet; otherwise they are read as metres.
                    if (feet) {
                        Intent intent = new Intent(getActivity(),
                                FocusFeetKeypad.class);
                        intent.putExtra("keypad_title", "Subject Distance");
                        startActivityForResult(intent, GET_CODE);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                FocusKeypad.class);
                        intent.putExtra("keypad_title", "Subject Distance");
                        startActivityForResult(intent, GET_CODE);
                    }
                }
                break;
            case R.id.width:
                if (calcMode != 2) {
                    keypadType = 3;
                    if (feet) {
                        Intent intent = new Intent(getActivity(),
                                FocusFeetKeypad.class);
                        intent.putExtra("keypad_title", "Frame Width");
                        startActivityForResult(intent, GET_CODE);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                FocusKeypad.class);
                        intent.putExtra("keypad_title", "Frame Width");
                        startActivityForResult(intent, GET_CODE);
                    }
                }
                break;
            case R.id.height:
                if (calcMode != 2) {
                    keypadType = 4;
                    if (feet) {
                        Intent intent = new Intent(getActivity(),
                                FocusFeetKeypad.class);
                        intent.putExtra("keypad_title", "Frame Height");
                        startActivityForResult(intent, GET_CODE);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                FocusKeypad.class);
                        intent.putExtra("keypad_title", "Frame Height");
                        startActivityForResult(intent, GET_CODE);
                    }
                }
                break;
            case R.id.format:
                keypadType = 5;
                // The current position is sent as the position extra, and the choice returns under
                // the same key.
                Intent intent = new Intent(getActivity(), FormatListv2.class);
                intent.putExtra("position", intFormat);
                startActivityForResult(intent, GET_CODE);
                break;
        }
    }

    /**
     * Sets calcMode from the pressed field's group, clears all highlights, then recomputes through
     * checkMode, which paints the new group. A long press on the format field leaves calcMode as
     * it is but still recomputes. Returning true consumes the press so no tap follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        resetFieldColor();

        switch (view.getId()) {
            case R.id.lens:
                calcMode = 0;
                Toast.makeText(getActivity(),
                        "Now calculating Focal Length and Field of View",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.fov:
                calcMode = 0;
                Toast.makeText(getActivity(),
                        "Now calculating Focal Length and Field of View",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.fov_vert:
                calcMode = 0;
                Toast.makeText(getActivity(),
                        "Now calculating Focal Length and Field of View",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.distance:
                calcMode = 1;
                Toast.makeText(getActivity(), "Now calculating Subject Distance",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.width:
                calcMode = 2;
                Toast.makeText(getActivity(), "Now calculating Frame Dimensions",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.height:
                calcMode = 2;
                Toast.makeText(getActivity(), "Now calculating Frame Dimensions",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        checkMode();
        return true;
    }

    /**
     * Paints the six value fields green for the current theme; checkMode repaints only the
     * computed ones, so this must run first whenever calcMode changes. The format field is not
     * touched.
     */
    private void resetFieldColor() {
        lens_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
        fov_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
        fov_vert_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
        distance_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
        height_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
        width_field.setTextColor(ContextCompat.getColor(
                getActivity(),
                gSettings.getBoolean("isLight", false)
                        ? R.color.green_text_light
                        : R.color.green_text_dark));
    }

    /**
     * The entered value arrives as the returned Intent's action string and is stored in the field
     * keypadType names before recomputing. Cancelled results, other request codes and missing data
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK
                && data != null) {
            if (keypadType == 0) {
                lens = (Double.parseDouble(data.getAction()));
                checkMode();
            }
            if (keypadType == 1) {
                // Angles are typed in degrees and stored in radians.
                fov = Double.parseDouble(data.getAction());
                fov = toRadians(fov);
                checkMode();
            }
            if (keypadType == 6) {
                vertFoV = Double.parseDouble(data.getAction());
                vertFoV = toRadians(vertFoV);
                checkMode();
            }
            if (keypadType == 2) {
                // Feet entries are text such as 5' 6" read by parseFocusFeet; metre entries go
                // through PocketAC.convertMToMM.
                if (feet) {
                    distance = parseFocusFeet(data.getAction());
                } else {
                    distance = PocketAC.convertMToMM(Double.parseDouble(data
                            .getAction()));
                }
                distance = distance + 1.0;
                checkMode();
            }
            if (keypadType == 3) {
                if (feet) {
                    width = parseFocusFeet(data.getAction());
                } else {
                    width = PocketAC.convertMToMM(Double.parseDouble(data
                            .getAction()));
                }
                width = width + 1.0;
                checkMode();
            }
            if (keypadType == 4) {
                if (feet) {
                    height = parseFocusFeet(data.getAction());
                } else {
                    height = PocketAC.convertMToMM(Double.parseDouble(data
                            .getAction()));
                }
                height = height + 1.0;
                checkMode();
            }
            // A format choice is only saved here; onResume, which runs after this when returning
            // from the list, reloads the format and recomputes with keypadType 5.
            if (keypadType == 5) {
                // Falls back to position 6 when the list returns no position extra.
                int position = data.getIntExtra("position", 6);
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("camera_format", Integer.toString(position));
                editor.apply();
            }
        }

    }

    /**
     * Reloads the camera format, units and lens preset option from the default preferences, then
     * recomputes. The built-in formats are parsed from the raw JSON on each resume into parallel
     * lists that share one index.
     */
    @Override
    public void onResume() {
        super.onResume();

        List<String> formatName = new ArrayList<>();
        List<Double> formatWidth = new ArrayList<>();
        List<Double> formatHeight = new ArrayList<>();
        List<Double> formatSqueeze = new ArrayList<>();
        String json;

        Resources res = getResources();
        InputStream is = res.openRawResource(R.raw.formats_v1);
        json = readJsonFile(is);

        Gson gson = new Gson();
        List<CameraFormat> listOfFormats = gson.fromJson(json,
                new TypeToken<List<CameraFormat>>() {
                }.getType());

        for (CameraFormat cameraFormat : listOfFormats) {
            formatWidth.add(Double.valueOf(cameraFormat.getWidth()));
            formatHeight.add(Double.valueOf(cameraFormat.getHeight()));
            formatSqueeze.add(Double.valueOf(cameraFormat.getSqueeze()));
            formatName.add(cameraFormat.getSearchableTitle());
        }

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Positions 0 to 4 are the custom cameras, numbered 1 to 5 in their keys; any other
        // position indexes the built-in lists directly. Example: position 2 reads customName3,
        // customX3, customY3 and customSqueeze3.
        intFormat = Integer.parseInt(pref.getString("camera_format", "7"));

        if (intFormat < 5) {
            int customCam = intFormat + 1;
            String cameraName = pref.getString("customName" + customCam,
                    "Custom Camera " + customCam);
            // An empty saved name shows the default custom camera label instead.
            if (cameraName.equals("")) {
                cameraName = "Custom Camera " + customCam;
            }

            String settingsValue = pref
                    .getString("customX" + customCam, "10.2616");
            // Commas become dots so values typed with a decimal comma still parse.
            String stringFormatX = settingsValue.replace(',', '.');
            settingsValue = pref.getString("customY" + customCam, "7.493");
            String stringFormatY = settingsValue.replace(',', '.');
            settingsValue = pref.getString("customSqueeze" + customCam, "1");
            String stringSqueeze = settingsValue.replace(',', '.');

            // An empty value falls back to fixed gate values with squeeze 1 and a warning instead
            // of reaching parseDouble.
            if (stringFormatX.equals("") || stringFormatY.equals("")
                    || stringSqueeze.equals("")) {
                formatx = 24.9f;
                formaty = 18.7f;
                squeeze = 1.0;
                Toast.makeText(getActivity(),
                        "Please enter a valid custom camera format",
                        Toast.LENGTH_SHORT).show();
            } else {
                formatx = Double.parseDouble(stringFormatX);
                formaty = Double.parseDouble(stringFormatY);
                squeeze = Double.parseDouble(stringSqueeze);
            }
            format_field.setText(cameraName + "\n" + formatx + " mm x "
                    + formaty + " mm");
        } else {
            formatx = formatWidth.get(intFormat);
            formaty = formatHeight.get(intFormat);
            squeeze = formatSqueeze.get(intFormat);
            format_field.setText(formatName.get(intFormat) + "\n" + formatx
                    + " mm x " + formaty + " mm");
        }

        format_field.postInvalidate();

        // Only the values 1 and 2 change the unit; any other value leaves feet as it was.
        if (pref.getString("units", "1").equals("1")) {
            feet = true;
        } else if (pref.getString("units", "1").equals("2")) {
            feet = false;
        }

        lensPreset = pref.getBoolean("lens_preset", false);

        // Aspect is set before updateFrameGuide, which compares the guide with it, and the guide
        // gates are set before checkMode uses them. Example: 24.9 x 18.7 mm with squeeze 1 gives
        // 1.3316.
        aspect = (formatx * squeeze) / formaty;
        updateFrameGuide();
        checkMode();

        // Reports this screen name to analytics each time the fragment resumes.
        FirebaseAnalytics firebaseAnalytics =
                FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "FoV_Fragment",
                "FoV_Fragment");
    }

    /**
     * Copies the stream into memory 1024 bytes at a time and returns it as a String in the
     * platform default charset. A read error is swallowed, and whatever had been read by then is
     * returned.
     */
    private String readJsonFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int i;
        byte[] buffer = new byte[1024];
        try {
            while ((i = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, i);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException ignored) {

        }

        return outputStream.toString();
    }

    /**
     * Saves the values onCreate reads back: the per-screen set as double bits, plus lens and
     * distance under the shared keys that override them when shared_lens is on. Angles and height
     * are not stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        settings.edit()
                .putLong("lens_v2", Double.doubleToLongBits(lens))
                .apply();
        settings.edit()
                .putLong("distance_v2", Double.doubleToLongBits(distance))
                .apply();
        settings.edit().putInt("calcMode", calcMode).apply();
        settings.edit()
                .putLong("width_v2", Double.doubleToLongBits(width))
                .apply();
        settings.edit().putInt("zoomMode", zoomMode).apply();
        settings.edit()
                .putLong("frameGuide_v2",
                        Double.doubleToLongBits(frameGuideAspect))
                .apply();

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("shared_lens_focal_length", Double.doubleToLongBits(lens));
        editor.putLong("shared_lens_distance", Double.doubleToLongBits(distance));
        editor.apply();
    }

    /**
     * Adds four items whose ids 0 to 3 are the cases in onOptionsItemSelected; each icon follows
     * the isLight flag.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, 0, 0, "Calculation Mode").setIcon(
                gSettings.getBoolean("isLight", false) ?
                        R.drawable.ic_action_calculate_light :
                        R.drawable.ic_action_calculate_dark).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(0, 1, 1, "Frame Guide").setIcon(
                gSettings.getBoolean("isLight", false) ?
                        R.drawable.ic_action_frame_guide_light :
                        R.drawable.ic_action_frame_guide_dark).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 2, 2, "Pinch Zoom Mode").setIcon(
                gSettings.getBoolean("isLight", false) ?
                        R.drawable.ic_action_zoom_light :
                        R.drawable.ic_action_zoom).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 3, 3, "About").setIcon(
                gSettings.getBoolean("isLight", false) ?
                        R.drawable.ic_action_about_light :
                        R.drawable.ic_action_about_dark).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles up navigation and the four menu items; every path returns true, so every item counts
     * as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                ActionBar actionBar =
                        ((AppCompatActivity) getActivity())
                        .getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }

                // Pops only when more than one entry is on the back stack, so the last entry
                // stays.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                }
                return true;

            case 0:
                // The chosen index is the new calcMode; highlights are cleared and everything is
                // recomputed after the choice.
                CharSequence options[] = new CharSequence[]{"Focal Length",
                        "Subject Distance", "Frame Dimensions"};
                AlertDialog.Builder dl_builder = new AlertDialog.Builder(
                        getActivity());
                dl_builder.setTitle("Calculate...");
                dl_builder.setItems(options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        calcMode = 0;
                                        Toast.makeText(
                                                getActivity(),
                                                "Now calculating Focal Length and Field of View",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        calcMode = 1;
                                        Toast.makeText(getActivity(),
                                                "Now calculating Subject Distance",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        calcMode = 2;
                                        Toast.makeText(getActivity(),
                                                "Now calculating Frame Dimensions",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                resetFieldColor();
                                checkMode();
                            }
                        });

                AlertDialog alert = dl_builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                return true;
            case 1:
                // Index 0 turns the guide off with 0.0; each other index sets the aspect in its
                // label.
                CharSequence guides[] = new CharSequence[]{"Off", "1.33",
                        "1.50", "1.78", "1.85", "1.9", "2.35", "2.39"};
                AlertDialog.Builder dl_builder2 = new AlertDialog.Builder(
                        getActivity());
                dl_builder2.setTitle("Select Frame Guide");
                dl_builder2.setItems(guides,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        frameGuideAspect = 0.0;
                                        Toast.makeText(getActivity(),
                                                "Frame Guide Off",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        frameGuideAspect = 1.33f;
                                        Toast.makeText(getActivity(), "1.33",
                                                Toast.LENGTH_SHORT).show();
                                        break;

                                    case 2:
                                        frameGuideAspect = 1.50;
                                        Toast.makeText(getActivity(), "1.50",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        frameGuideAspect = 1.78f;
                                        Toast.makeText(getActivity(), "1.78",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 4:
                                        frameGuideAspect = 1.85f;
                                        Toast.makeText(getActivity(), "1.85",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 5:
                                        frameGuideAspect = 1.90f;
                                        Toast.makeText(getActivity(), "1.90",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 6:
                                        frameGuideAspect = 2.35f;
                                        Toast.makeText(getActivity(), "2.35",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 7:
                                        frameGuideAspect = 2.39f;
                                        Toast.makeText(getActivity(), "2.39",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }

                                // After a guide change width is marked as the latest input, and
                                // the guide gates are recomputed before checkMode so the new crop
                                // is used.
                                keypadType = 3;
                                updateFrameGuide();
                                resetFieldColor();
                                checkMode();
                            }
                        });

                AlertDialog alert2 = dl_builder2.create();
                alert2.setCancelable(true);
                alert2.setCanceledOnTouchOutside(true);
                alert2.show();
                return true;

            case 2:
                CharSequence zoomModes[] = new CharSequence[]{"Focal Length",
                        "Subject Distance"};
                AlertDialog.Builder dl_builder3 = new AlertDialog.Builder(
                        getActivity());
                dl_builder3.setTitle("Pinch Zoom changes...");
                dl_builder3.setItems(zoomModes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Choosing the value that the current calcMode computes is
                                // refused, and the other target is set instead, the same rule
                                // checkMode applies.
                                switch (which) {
                                    case 0:
                                        if (calcMode == 0) {
                                            zoomMode = 1;
                                            Toast.makeText(getActivity(),
                                                    "Cannot control Focal Length with Pinch Zoom in this Calculation Mode",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            zoomMode = 0;
                                            Toast.makeText(getActivity(),
                                                    "Pinch Zoom changes Focal Length",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1:
                                        if (calcMode == 1) {
                                            zoomMode = 0;
                                            Toast.makeText(getActivity(),
                                                    "Cannot control Subject Distance with Pinch Zoom in this Calculation Mode",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            zoomMode = 1;
                                            Toast.makeText(getActivity(),
                                                    "Pinch Zoom changes Subject Distance",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                                resetFieldColor();
                                checkMode();
                            }
                        });

                AlertDialog alert3 = dl_builder3.create();
                alert3.setCancelable(true);
                alert3.setCanceledOnTouchOutside(true);
                alert3.show();
                return true;
            case 3:
                // The OK listener is empty; pressing the button only closes the dialog.
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.fov_title));
                builder.setMessage(getString(R.string.about_fov));

                builder.setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                            }
                        });
                builder.show();
                return true;
        }
        return true;
    }

    /**
     * Splits feet-and-inches text on spaces and quote marks and converts the total feet to
     * millimetres. Two or more parts are feet then inches; a single part is inches only when a
     * double quote follows it, else feet. Example: 5' 6" gives 5 and 6, so 5.5 feet; 6" alone
     * gives 0.5 feet.
     */
    private double parseFocusFeet(String focusFeet) {
        String[] feetArray = focusFeet.split("[ \"']+");
        double feet = 0.0;
        double inches = 0.0;
        if (feetArray.length == 1) {

            if (focusFeet.indexOf("\"") > 0) {
                inches = Double.parseDouble(feetArray[0]);
            } else {
                feet = Double.parseDouble(feetArray[0]);
            }
        }
        if (feetArray.length > 1) {

            feet = Double.parseDouble(feetArray[0]);
            inches = Double.parseDouble(feetArray[1]);
        }
        return PocketAC.convertFeetToMM(feet + (inches / 12));
    }

    /**
     * Sets the gate area the formulas use: the full format with no guide, otherwise the part the
     * guide's aspect cuts from it. Runs after aspect is set and whenever the format or guide
     * changes.
     */
    private void updateFrameGuide() {
        if (frameGuideAspect != 0.0) {
            // A guide at least as wide as the format keeps the full format width and crops the
            // height; a narrower guide keeps the full height and crops the width. Both measure the
            // desqueezed width formatx * squeeze. Example: formatx 24.9, squeeze 1, guide 2.39 gives
            // frameGuideY 24.9 / 2.39 ≈ 10.42 mm.
            if (frameGuideAspect >= aspect) {
                frameGuideX = formatx;
                frameGuideY = formatx * squeeze / frameGuideAspect;
            } else {
                // Narrower guide example: formaty 18.7, guide 1.33 and squeeze 1 give frameGuideX
                // = 18.7 * 1.33 ≈ 24.87 mm; dividing by squeeze returns it to gate units before
                // the formulas multiply squeeze back in.
                frameGuideY = formaty;
                frameGuideX = formaty * frameGuideAspect / squeeze;
            }

        } else {
            // No guide: the whole gate is used.
            frameGuideX = formatx;
            frameGuideY = formaty;
        }
    }

    /**
     * Formats millimetres as whole feet plus inches to one decimal. An inch remainder of 11.999 or
     * more is carried into the next foot; example: 5.99999 ft gives 5 ft and 11.99988 in, which
     * becomes 6' 0.0".
     */
    private String displayInFeet(double distance) {
        int feet = (int) Math.floor(PocketAC.convertMMtoFeet(distance));
        double inches = (PocketAC.convertMMtoFeet(distance) - feet) * 12;
        if (inches >= 11.999) {
            feet = feet + 1;
            inches = inches - 11.999;

        }
        return feet + "' " + decimalFormat.format(inches) + "\"";
    }

}
