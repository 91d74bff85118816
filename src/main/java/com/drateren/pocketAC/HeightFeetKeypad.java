/*
 * Shows a keypad for entering a height such as 5'11" and returns the typed text to the calling
 * activity as the action string of the result Intent. Digits, period, feet and inches keys append
 * to a read-only field. The state field records how far the entry has progressed, so each key is
 * accepted only where the format allows it. onClick advances state, back and long-press back step
 * it back or reset it, and onSaveInstanceState keeps state and decimalCheck across recreation.
 * onKeyUp routes hardware keys, including the apostrophe for feet, through the same buttons.
 */
package com.drateren.pocketAC;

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

public class HeightFeetKeypad extends AppCompatActivity implements Button.OnClickListener, Button.OnLongClickListener {

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button button0;
    private Button inches;
    private Button feet;
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;
    private EditText number;

    /**
     * Entry progress: 0 empty, 1 after a first number, 2 just after the feet mark, 3 after a
     * period or after digits that follow the feet mark, and 4 after the inches mark, when nothing
     * more can be appended. For example, typing 5 gives 1, ' gives 2, 1 gives 3 and " gives 4.
     */
    private int state = 0;
    /**
     * True once a period has been appended. Only one period is allowed in the whole entry, across
     * feet and inches together.
     */
    private Boolean decimalCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        // Restored before the views are inflated. These values have to agree with the field's
        // restored text for the key rules in onClick to hold.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 0);
            decimalCheck = savedInstanceState.getBoolean("decimalCheck", false);
        }
        setContentView(R.layout.height_feet_keypad);
        number = (EditText) findViewById(R.id.number);
        button1 = (Button) findViewById(R.id.n1);
        button2 = (Button) findViewById(R.id.n2);
        button3 = (Button) findViewById(R.id.n3);
        button4 = (Button) findViewById(R.id.n4);
        button5 = (Button) findViewById(R.id.n5);
        button6 = (Button) findViewById(R.id.n6);
        button7 = (Button) findViewById(R.id.n7);
        button8 = (Button) findViewById(R.id.n8);
        button9 = (Button) findViewById(R.id.n9);
        button0 = (Button) findViewById(R.id.n0);
        inches = (Button) findViewById(R.id.inches);
        feet = (Button) findViewById(R.id.feet);
        buttonPeriod = (Button) findViewById(R.id.period);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        inches.setOnClickListener(this);
        feet.setOnClickListener(this);
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonBack.setOnLongClickListener(this);
        inches.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        feet.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
        // A null key listener keeps the field from taking typed input, so the text can only grow
        // by the state rules in onClick.
        number.setKeyListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
        outState.putBoolean("decimalCheck", decimalCheck);
    }

    @Override
    public void onClick(View v) {
        String amount = number.getText().toString();
        switch (v.getId()) {
            case R.id.n1:
                // Digits are refused after the inches mark and once the entry reaches nine
                // characters. The state then moves from 0 to 1 or from 2 to 3, and stays put in 1
                // or 3.
                if(amount.length() < 9 && state != 4) {
                    number.append("1");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n2:
                if(amount.length() < 9 && state != 4) {
                    number.append("2");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n3:
                if(amount.length() < 9 && state != 4) {
                    number.append("3");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n4:
                if(amount.length() < 9 && state != 4) {
                    number.append("4");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n5:
                if(amount.length() < 9 && state != 4) {
                    number.append("5");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n6:
                if(amount.length() < 9 && state != 4) {
                    number.append("6");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n7:
                if(amount.length() < 9 && state != 4) {
                    number.append("7");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n8:
                if(amount.length() < 9 && state != 4) {
                    number.append("8");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n9:
                if(amount.length() < 9 && state != 4) {
                    number.append("9");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.n0:
                if(amount.length() < 9 && state != 4) {
                    number.append("0");
                }
                if(state == 0) {
                    state = 1;
                }
                if(state == 2) {
                    state = 3;
                }
                break;
            case R.id.period:
                // A period is accepted once per entry and moves to 3 from any state before 4. So
                // "." typed as the first key also goes to 3, after which feet are refused and only
                // inches can close the entry.
                if (decimalCheck == false && state != 4) {
                    number.append(".");
                    decimalCheck = true;
                    state = 3;
                }
                break;
            case R.id.done:
                String value = number.getText().toString();
                // An empty or lone-period entry closes without a result. Otherwise the raw text,
                // feet and inches marks included (e.g. 5'11"), is returned as the action with
                // RESULT_OK.
                if ((value.length() == 0) || value.equals(".")) {
                    finish();
                }  else {
                    Intent returnIntent = new Intent().setAction(value);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                break;
            case R.id.back:
                int len = amount.length();
                if (len > 0) {
                    // For a trailing period, state falls back to 3 when a feet mark is present
                    // ("5'6." becomes "5'6") or to 1 otherwise ("5." becomes "5"). The period is
                    // then available again.
                    if (amount.charAt(len - 1) == '.') {
                        if (amount.indexOf("'") > 0) {
                            state = 3;
                        } else {
                            state = 1;
                        }
                        decimalCheck = false;
                    }
                    // Deleting the inches mark reopens the entry, going to state 3 when a feet
                    // mark or a period exists, otherwise to 1.
                    if (amount.charAt(len - 1) == '\"') {
                        if (amount.indexOf("'") > 0 || decimalCheck) {
                            state = 3;
                        } else {
                            state = 1;
                        }
                    }
                    // Removing the feet mark returns to 1 so the mark can be typed again: "5'"
                    // becomes "5".
                    if (amount.charAt(len - 1) == '\'') {
                        state = 1;
                    }
                    // Deleting any other character leaves state unchanged, so removing the 1 from
                    // "5'1" leaves "5'" in state 3 rather than 2. The inches key below checks the
                    // last character to cover that case.
                    amount = amount.substring(0, len - 1);
                    number.setText(amount);
                }
                // Whatever was removed, an emptied field returns to 0. For example, deleting "."
                // from "." first sets 1 above and then 0 here.
                if (number.getText().toString().length() == 0) {
                    state = 0;
                }
                break;
            case R.id.feet:
                // The feet mark is allowed only right after a first number that has no period
                // (state 1), so at most one can appear.
                if(state == 1) {
                    number.append("'");
                    state = 2;
                }
                break;
            case R.id.inches:
                // Inches may close the entry from 1 or 3, but not when the text ends in a feet
                // mark. That ending can occur in state 3 after back removes the digits behind the
                // mark, as when "5'1" becomes "5'".
                if(state == 1 || state == 3) {
                    if(amount.charAt(amount.length() - 1) != '\'') {
                        number.append("\"");
                        state = 4;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-press back clears the field and both flags together. Returning true consumes the
        // press, so the click handler for back does not also run.
        switch (v.getId()){
            case R.id.back:
                number.setText("");
                state = 0;
                decimalCheck = false;
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Hardware keys act on release by clicking the matching button, so every rule in onClick
        // applies to them too. The apostrophe maps to feet and DEL to a one-character back; inches
        // has no key here, and unmatched keys go to the default handling.
        switch (keyCode) {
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
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                button0.performClick();
                return true;
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                buttonPeriod.performClick();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                buttonDone.performClick();
                return true;
            case KeyEvent.KEYCODE_DEL:
                buttonBack.performClick();
                return true;
            case KeyEvent.KEYCODE_APOSTROPHE:
                feet.performClick();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
