/*
 * Collects a plain decimal number, up to seven characters with at most one point, typed only
 * through on-screen or hardware keys. Every key press goes through onClick, which appends, removes
 * or returns the text, while a flag tracks whether a point has been entered. Long-pressing Back
 * clears everything. Done hands the text back to the caller as the result intent's action and
 * closes the keypad.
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
import android.widget.TextView;

public class FocusKeypad extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener {

    private EditText number;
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
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;

    /**
     * Set when a point is added and cleared when that point is deleted or the field is cleared; it
     * is not saved across recreation.
     */
    private Boolean decimalCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        Boolean isLight = sharedPreferences.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.focus_keypad);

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
        buttonPeriod = (Button) findViewById(R.id.period);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.keypad_title);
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
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonBack.setOnLongClickListener(this);
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        // Removing the key listener makes the field read-only, so only the handlers below change
        // its text.
        number.setKeyListener(null);

        // Without extras the layout's own title stays; with extras lacking the key, "Focus" is
        // shown.
        if  (extras != null) {
            title.setText(extras.getString("keypad_title", "Focus"));
        }
    }

    @Override
    public void onClick(View view) {
        // Snapshot of the text that each case builds on; Done reads the field again.
        String numberCurrentValue = number.getText().toString();
        switch (view.getId()) {
            case R.id.n0:
                // The cap counts the point too, so "1234.56" is full and a further digit is
                // ignored.
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "0");
                }
                break;
            case R.id.n1:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "1");
                }
                break;
            case R.id.n2:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "2");
                }
                break;
            case R.id.n3:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "3");
                }
                break;
            case R.id.n4:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "4");
                }
                break;
            case R.id.n5:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "5");
                }
                break;
            case R.id.n6:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "6");
                }
                break;
            case R.id.n7:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "7");
                }
                break;
            case R.id.n8:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "8");
                }
                break;
            case R.id.n9:
                if (numberCurrentValue.length() < 7) {
                    number.setText(numberCurrentValue + "9");
                }
                break;
            case R.id.period:
                // The text check also blocks a second point when the flag is false but the text
                // already holds one, for example after the activity is recreated.
                if (!decimalCheck && !numberCurrentValue.contains(".")) {
                    number.setText(numberCurrentValue + ".");
                    decimalCheck = true;
                }
                break;
            case R.id.done:
                String doneNumberCurrentValue = number.getText().toString();
                // An empty field or a lone point sends no result and the caller gets the default
                // cancelled result; a trailing point such as "5." is still returned. -1 is the
                // value of RESULT_OK.
                if (doneNumberCurrentValue.length() != 0 &&
                        !doneNumberCurrentValue.equals(".")) {
                    Intent data = new Intent().setAction(doneNumberCurrentValue);
                    setResult(-1, data);
                }
                finish();
                break;
            case R.id.back:
                int length = numberCurrentValue.length();
                if (length > 0) {
                    // Deleting the point re-enables the period key; deleting a digit leaves the
                    // flag alone, and on an empty field nothing happens.
                    if (numberCurrentValue.charAt(length-1) == '.') decimalCheck = false;
                    numberCurrentValue =
                            numberCurrentValue.substring(0, length-1);
                    number.setText(numberCurrentValue);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // A long press on Back clears the field and flag; returning true marks the press as
        // handled, so the short-press Back does not also run.
        switch (view.getId()) {
            case R.id.back:
                number.setText("");
                decimalCheck = false;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int code, KeyEvent event) {
        Button key_listener_button;

        // Hardware keys map to the same buttons so the length and point rules still apply; keys
        // not listed go to the default handling.
        switch (code) {
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                key_listener_button = buttonPeriod;
                break;
            case KeyEvent.KEYCODE_DEL:
                key_listener_button = buttonBack;
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                key_listener_button = buttonDone;
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                key_listener_button = button0;
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                key_listener_button = button1;
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                key_listener_button = button2;
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                key_listener_button = button3;
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                key_listener_button = button4;
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                key_listener_button = button5;
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                key_listener_button = button6;
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                key_listener_button = button7;
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                key_listener_button = button8;
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                key_listener_button = button9;
                break;
            default:
                return super.onKeyUp(code, event);
        }
        // Clicking the button routes through onClick with that button's id.
        key_listener_button.performClick();
        return true;
    }
}
