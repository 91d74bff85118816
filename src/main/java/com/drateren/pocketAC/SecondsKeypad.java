/*
 * Runs a dialog-style keypad where the user types a duration as seconds, as minutes:seconds or as
 * hours:minutes:seconds, each with an optional decimal part, and returns it as a total number of
 * seconds. Taps and hardware keys both reach onClick, which edits the read-only text field and
 * moves the state field through a small entry machine that decides when a colon or a point may be
 * typed. Back and long-press back delete text and wind that state back. The add buttons convert
 * the current entry to seconds, add a fixed amount and rewrite the field through displayTime. Done
 * passes the text through convertToSeconds and hands the total back in the action string of a
 * result Intent.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This activity is the click and long-click listener for every button, so all input ends in
 * onClick or onLongClick.
 */
public class SecondsKeypad extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button colon;
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;
    /**
     * Shows the entry. It takes no typed input (see the key listener in onCreate) and is changed
     * only by onClick, onLongClick and addValue.
     */
    private EditText number;

    /**
     * Entry stage: 0 empty, 1 digits of the first part, 2 just after the first colon, 3 digits of
     * the second part, 4 just after the second colon, 5 digits of the third part, 6 after a
     * decimal point, when no colon may follow. It must stay in step with the text in number.
     */
    private int state = 0;
    /**
     * True while the text holds a decimal point, so only one point can be typed.
     */
    private Boolean decimalCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "isLight" preference picks the theme, which is applied before super.onCreate so the
        // dialog's views are built with it.
        SharedPreferences sharedPref = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = sharedPref.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }
        super.onCreate(savedInstanceState);
        // Restores the entry stage after recreation, for example on rotation, so it keeps matching
        // the text shown in the field.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 0);
            decimalCheck = savedInstanceState.getBoolean("decimalCheck", false);
        }
        setContentView(R.layout.seconds_keypad);

        number = (EditText) findViewById(R.id.number);

        button0 = (Button) findViewById(R.id.n0);
        button1 = (Button) findViewById(R.id.n1);
        button2 = (Button) findViewById(R.id.n2);
        button3 = (Button) findViewById(R.id.n3);
        button4 = (Button) findViewById(R.id.n4);
        button5 = (Button) findViewById(R.id.n5);
        button6 = (Button) findViewById(R.id.n6);
        button7 = (Button) findViewById(R.id.n7);
        button8 = (Button) findViewById(R.id.n8);
        button9 = (Button) findViewById(R.id.n9);

        colon = (Button) findViewById(R.id.colon);
        buttonPeriod = (Button) findViewById(R.id.period);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);

        Button add1 = (Button) findViewById(R.id.add1min);
        Button add5 = (Button) findViewById(R.id.add5min);
        Button add15 = (Button) findViewById(R.id.add15min);
        Button add1hour = (Button) findViewById(R.id.add1hour);

        TextView keyPadTitle = (TextView) findViewById(R.id.keypad_title);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);

        colon.setOnClickListener(this);
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonBack.setOnLongClickListener(this);

        add1.setOnClickListener(this);
        add5.setOnClickListener(this);
        add15.setOnClickListener(this);
        add1hour.setOnClickListener(this);

        colon.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.done), PorterDuff.Mode.MULTIPLY);
        add1.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.aux2), PorterDuff.Mode.MULTIPLY);
        add5.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.aux2), PorterDuff.Mode.MULTIPLY);
        add15.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.aux2), PorterDuff.Mode.MULTIPLY);
        add1hour.getBackground().setColorFilter(ContextCompat.getColor(SecondsKeypad.this,R.color.aux2), PorterDuff.Mode.MULTIPLY);

        // With no key listener the field accepts no typing, leaving the buttons and onKeyUp as the
        // only ways to edit it.
        number.setKeyListener(null);

        Bundle extras = getIntent().getExtras();
        // Without extras the title keeps its layout text; with extras but no title key it shows
        // "Time".
        if(extras!=null)
        {
            keyPadTitle.setText(extras.getString("keypad_title", "Time"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are saved under the same keys that onCreate reads back.
        outState.putInt("state", state);
        outState.putBoolean("decimalCheck", decimalCheck);
    }

    @Override
    public void onClick(View v) {
        String value = number.getText().toString();
        switch(v.getId()) {
            case R.id.n0:
                // Digits stop being added once the text reaches 11 characters.
                if(value.length() < 11) {
                    number.append("0");
                }
                // A digit moves an empty entry, or one just after a colon, to the matching digits
                // stage (0 to 1, 2 to 3, 4 to 5). The checks run in order, but no target is a
                // later source, so one press moves at most one stage; stages 1, 3, 5 and 6 stay as
                // they are.
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n1:
                if(value.length() < 11) {
                    number.append("1");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n2:
                if(value.length() < 11) {
                    number.append("2");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n3:
                if(value.length() < 11) {
                    number.append("3");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n4:
                if(value.length() < 11) {
                    number.append("4");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n5:
                if(value.length() < 11) {
                    number.append("5");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n6:
                if(value.length() < 11) {
                    number.append("6");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n7:
                if(value.length() < 11) {
                    number.append("7");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n8:
                if(value.length() < 11) {
                    number.append("8");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.n9:
                if(value.length() < 11) {
                    number.append("9");
                }
                if(state == 0){
                    state = 1;
                }
                if(state == 2){
                    state = 3;
                }
                if(state == 4){
                    state = 5;
                }
                break;

            case R.id.period:
                // Setting state 6 here also blocks any further colon. A point straight after a
                // colon is written "0." so the part stays parseable.
                if(!decimalCheck) {
                    // From an empty entry the point is written alone, which done treats as no
                    // input.
                    number.append(state == 2 || state == 4 ? "0." : ".");
                    decimalCheck = true;
                    state = 6;
                }
                break;

            case R.id.colon:
                // A colon is accepted only right after digits of the first or second part, so at
                // most two colons appear, never two in a row and never after the point. A press in
                // stage 1 sets 2, which the next check does not match, so one press adds one
                // colon.
                if(state == 1){
                    number.append(":");
                    state = 2;
                }
                if(state == 3){
                    number.append(":");
                    state = 4;
                }
                break;

            case R.id.done:
                String entered = number.getText().toString();
                // An empty entry or a lone point closes the keypad without setting a result, so
                // the caller gets the default cancelled result.
                if(entered.length() == 0 || entered.equals(".")) {
                    finish();
                } else {
                    entered = convertToSeconds(entered);
                    Intent returnIntent = new Intent();
                    // The total travels as the Intent's action string; for example "1:30" returns
                    // "90.0".
                    returnIntent.setAction(entered);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    break;
                }
                break;

            case R.id.back:
                // The stage is wound back from the character about to be removed. colonCount
                // counts every colon in the text, a trailing one included, and decides which part
                // the entry returns to.
                int length = value.length();
                int colonCount = 0;
                if(length > 0) {
                    length--;
                    for(int i=0; i<value.length(); i++) {
                        if (value.charAt(i) == ':') {
                            colonCount++;
                        }
                    }
                    // Removing a colon returns to the digits of the part before it: "12:" (one
                    // colon) goes back to stage 1, and "1:2:" (two colons) goes back to stage 3.
                    if (value.charAt(length) == ':') {
                        if(colonCount == 1) {
                            state = 1;
                        }
                        if(colonCount == 2) {
                            state = 3;
                        }
                    }
                    // Removing the point allows a point again and returns to the digits stage of
                    // the current part, chosen by how many colons come before it.
                    if (value.charAt(length) == '.') {
                        if(colonCount == 0) {
                            state = 1;
                        }
                        if(colonCount == 1) {
                            state = 3;
                        }
                        if(colonCount == 2) {
                            state = 5;
                        }
                        decimalCheck = false;
                    }
                    // Left just after a colon, the entry waits for digits again, as after typing it.
                    if (length > 0 && value.charAt(length - 1) == ':') {
                        // For example, deleting "5" from "1:5" leaves "1:" with one colon, so
                        // state becomes 2.
                        state = colonCount * 2;
                    }
                    value = value.substring(0, length);
                    number.setText(value);
                }
                // Emptying the field resets to stage 0 so the next digit starts the first part.
                if (number.getText().toString().length()==0) {
                    state = 0;
                }
                break;

            case R.id.add1min:
                // The add buttons act only while the text is under 11 characters. Output such as
                // "00:01:00.0" has 10, so repeated adds keep working until the hours reach three
                // digits ("100:00:00.0").
                if(value.length() < 11) {
                    addValue(value, 60);
                }
                break;

            case R.id.add5min:
                if(value.length() < 11) {
                    addValue(value, 300);
                }
                break;

            case R.id.add15min:
                if(value.length() < 11) {
                    addValue(value, 900);
                }
                break;

            case R.id.add1hour:
                if(value.length() < 11) {
                    addValue(value, 3600);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch(v.getId()) {
            case R.id.back:
                // Clears the entry and both flags at once. Returning true consumes the long press,
                // so it is not also handled as a click.
                number.setText("");
                decimalCheck = false;
                state = 0;
                return true;
            default:
                return false;
        }
    }

    /**
     * Reduces the current entry to seconds, adds secondsToAdd and rewrites the field as
     * hours:minutes:seconds. For example, "1:30" gives 90.0 + 60 = 150, and the field shows
     * "00:02:30.0".
     */
    private void addValue(String value, int secondsToAdd) {
        String s;
        // A lone decimal point counts as an empty entry
        if(value.length()<1 || value.equals(".")) {
            s = displayTime(secondsToAdd);
        } else {
            // Any form convertToSeconds accepts, such as "90", "1:30" or "0:1:30.5", is first
            // reduced to a seconds string and parsed back.
            s = displayTime((float) Double.parseDouble(convertToSeconds(value)) + secondsToAdd);
        }
        number.setText(s);
        // The total always shows a decimal part, so no second period or further colon may follow.
        decimalCheck = true;
        state = 6;
    }

    /**
     * Splits the entry on colons and reads the parts from right to left as seconds, minutes and
     * hours, returning their sum through Double.toString. For example, "1:02:03.5" gives 3600 +
     * 120 + 3.5, returned as "3723.5".
     */
    private String convertToSeconds(String time) {
        // String.split drops trailing empty strings, so without the added "0" an entry like "5:"
        // would split into one part and be read as 5 seconds instead of 5 minutes.
        String[] timeParts = (time.endsWith(":") ? time + "0" : time).split(":");
        double hours, minutes, seconds;
        hours = minutes = seconds = 0;
        // Each part may carry a fraction and is read by Double.parseDouble, which also accepts
        // forms such as ".5" and "0.".
        if (timeParts.length == 1) {
            seconds = Double.parseDouble(timeParts[0]);
        }
        if (timeParts.length == 2) {
            minutes = Double.parseDouble(timeParts[0])*60;
            seconds = Double.parseDouble(timeParts[1]);
        }
        if (timeParts.length == 3) {
            hours = Double.parseDouble(timeParts[0])*3600;
            minutes = Double.parseDouble(timeParts[1])*60;
            seconds = Double.parseDouble(timeParts[2]);
        }
        double returned = seconds + hours + minutes;
        return Double.toString(returned);
    }

    /**
     * Formats a seconds count as two-digit hours and minutes and seconds to one decimal place. For
     * example, 3723.5 becomes "01:02:03.5" and 150 becomes "00:02:30.0".
     */
    private String displayTime(double time) {
        // US symbols with '.' as the decimal separator keep the output in a form convertToSeconds
        // can parse back, whatever the device locale.
        DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(Locale.US);
        customSymbols.setDecimalSeparator('.');
        customSymbols.setGroupingSeparator(',');
        String pattern = "00.0";
        DecimalFormat df = new DecimalFormat(pattern, customSymbols);
        // Rounding to tenths first lets a value like 59.96 carry into the minutes: it becomes
        // 60.0, which gives mins 1 and secs 0, so the result is "00:01:00.0" and not a seconds
        // field of 60.0.
        time = Math.round(time * 10) / 10.0;
        // The cast applies to time before dividing, so this is whole-number division. Hours are
        // not capped, and from 100 hours they print with three digits.
        int hrs = (int) time / 3600;
        int mins = (int) (time % 3600) / 60;
        // The seconds keep their tenth: 3723.5 % 60 is 3.5, which the "00.0" pattern prints as
        // "03.5".
        double secs = time % 60;
        String hours = String.format(Locale.US, "%02d", hrs);
        String minutes = String.format(Locale.US, "%02d", mins);
        String seconds = df.format(secs);
        return hours + ":" + minutes + ":" + seconds;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                button0.performClick();
                return true;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                button1.performClick();
                return true;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                button2.performClick();
                return true;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                button3.performClick();
                return true;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                button4.performClick();
                return true;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                button5.performClick();
                return true;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                button6.performClick();
                return true;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                button7.performClick();
                return true;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                button8.performClick();
                return true;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                button9.performClick();
                return true;
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                buttonPeriod.performClick();
                return true;
            // The semicolon key stands in for the colon button.
            case KeyEvent.KEYCODE_SEMICOLON:
                colon.performClick();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                buttonDone.performClick();
                return true;
            case KeyEvent.KEYCODE_DEL:
                // DEL performs a single back step, not the long-press clear.
                buttonBack.performClick();
                return true;
            default:
                // Otherwise, let the parent class handle it.
                return super.onKeyUp(keyCode, event);
        }
    }
}
