/*
 * Shows a dialog-style keypad for entering a number of up to 8 digits, optionally followed by the
 * markers PU and SER, and returns the result to the caller. onCreate picks the theme from the
 * isLight preference, routes every button to onClick and blocks the soft keyboard; onKeyUp sends
 * hardware keys through the same buttons, so onClick holds all the editing rules. The pickup and
 * series flags record which markers are in the text, survive recreation through the instance
 * state, and stop further digits. On Done the markers are stripped, the digits become the result
 * Intent's action, and the flags go in as extras.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TakeKeypad extends AppCompatActivity implements View.OnClickListener{
    private EditText number;
    private Button buttonPickUp;
    private Button buttonSeries;
    private Button buttonDone;
    private Button buttonBack;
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
    /**
     * True while the text holds the PU or SER marker respectively; set by the marker buttons,
     * cleared by Back and returned as the pu and ser extras.
     */
    private boolean pickup = false;
    private boolean series = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the chosen theme applies to
        // the inflated layout.
        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isLight", false))
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);
        super.onCreate(savedInstanceState);
        // Restores the flags after the activity is recreated, so the once-only marker rule and the
        // digit lock keep working.
        if (savedInstanceState != null) {
            pickup = savedInstanceState.getBoolean("pickup", false);
            series = savedInstanceState.getBoolean("series", false);
        }
        setContentView(R.layout.take_keypad);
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
        buttonPickUp = (Button) findViewById(R.id.pickup);
        buttonSeries = (Button) findViewById(R.id.series);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);
        TextView titleOfPage = (TextView) findViewById(R.id.take_title);

        // Set onClickListeners for all the buttons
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
        buttonPickUp.setOnClickListener(this);
        buttonSeries.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);

        // Change the backgrounds of some buttons
        buttonPickUp.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonSeries.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        // Disable the keyboard popping up on EditText
        number.setKeyListener(null);

        // Take the Intent and look for the title extra
        Bundle extras = getIntent().getExtras();
        // Any extras at all set the title, defaulting to Number, and hide the marker buttons; with
        // no extras both buttons stay visible and the layout's own title is kept.
        if (extras != null) {
            String title = extras.getString("title", "Number");
            titleOfPage.setText(title);

            // Hide extra buttons; in portrait mode they take no space at all
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                buttonSeries.setVisibility(View.GONE);
                buttonPickUp.setVisibility(View.GONE);
            } else {
                buttonSeries.setVisibility(View.INVISIBLE);
                buttonPickUp.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pickup", pickup);
        outState.putBoolean("series", series);
    }

    @Override
    public void onClick(View button) {
        // puser is true once either marker is in the text; from then on digits are ignored, so
        // markers always follow every digit.
        String currentNumber = number.getText().toString();
        boolean puser = pickup || series;

        switch (button.getId()) {
            case R.id.n0:
                 // The limit counts the whole text, but since digits stop once a marker is added
                 // it only ever limits digits.
                 if (currentNumber.length() < 8 && !puser)  //Max length restricted to 8 digits
                number.setText(currentNumber + "0");
                break;
            case R.id.n1:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "1");
                break;
            case R.id.n2:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "2");
                break;
            case R.id.n3:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "3");
                break;
            case R.id.n4:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "4");
                break;
            case R.id.n5:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "5");
                break;
            case R.id.n6:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "6");
                break;
            case R.id.n7:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "7");
                break;
            case R.id.n8:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "8");
                break;
            case R.id.n9:
                if (currentNumber.length() < 8 && !puser)
                number.setText(currentNumber + "9");
                break;
            // Each marker is appended at most once, and both can be added in either order, e.g.
            // 12PUSER or 12SERPU.
            case R.id.pickup:
                if (!pickup) {
                    number.setText(currentNumber + "PU");
                    pickup = true;
                }
                break;
            case R.id.series:
                if (!series) {
                        number.setText(currentNumber + "SER");
                        series = true;
                }
                break;
            case R.id.done:
                // Create an intent and add result
                String finalNumber = number.getText().toString();
                // An empty field finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                if (finalNumber.length() == 0) {
                    finish();
                }
                else {
                    Intent intent = new Intent();

                    // Make sure the number does not end with 'U' or 'R'
                    char lastCharSample = finalNumber.charAt(finalNumber.length() - 1);
                    if (lastCharSample == 'U') {
                        // A text made only of markers, such as PU, PUSER or SERPU, becomes 1
                        // rather than an empty string, on which the next charAt call would throw.
                        if (finalNumber.charAt(0) == 'P') {
                            finalNumber = "1";
                        } else {
                            finalNumber = finalNumber.substring(0, finalNumber.length() - 2);
                        }
                    }
                    lastCharSample = finalNumber.charAt(finalNumber.length() - 1);
                    if (lastCharSample == 'R') {
                        if (finalNumber.charAt(0) == 'S') {
                            finalNumber = "1";
                        } else {
                            finalNumber = finalNumber.substring(0, finalNumber.length() - 3);
                        }
                    }
                    lastCharSample = finalNumber.charAt(finalNumber.length() - 1);
                    if (lastCharSample == 'U') {
                        if (finalNumber.charAt(0) == 'P') {
                            finalNumber = "1";
                        } else {
                            finalNumber = finalNumber.substring(0, finalNumber.length() - 2);
                        }
                    }
                    // The cleaned digits travel as the Intent action, not as an extra; pu and ser
                    // tell the caller which markers were entered.
                    intent.setAction(finalNumber);

                    intent.putExtra("pu", pickup);
                    intent.putExtra("ser", series);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.back:
                // Back removes one whole token: a digit, PU or SER. For 12PU, the U clears pickup
                // and len becomes 3, charAt(2) is P, and substring(0, 2) leaves 12. For 12SER, R
                // clears series, len becomes 3, and the result is also 12.
                int len = currentNumber.length();
                if (len > 0) {
                    char lastChar = currentNumber.charAt(len - 1);
                    if (lastChar == 'U') {
                        pickup = false;
                        --len;
                    }
                    // Re-read at the possibly shortened len. After a U this reads the P, so one
                    // press never removes both markers; for example, 12SERPU becomes 12SER.
                    lastChar = currentNumber.charAt(len - 1);
                    if (lastChar == 'R') {
                        series = false;
                        len -= 2;
                    }
                    String newString = currentNumber.substring(0, len - 1);
                    number.setText(newString);
                }
                break;
        }
    }

    // Force all press actions from the keys with onClick
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Top-row and numpad digits, Enter, Del, P and S go through performClick, so a hardware
        // key obeys the same limits as a tap; any other key falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0: button0.performClick(); return true;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1: button1.performClick(); return true;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2: button2.performClick(); return true;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3: button3.performClick(); return true;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4: button4.performClick(); return true;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5: button5.performClick(); return true;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6: button6.performClick(); return true;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7: button7.performClick(); return true;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8: button8.performClick(); return true;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9: button9.performClick(); return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER: buttonDone.performClick(); return true;
            case KeyEvent.KEYCODE_DEL: buttonBack.performClick(); return true;
            case KeyEvent.KEYCODE_P: buttonPickUp.performClick(); return true;
            case KeyEvent.KEYCODE_S: buttonSeries.performClick(); return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }
}
