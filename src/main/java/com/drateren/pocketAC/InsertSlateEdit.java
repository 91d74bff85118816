/*
 * Edits one slate record. It fills the form from the launching intent's extras, lets the user type
 * some fields directly and fills others through keypad activities started for a result, and on
 * save hands every value back in a result intent. The keypadType field records which keypad was
 * launched last, so onActivityResult can send the returned action string to the matching field; it
 * is kept in the saved instance state so that routing survives the activity being recreated. The
 * focus distance travels as one comma-joined string. parseMarks splits it into up to three mark
 * fields and combineMarks rejoins them, while numMarks and toggleMarks decide how many mark rows
 * are visible. The date picker's position is written to its own preferences file on destroy and
 * read back on create, and it is formatted according to a preference when the record is saved.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Implementing OnClickListener lets a single onClick serve every button, clear icon, mark
 * add/remove icon and keypad-backed field, dispatching on the view id.
 */
public class InsertSlateEdit extends AppCompatActivity implements View.OnClickListener {

    private EditText scene;
    private EditText roll;
    private EditText director;
    private EditText dp;
    private EditText prod;
    private EditText filters;
    private EditText shot;
    /**
     * Pan, tilt, roll angle, lens, focus marks and aperture are made non-focusable in onCreate, so
     * their text only changes through keypad results or through the extras.
     */
    private EditText pan;
    private EditText tilt;
    private EditText rollangle;
    private EditText lens;
    private EditText focus;
    /**
     * The second and third focus marks, whose rows are visible only when numMarks is 2 or 3
     * respectively.
     */
    private EditText focus2;
    private EditText focus3;
    private EditText aperture;
    private EditText stock;
    private EditText notes;

    /**
     * These clear icons are shown only while their field holds text; the text watchers and the
     * clear handlers keep that in step.
     */
    private ImageView filterClearButton;
    private ImageView notesClearButton;

    private DatePicker datePicker;

    /**
     * Visibility of these add and remove icons is set by toggleMarks according to numMarks.
     */
    private ImageView addMark;
    private ImageView addMark2;
    private ImageView removeMark2;
    private ImageView removeMark3;

    /**
     * Both of these are shown or hidden in onResume from the default preferences, so a settings
     * change takes effect when the user returns.
     */
    private View shot_row;
    private LinearLayout shotInfoBox;

    /**
     * The "InsertSlateEdit" preferences file, which holds only the last picked year, month and
     * day.
     */
    private SharedPreferences settings;

    // which keypad was opened last, so its result goes to the matching field
    private int keypadType = 0;
    /**
     * True when the units preference is "1" and false when it is "2"; any other value leaves the
     * previous value. It picks the focus keypad class and decides whether " m" is appended to a
     * returned mark.
     */
    private boolean feet;
    /**
     * When set, tapping the lens field opens LensPresetList instead of LensKeypad.
     */
    private boolean lensPreset;
    /**
     * Number of visible focus marks, from 1 to 3. combineMarks ignores the text of rows beyond
     * this count.
     */
    private int numMarks = 1;

    /**
     * A single request code is used for every keypad, so the field that receives a result is
     * chosen by keypadType and not by this code.
     */
    private final static int GET_CODE = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keypadType", keypadType);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it. The light/dark flag comes from the "PocketAC" preferences file.
        final SharedPreferences sp = getSharedPreferences("PocketAC", 0);
        if(sp.getBoolean("isLight", false)) {
            this.setTheme(R.style.Theme_ApertureList_Light);
        } else {
            this.setTheme(R.style.Theme_ApertureList_Dark);
        }

        super.onCreate(icicle);
        if (icicle != null)
            keypadType = icicle.getInt("keypadType", 0);
        // Unless the device is flagged as a tablet, the screen is locked to portrait; 1 is the
        // platform's portrait orientation constant.
        if(!sp.getBoolean("isTablet", false)) {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.insert_slate_edit);

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        scene = (EditText) findViewById(R.id.scene_field);
        roll = (EditText) findViewById(R.id.roll_field);
        director = (EditText) findViewById(R.id.director_field);
        dp = (EditText) findViewById(R.id.dp_field);
        prod = (EditText) findViewById(R.id.prod_field);
        filters = (EditText) findViewById(R.id.filters_field);
        shot = (EditText) findViewById(R.id.shot_field);
        pan = (EditText) findViewById(R.id.pan);
        tilt = (EditText) findViewById(R.id.tilt);
        rollangle = (EditText) findViewById(R.id.rollangle);
        lens = (EditText) findViewById(R.id.lens);
        aperture = (EditText) findViewById(R.id.aperture);
        focus = (EditText) findViewById(R.id.focus);
        focus2 = (EditText) findViewById(R.id.focus2);
        focus3 = (EditText) findViewById(R.id.focus3);
        stock = (EditText) findViewById(R.id.stock);
        notes = (EditText) findViewById(R.id.notes);

        Button save = (Button) findViewById(R.id.save_button);
        Button cancel = (Button) findViewById(R.id.cancel_button);
        Button filterKeypad = (Button) findViewById(R.id.filter_keypad);
        Button stockKeypad = (Button) findViewById(R.id.stock_keypad);
        Button remarksKeypad = (Button) findViewById(R.id.remarks_keypad);

        shot_row = findViewById(R.id.shot_row);
        shotInfoBox = (LinearLayout) findViewById(R.id.shotInfoBox);

        addMark = (ImageView) findViewById(R.id.focus_add);
        addMark2 = (ImageView) findViewById(R.id.focus2_add);
        removeMark2 = (ImageView) findViewById(R.id.focus2_remove);
        removeMark3 = (ImageView) findViewById(R.id.focus3_remove);

        filterClearButton = (ImageView) findViewById(R.id.filters_clear);
        notesClearButton = (ImageView) findViewById(R.id.notes_clear);

        // onTextChanged also fires on programmatic setText and clear, so the clear icon tracks the
        // notes text whatever changed it.
        notes.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(notes.getText().length() > 0) {
                    notesClearButton.setVisibility(View.VISIBLE);
                }else {
                    notesClearButton.setVisibility(View.GONE);
                }

            }
        });

        // Same pattern as for notes: the filters clear icon is visible exactly while filters is
        // non-empty.
        filters.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(filters.getText().length() > 0) {
                    filterClearButton.setVisibility(View.VISIBLE);
                }else {
                    filterClearButton.setVisibility(View.GONE);
                }

            }
        });

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        filterKeypad.setOnClickListener(this);
        stockKeypad.setOnClickListener(this);
        remarksKeypad.setOnClickListener(this);

        filterClearButton.setOnClickListener(this);
        notesClearButton.setOnClickListener(this);

        addMark.setOnClickListener(this);
        addMark2.setOnClickListener(this);
        removeMark2.setOnClickListener(this);
        removeMark3.setOnClickListener(this);

        // Each keypad-backed field is made non-focusable so a tap goes to onClick and opens its
        // keypad rather than the soft keyboard.
        tilt.setOnClickListener(this);
        tilt.setFocusable(false);
        pan.setOnClickListener(this);
        pan.setFocusable(false);
        rollangle.setOnClickListener(this);
        rollangle.setFocusable(false);
        lens.setOnClickListener(this);
        lens.setFocusable(false);
        aperture.setOnClickListener(this);
        aperture.setFocusable(false);
        focus.setOnClickListener(this);
        focus.setFocusable(false);
        focus2.setOnClickListener(this);
        focus2.setFocusable(false);
        focus3.setOnClickListener(this);
        focus3.setFocusable(false);

        // Tints the save button's background with the done color using MULTIPLY, so the drawable's
        // shading is kept.
        save.getBackground().setColorFilter(ContextCompat.getColor(InsertSlateEdit.this, R.color.done), PorterDuff.Mode.MULTIPLY);

        // When no date is stored, the picker starts on today's date. The stored month is 0-based,
        // as both DatePicker and Calendar.MONTH use it.
        settings = getSharedPreferences("InsertSlateEdit", 0);
        Calendar c = Calendar.getInstance();
        int year = settings.getInt("year", c.get(Calendar.YEAR));
        int month = settings.getInt("month", c.get(Calendar.MONTH));
        int day = settings.getInt("day", c.get(Calendar.DAY_OF_MONTH));

        datePicker.updateDate(year, month, day);

        Bundle extras = getIntent().getExtras();

        // Without extras the form stays empty apart from the date, and no field gets initial
        // focus.
        if(extras != null) {
            // The focus extra is a numeric string. Values 3 and 8 and any other value without a
            // case leave focus where the layout puts it, and a non-numeric value makes parseInt
            // throw.
            String focusKey = extras.getString("focus", "0");
            int focus = Integer.parseInt(focusKey);

            switch(focus) {
                case 0:
                    prod.setFocusable(true);
                    prod.requestFocus();
                    break;
                case 1:
                    roll.setFocusable(true);
                    roll.requestFocus();
                    break;
                case 2:
                    scene.setFocusable(true);
                    scene.requestFocus();
                    break;
                case 4:
                    director.setFocusable(true);
                    director.requestFocus();
                    break;
                case 5:
                    dp.setFocusable(true);
                    dp.requestFocus();
                    break;
                case 6:
                    filters.setFocusable(true);
                    filters.requestFocus();
                    break;
                case 7:
                    shot.setFocusable(true);
                    shot.requestFocus();
                    break;
                case 9:
                    // Lens is made focusable only long enough for requestFocus to succeed, then
                    // made non-focusable again so a later tap still opens the keypad.
                    lens.setFocusable(true);
                    lens.requestFocus();
                    lens.setFocusable(false);
                    break;
            }

            // Each field is read from the extra with the same key that the save branch writes, so
            // a record can go out and come back unchanged.
            scene.setText(extras.getString("scene"));
            roll.setText(extras.getString("roll"));
            director.setText(extras.getString("director"));
            dp.setText(extras.getString("dp"));
            prod.setText(extras.getString("prod"));
            filters.setText(extras.getString("filters"));
            shot.setText(extras.getString("shot"));
            pan.setText(extras.getString("pan"));
            tilt.setText(extras.getString("tilt"));
            rollangle.setText(extras.getString("rollangle"));
            lens.setText(extras.getString("lens"));
            // Fills the focus, focus2 and focus3 mark fields and sets the visible mark rows to
            // match the number of marks found.
            parseMarks(extras.getString("focusDistance"));
            aperture.setText(extras.getString("aperture"));
            stock.setText(extras.getString("stock"));
            notes.setText(extras.getString("notes"));

            if(notes.getText().length() > 0) {
                notesClearButton.setVisibility(View.VISIBLE);
            }

            if(filters.getText().length() > 0) {
                filterClearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settings.edit().putInt("day", datePicker.getDayOfMonth()).apply();
        settings.edit().putInt("month", datePicker.getMonth()).apply();
        settings.edit().putInt("year", datePicker.getYear()).apply();
    }

    @Override
    protected void onResume() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A slate_option of "0" hides the shot row. Any other value shows it.
        if(prefs.getString("slate_option", "0").equals("0")) {
            shot_row.setVisibility(View.GONE);
        } else {
            shot_row.setVisibility(View.VISIBLE);
        }
        if(prefs.getBoolean("slate_shot_info", false)) {
            shotInfoBox.setVisibility(View.VISIBLE);
        } else {
            shotInfoBox.setVisibility(View.GONE);
        }
        if(prefs.getString("units", "1").equals("1")) {
            feet = true;
        }
        else if(prefs.getString("units", "1").equals("2")) {
            feet = false;
        }

        lensPreset = prefs.getBoolean("lens_preset", false);

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {

            case R.id.aperture:
                Intent intentApertureKeypad = new Intent(this, ApertureKeypad.class);
                startActivityForResult(intentApertureKeypad, GET_CODE);
                keypadType = 6;
                break;

            case R.id.cancel_button:
                finish();
                break;

            case R.id.filter_keypad:
                Intent intentKeypad = new Intent(this, FilterKeypadv2.class);
                startActivityForResult(intentKeypad, GET_CODE);
                keypadType = 1;
                break;

            case R.id.filters_clear:
                filters.getText().clear();
                filterClearButton.setVisibility(View.GONE);
                break;

            case R.id.focus:
                // Feet and metric keypads get different codes, but onActivityResult treats each
                // pair the same and uses feet again to decide on the " m" suffix.
                Intent intentKeypad5;
                if(feet) {
                    intentKeypad5 = new Intent(this, FocusFeetKeypad.class);
                    intentKeypad5.putExtra("keypad_position", "right");
                    intentKeypad5.putExtra("keypad_title", "Focus");
                    startActivityForResult(intentKeypad5, GET_CODE);
                    keypadType = 7;
                } else {
                    intentKeypad5 = new Intent(this, FocusKeypad.class);
                    intentKeypad5.putExtra("keypad_position", "right");
                    intentKeypad5.putExtra("keypad_title", "Focus");
                    startActivityForResult(intentKeypad5, GET_CODE);
                    keypadType = 8;
                }
                break;

            case R.id.focus2:
                Intent intent2Keypad;
                if(feet) {
                    intent2Keypad = new Intent(this, FocusFeetKeypad.class);
                    intent2Keypad.putExtra("keypad_position", "right");
                    intent2Keypad.putExtra("keypad_title", "Focus");
                    startActivityForResult(intent2Keypad, GET_CODE);
                    keypadType = 16;
                } else {
                    intent2Keypad = new Intent(this, FocusKeypad.class);
                    intent2Keypad.putExtra("keypad_position", "right");
                    intent2Keypad.putExtra("keypad_title", "Focus");
                    startActivityForResult(intent2Keypad, GET_CODE);
                    keypadType = 17;
                }
                break;

            case R.id.focus_add:
                // The add and remove cases change only numMarks and visibility. Text typed into a
                // hidden mark stays in its field, but combineMarks leaves it out of the saved
                // value.
                numMarks = 2;
                toggleMarks();
                break;

            case R.id.focus2_add:
                numMarks = 3;
                toggleMarks();
                break;

            case R.id.focus2_remove:
                // Removing the second mark goes straight back to one row, hiding the third row as
                // well.
                numMarks = 1;
                toggleMarks();
                break;

            case R.id.focus3:
                Intent intent3Keypad;
                if(feet) {
                    intent3Keypad = new Intent(this, FocusFeetKeypad.class);
                    intent3Keypad.putExtra("keypad_position", "right");
                    intent3Keypad.putExtra("keypad_title", "Focus");
                    startActivityForResult(intent3Keypad, GET_CODE);
                    keypadType = 18;
                } else {
                    intent3Keypad = new Intent(this, FocusKeypad.class);
                    intent3Keypad.putExtra("keypad_position", "right");
                    intent3Keypad.putExtra("keypad_title", "Focus");
                    startActivityForResult(intent3Keypad, GET_CODE);
                    keypadType = 19;
                }
                break;

            case R.id.focus3_remove:
                numMarks = 2;
                toggleMarks();
                break;

            case R.id.lens:
                // The preset list and the keypad both report through keypadType 5, so their
                // results are handled alike: the action string becomes the lens text.
                Intent intentKeypad4;
                if(lensPreset) {
                    intentKeypad4 = new Intent(this, LensPresetList.class);
                    intentKeypad4.putExtra("editMode", false);
                    startActivityForResult(intentKeypad4, GET_CODE);
                }else {
                    intentKeypad4 = new Intent(this, LensKeypad.class);
                    intentKeypad4.putExtra("keypad_position", "right");
                    startActivityForResult(intentKeypad4, GET_CODE);
                }
                keypadType = 5;
                break;

            case R.id.notes_clear:
                notes.getText().clear();
                notesClearButton.setVisibility(View.GONE);
                break;

            case R.id.pan:
                Intent intentKeypad2 = new Intent(this, Negative_Keypad.class);
                intentKeypad2.putExtra("keypad_title", "Pan");
                intentKeypad2.putExtra("keypad_position", "right");
                startActivityForResult(intentKeypad2, GET_CODE);
                keypadType = 3;
                break;

            case R.id.remarks_keypad:
                Intent intentKeypadRemarks = new Intent(this, NoteKeypadv2.class);
                startActivityForResult(intentKeypadRemarks, GET_CODE);
                keypadType = 10;
                break;

            case R.id.rollangle:
                Intent intentKeypad2A = new Intent(this, Negative_Keypad.class);
                intentKeypad2A.putExtra("keypad_title", "Roll");
                intentKeypad2A.putExtra("keypad_position", "right");
                startActivityForResult(intentKeypad2A, GET_CODE);
                keypadType = 4;
                break;

            case R.id.save_button:
                // The production name travels as the intent's action rather than as an extra.
                // Every other value goes out as a string extra under the key read in onCreate. The
                // date is sent as a formatted string under "date", and the marks are sent joined
                // under "focusDistance".
                Intent result = new Intent();
                result.setAction(prod.getText().toString());
                result.putExtra("scene", scene.getText().toString());
                result.putExtra("roll", roll.getText().toString());
                result.putExtra("director", director.getText().toString());
                result.putExtra("dp", dp.getText().toString());
                result.putExtra("date", displayDate());
                result.putExtra("filters", filters.getText().toString());
                result.putExtra("shot", shot.getText().toString());
                result.putExtra("pan", pan.getText().toString());
                result.putExtra("tilt", tilt.getText().toString());
                result.putExtra("rollangle", rollangle.getText().toString());
                result.putExtra("lens", lens.getText().toString());
                result.putExtra("focusDistance", combineMarks());
                result.putExtra("aperture", aperture.getText().toString());
                result.putExtra("stock", stock.getText().toString());
                result.putExtra("notes", notes.getText().toString());

                // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED
                // and can tell the two exits apart.
                setResult(RESULT_OK, result);
                finish();
                break;
            case R.id.stock_keypad:
                Intent intentKeypadStock = new Intent(this, StockKeypad.class);
                startActivityForResult(intentKeypadStock, GET_CODE);
                keypadType = 9;
                break;
            case R.id.tilt:
                Intent intentKeypad3 = new Intent(this, Negative_Keypad.class);
                intentKeypad3.putExtra("keypad_title", "Tilt");
                intentKeypad3.putExtra("keypad_position", "right");
                startActivityForResult(intentKeypad3, GET_CODE);
                keypadType = 2;
                break;
        }
    }

    private String displayDate() {
        // Builds the date in the format chosen by the date_option preference, which defaults to
        // "21". The month is 0-based in DatePicker, hence the +1. For example, 5 March 2021 gives
        // "3/5/2021" under 21 and "2021-3-5" under 26, with no zero padding. An option outside
        // 20–27 returns the empty string, and a non-numeric option makes parseInt throw.
        String dateDisplayed = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String dateOption = prefs.getString("date_option","21");
        switch(Integer.parseInt(dateOption)) {
            case 20:
                dateDisplayed = String.valueOf(datePicker.getDayOfMonth()) + "/" + String.valueOf(datePicker.getMonth() + 1) + "/" + String.valueOf(datePicker.getYear());
                break;
            case 21:
                dateDisplayed = String.valueOf(datePicker.getMonth() + 1) + "/" + String.valueOf(datePicker.getDayOfMonth()) + "/" + String.valueOf(datePicker.getYear());
                break;
            case 22:
                dateDisplayed = String.valueOf(datePicker.getYear()) + "/" + String.valueOf(datePicker.getMonth() + 1) + "/" + String.valueOf(datePicker.getDayOfMonth());
                break;
            case 23:
                dateDisplayed = String.valueOf(datePicker.getYear()) + "/" +  String.valueOf(datePicker.getDayOfMonth()) + "/" + String.valueOf(datePicker.getMonth() + 1);
                break;
            case 24:
                dateDisplayed = String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear());
                break;
            case 25:
                dateDisplayed = String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getYear());
                break;
            case 26:
                dateDisplayed = String.valueOf(datePicker.getYear()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getDayOfMonth());
                break;
            case 27:
                dateDisplayed = String.valueOf(datePicker.getYear()) + "-" + String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1);
                break;
        }
        return dateDisplayed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filtersString;
        if(requestCode == GET_CODE) {
            // A cancelled keypad blanks its target field for codes 2–8 and 16–19, while filters,
            // stock and notes keep their text. keypadType is not reset on this path.
            if(resultCode == RESULT_CANCELED) {
                if(keypadType == 2) {
                    tilt.setText("");
                }
                if(keypadType == 3) {
                    pan.setText("");
                }
                if(keypadType == 4) {
                    rollangle.setText("");
                }
                if(keypadType == 5) {
                    lens.setText("");
                }
                if(keypadType == 6) {
                    aperture.setText("");
                }
                if((keypadType == 7) || (keypadType == 8)) {
                    focus.setText("");
                }
                if((keypadType == 16) || (keypadType == 17)) {
                    focus2.setText("");
                }
                if((keypadType == 18) || (keypadType == 19)) {
                    focus3.setText("");
                }
            }else if(data != null) {
                // Filters accumulate: each new pick is appended after ", ". For example, "ND.6"
                // followed by a pick of "Pola" gives "ND.6, Pola".
                if(keypadType == 1) {
                    if(!filters.getText().toString().equals("")) {
                        filtersString = filters.getText().toString() + ", ";
                    }else {
                        filtersString = "";
                    }
                    filters.setText(filtersString + data.getAction());
                }
                if(keypadType == 2) {
                    // The angle keypads return a bare number, and a degree sign is appended, so
                    // "15" becomes "15°".
                    tilt.setText(data.getAction() + "\u00b0");
                }
                if(keypadType == 3) {
                    pan.setText(data.getAction() + "\u00b0");
                }
                if(keypadType == 4) {
                    rollangle.setText(data.getAction() + "\u00b0");
                }
                if(keypadType == 5) {
                    lens.setText(data.getAction());
                }
                if(keypadType == 6) {
                    aperture.setText(data.getAction());
                }
                if((keypadType == 7) || (keypadType == 8)) {
                    focus.setText(data.getAction());
                    // Metric marks get a " m" suffix, so "2.5" becomes "2.5 m". Feet values are
                    // shown as returned.
                    if(!feet) {
                        focus.append(" m");
                    }
                }
                if((keypadType == 16) || (keypadType == 17)) {
                    focus2.setText(data.getAction());
                    if(!feet) {
                        focus2.append(" m");
                    }
                }
                if((keypadType == 18) || (keypadType == 19)) {
                    focus3.setText(data.getAction());
                    if(!feet) {
                        focus3.append(" m");
                    }
                }
                if(keypadType == 9) {
                    stock.setText(data.getAction());
                }
                // Notes use the same append-with-comma rule as filters, reusing the same temporary
                // string.
                if(keypadType == 10) {
                    if(!notes.getText().toString().equals("")) {
                        filtersString = notes.getText().toString() + ", ";
                    }else {
                        filtersString = "";
                    }
                    notes.setText(filtersString + data.getAction());
                }
                // keypadType is reset only after data has been applied. A stray later result with
                // data then matches no field.
                keypadType = 0;
            }
        }
    }

    /**
     * Splits the stored focus distance on every comma, trimming each mark, filling up to three mark
     * fields in order and setting numMarks to the number filled. Tokens past the third are
     * dropped. An empty string fills nothing and leaves numMarks as it was.
     */
    private void parseMarks(String marks) {
        StringTokenizer st = new StringTokenizer(marks, ",");
        if(st.hasMoreTokens()) {
            focus.setText(st.nextToken().trim());
            numMarks = 1;
        }
        if(st.hasMoreTokens()) {
            focus2.setText(st.nextToken().trim());
            numMarks = 2;
        }
        if(st.hasMoreTokens()) {
            focus3.setText(st.nextToken().trim());
            numMarks = 3;
        }

        // toggleMarks runs even when nothing was parsed, so the visible rows always match
        // numMarks. For example, "2 m, 4 m" fills focus with "2 m" and focus2 with "4 m", sets
        // numMarks to 2 and shows two rows.
        toggleMarks();
    }

    private String combineMarks() {
        // Always starts with the first mark's text, even if it is empty, then adds each later mark
        // only when it is non-empty and its row is visible. With focus "2 m", an empty focus2,
        // focus3 "5 m" and numMarks 3, the result is "2 m, 5 m". If focus is empty and focus2 is
        // "4 m", the result ", 4 m" reads back through parseMarks with "4 m" as the first mark,
        // because StringTokenizer skips the leading delimiter.
        String result = focus.getText().toString();

        if((focus2.length() > 0) && (numMarks > 1)) {
            result += ", " + focus2.getText().toString();
        }
        if((focus3.length() > 0) && (numMarks > 2)) {
            result += ", " + focus3.getText().toString();
        }
        return result;
    }

    private void toggleMarks() {
        // The two container rows are looked up on each call rather than stored as fields.
        LinearLayout focus2Container = (LinearLayout) findViewById(R.id.focus2_container);
        LinearLayout focus3Container = (LinearLayout) findViewById(R.id.focus3_container);
        // Case 3 hides the second row's add and remove icons so only the third row's remove icon
        // can step back. The default branch covers 1 and any other value, showing only the first
        // add icon and hiding both extra rows.
        switch(numMarks) {
            case 2:
                addMark.setVisibility(View.GONE);
                addMark2.setVisibility(View.VISIBLE);
                removeMark2.setVisibility(View.VISIBLE);
                focus2Container.setVisibility(View.VISIBLE);
                focus3Container.setVisibility(View.GONE);
                break;
            case 3:
                addMark.setVisibility(View.GONE);
                addMark2.setVisibility(View.GONE);
                removeMark2.setVisibility(View.GONE);
                removeMark3.setVisibility(View.VISIBLE);
                focus2Container.setVisibility(View.VISIBLE);
                focus3Container.setVisibility(View.VISIBLE);
                break;
            default:
                addMark.setVisibility(View.VISIBLE);
                focus2Container.setVisibility(View.GONE);
                focus3Container.setVisibility(View.GONE);
                break;
        }
    }

}
