/*
 * Full-screen dialog-style keypad that lets the user build a short decimal number with on-screen
 * buttons or a hardware keyboard, then hands it back to the activity that started it. Every input
 * path ends in onClick: onKeyUp turns hardware keys into performClick calls on the matching
 * button, so the length limit and the single-period rule are enforced in one place. The text field
 * and the decimalCheck flag together hold the entry state, and back and long-press back roll that
 * state back. Done returns the text as the action string of the result intent.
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

public class LensKeypad extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener{

    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;

    /**
     * Records whether a period has been typed. The period key sets it, and it is cleared when back
     * deletes the period or a long press on back clears the field.
     */
    private Boolean decimalCheck = false;


    private EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        SharedPreferences settings = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean themeSetting = settings.getBoolean("isLight", false);

        // Load user's theme preference
        if(themeSetting){
            setTheme(R.style.FullHeightDialog_Light);
        }else{
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lens_keypad);

        number = (EditText)findViewById(R.id.number);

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
        // Back is the only button with a long-press action, which wipes the whole entry.
        buttonBack.setOnLongClickListener(this);

        // MULTIPLY tints the existing background drawable with the colour, so the button keeps its
        // shape and pressed states.
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        // With no key listener the field no longer accepts typed text, so every change goes
        // through the handlers below.
        number.setKeyListener(null);
    }

    @Override
    public void onClick(View v) {

        // Each digit case appends only while the text is under five characters, and a typed period
        // counts toward that limit. For example, "12.34" is full and a sixth key is ignored.
        String digits = number.getText().toString();
        switch(v.getId()){
            case R.id.n0:
                if(digits.length() < 5) number.setText(digits + "0");
                break;
            case R.id.n1:
                if(digits.length() < 5) number.setText(digits + "1");
                break;
            case R.id.n2:
                if(digits.length() < 5) number.setText(digits + "2");
                break;
            case R.id.n3:
                if(digits.length() < 5) number.setText(digits + "3");
                break;
            case R.id.n4:
                if(digits.length() < 5) number.setText(digits + "4");
                break;
            case R.id.n5:
                if(digits.length() < 5) number.setText(digits + "5");
                break;
            case R.id.n6:
                if(digits.length() < 5) number.setText(digits + "6");
                break;
            case R.id.n7:
                if(digits.length() < 5) number.setText(digits + "7");
                break;
            case R.id.n8:
                if(digits.length() < 5) number.setText(digits + "8");
                break;
            case R.id.n9:
                if(digits.length() < 5) number.setText(digits + "9");
                break;
            case R.id.period:
                // A period needs both the flag and the text to allow it, so "1.5" ignores a
                // further period. The period is not held to the five-character limit, so "12345"
                // can still become "12345.".
                if(!decimalCheck && !digits.contains(".")){
                    number.setText(digits + ".");
                    decimalCheck = true;
                }
                break;
            case R.id.done:

                String finalDigits = number.getText().toString();
                // An empty field or a lone period finishes without setResult, so the caller
                // receives the default cancelled result instead of a value it cannot parse.
                if(finalDigits.length() == 0 || finalDigits.equals(".")){
                    finish();
                }else {
                    // The number travels as the intent's action string, which callers read back
                    // with getAction.
                    setResult(RESULT_OK, new Intent().setAction(finalDigits));
                    finish();
                }
                break;
            case R.id.back:
                int len = digits.length();
                if(len > 0){
                    // Deleting the period re-enables the period key: for "3.", back leaves "3" and
                    // clears the flag.
                    if(digits.charAt(len-1) == '.') decimalCheck = false;
                    digits = digits.substring(0, len-1);
                    number.setText(digits);
                }
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click on back follows it.
        switch(v.getId()){
            case R.id.back:
                number.setText("");
                decimalCheck = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys are handled on release and forwarded through performClick, so keyboard entry obeys
        // exactly the same rules as taps. Top-row and numpad codes map to the same button.
        switch(keyCode){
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

            // Backspace deletes one character; there is no keyboard equivalent of the long-press
            // clear.
            case KeyEvent.KEYCODE_DEL:
                buttonBack.performClick();
                return true;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                buttonDone.performClick();
                return true;

            default:
                // Any other key goes to the default Activity handling.
                return super.onKeyUp(keyCode, event);
        }
    }
}
