/*
 * Collects a numeric value through an on-screen keypad in a dialog-styled activity and hands it
 * back to the caller as the action string of the result intent. Digit and period buttons append to
 * a field that ignores direct typing. Back removes one character, a long press on it clears the
 * field, and Done returns the text with RESULT_OK. decimalCheck tracks whether the field already
 * holds a period, so only one can be entered. Hardware key releases are routed to the same buttons
 * through performClick, so every input path shares onClick's rules.
 */
package com.drateren.pocketAC;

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

public class AngleKeyPad extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    private EditText number;
    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9,
            buttonPeriod, buttonDone, buttonBack;
    /**
     * True while the field holds a period; the period key sets it, and it is cleared when Back
     * removes that period or a long press clears the field.
     */
    private Boolean decimalCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean theme = preferences.getBoolean("isLight", false);
        if (theme)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.angle_keypad);

        number = findViewById(R.id.number);
        button0 = findViewById(R.id.n0);
        button1 = findViewById(R.id.n1);
        button2 = findViewById(R.id.n2);
        button3 = findViewById(R.id.n3);
        button4 = findViewById(R.id.n4);
        button5 = findViewById(R.id.n5);
        button6 = findViewById(R.id.n6);
        button7 = findViewById(R.id.n7);
        button8 = findViewById(R.id.n8);
        button9 = findViewById(R.id.n9);
        buttonPeriod = findViewById(R.id.period);
        buttonDone = findViewById(R.id.done);
        buttonBack = findViewById(R.id.back);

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

        // With the key listener removed the field can't be typed into directly, so its text
        // changes only through onClick and onLongClick.
        number.setKeyListener(null);

        // MULTIPLY tints the existing button background with the color rather than replacing it.
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View view) {
        // Read once up front; each case builds the new text from this snapshot.
        String currNumber = number.getText().toString();
        switch (view.getId()){
            case R.id.n0:
                // The 7-character cap counts the period too: '12.3456' is 7 characters and takes
                // no further digits.
                if(currNumber.length() < 7)
                    number.setText(currNumber + "0");
                break;
            case R.id.n1:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "1");
                break;
            case R.id.n2:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "2");
                break;
            case R.id.n3:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "3");
                break;
            case R.id.n4:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "4");
                break;
            case R.id.n5:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "5");
                break;
            case R.id.n6:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "6");
                break;
            case R.id.n7:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "7");
                break;
            case R.id.n8:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "8");
                break;
            case R.id.n9:
                if(currNumber.length() < 7)
                    number.setText(currNumber + "9");
                break;
            case R.id.period:
                // Both the flag and a scan of the text must allow the period, so a second one is
                // refused.
                if(!decimalCheck && !currNumber.contains(".")) {
                    number.setText(currNumber + ".");
                    decimalCheck = true;
                }
                break;
            case R.id.done:
                String n = number.getText().toString();
                // An empty field or a lone period ends the activity without setResult, so the
                // caller gets the default cancelled result.
                if(n.length() == 0 || n.equals("."))
                    finish();
                else {
                    // The value travels as the intent's action string, not as an extra, so it is
                    // read from getAction on the returned intent.
                    Intent result = new Intent().setAction(n);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            case R.id.back:
                int length = currNumber.length();
                if(length > 0) {
                    // Deleting a period re-enables the period key: '4.' becomes '4' and
                    // decimalCheck goes back to false.
                    if (currNumber.charAt(length - 1) == '.')
                        decimalCheck = false;
                    currNumber = currNumber.substring(0, length - 1);
                    number.setText(currNumber);
                }
                break;
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so releasing the button does not also fire a
        // short click.
        if (view.getId() == R.id.back) {
            number.setText("");
            decimalCheck = false;
            return true;
        }

        return false;
    }

    /**
     * Maps physical key releases to the matching keypad button. Each paired case sends two codes
     * to the same button. performClick runs them through onClick, so the length and period limits
     * still apply. Any other code is passed to the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case 7:
            case 144:
                button0.performClick();
                return true;
            case 8:
            case 145:
                button1.performClick();
                return true;
            case 9:
            case 146:
                button2.performClick();
                return true;
            case 10:
            case 147:
                button3.performClick();
                return true;
            case 11:
            case 148:
                button4.performClick();
                return true;
            case 12:
            case 149:
                button5.performClick();
                return true;
            case 13:
            case 150:
                button6.performClick();
                return true;
            case 14:
            case 151:
                button7.performClick();
                return true;
            case 15:
            case 152:
                button8.performClick();
                return true;
            case 16:
            case 153:
                button9.performClick();
                return true;
            case 56:
            case 158:
                buttonPeriod.performClick();
                return true;
            // Back has a single key code and no long-press equivalent, so clearing from a keyboard
            // takes one release per character.
            case 67:
                buttonBack.performClick();
                return true;
            // Either code finishes entry through Done, with the same empty-field handling.
            case 160:
            case 66:
                buttonDone.performClick();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }

    }
}
