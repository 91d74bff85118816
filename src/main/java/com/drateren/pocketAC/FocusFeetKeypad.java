/*
 * Collects a distance as text typed only through on-screen or hardware keys, in feet and inches
 * form such as 5'6" or as one number with an optional decimal point and inch mark. A small state
 * number, together with a flag for whether a point is present, decides which keys may append what;
 * every key press goes through onClick, and hardware keys are turned into button clicks. Back
 * recomputes the state from the character it removes. Done hands the text back to the caller as
 * the result intent's action and closes.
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

public class FocusFeetKeypad extends AppCompatActivity implements View.OnClickListener,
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
    private Button inches;
    private Button feet;
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;

    /**
     * Entry state: 0 empty, 1 digits with no mark or point, 2 just after the feet mark, 3 after a
     * point or digits after the feet mark, 4 inch mark entered, which ends entry.
     */
    private int state = 0;
    /**
     * True once a point is in the text; only one point is allowed in the whole entry.
     */
    private Boolean decimalCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is picked before super.onCreate and setContentView so that the inflated layout
        // uses it.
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
        // Restores the entry rules after recreation; the keys match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 0);
            decimalCheck = savedInstanceState.getBoolean("decimalCheck", false);
        }

        setContentView(R.layout.focus_feet_keypad);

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
        inches = (Button) findViewById(R.id.inches);
        feet = (Button) findViewById(R.id.feet);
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
        inches.setOnClickListener(this);
        feet.setOnClickListener(this);
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonBack.setOnLongClickListener(this);
        // With no key listener the field cannot be typed into, so its text changes only through
        // onClick and onLongClick.
        number.setKeyListener(null);

        inches.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        feet.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        // Without extras the layout's own title stays; with extras but no title key, "Focus" is
        // shown.
        if  (extras != null) {
            title.setText(extras.getString("keypad_title", "Focus"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
        outState.putBoolean("decimalCheck", decimalCheck);
    }

    @Override
    public void onClick(View view) {
        // Read once before the switch; the Back and inches cases test this snapshot rather than
        // the live field.
        String numberCurrentValue = number.getText().toString();
        switch (view.getId()) {
            case R.id.n0:
                // A digit is refused at nine characters or after the inch mark, but the state
                // still advances, so pressing a digit at the cap in state 2 moves to 3 with no
                // digit added.
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("0");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n1:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("1");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n2:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("2");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n3:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("3");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n4:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("4");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n5:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("5");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n6:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("6");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n7:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("7");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n8:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("8");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.n9:
                if (numberCurrentValue.length() < 9 && state != 4) {
                    number.append("9");
                }
                if (state == 0) state = 1;
                if (state == 2) state = 3;
                break;
            case R.id.period:
                // A point is allowed once, before the inch mark. It always leads to state 3, where
                // the feet key no longer works, so "5.5" can take only an inch mark, giving 5.5".
                if (!decimalCheck) {
                    if (state != 4) {
                        // Right after the feet mark the point gets a leading zero, so "5'." can't
                        // reach the distance parsers.
                        number.append(numberCurrentValue.endsWith("'") ? "0." : ".");
                        decimalCheck = true;
                        state = 3;
                    }
                }
                break;
            case R.id.done:
                String doneNumberCurrentValue = number.getText().toString();
                // An empty field or a lone point sends no result; finish then leaves the default
                // cancelled result. Otherwise -1, the value of RESULT_OK, carries the text, for
                // example 5'6".
                if (doneNumberCurrentValue.length() != 0 &&
                        !doneNumberCurrentValue.equals(".")) {
                    Intent data = new Intent().setAction(doneNumberCurrentValue);
                    setResult(-1, data);
                }
                finish();
                break;
            case R.id.inches:
                    // The inch mark needs a digit or point to precede it, state 1 or 3, and closes
                    // entry by moving to state 4.
                    if (state == 1 || state == 3) {
                        // Needed because deleting digits after the feet mark leaves state 3 with
                        // the text ending in the mark. For example, backing out of "5'6" leaves
                        // "5'".
                        // A lone point takes no inch mark either: ".\"" holds no number.
                        if  (numberCurrentValue.charAt(numberCurrentValue.length()-1) != '\''
                                && !numberCurrentValue.equals(".")) {
                            number.append("\"");
                            state = 4;
                        }
                    }
            break;
            case R.id.feet:
                // The feet mark is only offered in state 1, so it needs at least one digit, can
                // appear once, and never follows a point.
                if (state == 1) {
                    number.append("'");
                    state = 2;
                }
                break;
            case R.id.back:
                // Back drops one character and sets the state from what it removed, for example
                // 5'6" to 5'6 in state 3, then 5' still in state 3, then 5 in state 1.
                int length = numberCurrentValue.length();
                if (length > 0) {
                    if (numberCurrentValue.charAt(length-1) == '.') {
                        // A feet mark always has a digit before it, so a match at index above zero
                        // means the point sat after the mark.
                        if (numberCurrentValue.indexOf("'") > 0) state = 3;
                        else state = 1;
                        decimalCheck = false;
                    }
                    if (numberCurrentValue.charAt(length-1) == '"') {
                        // Removing the inch mark returns to 3 when the text holds a feet mark or a
                        // point, so 5.5" becomes 5.5 and still blocks the feet key; a plain 12"
                        // becomes 12 in state 1.
                        if (numberCurrentValue.indexOf("'") > 0 || decimalCheck) state = 3;
                        else state = 1;
                    }
                    // Removing the feet mark goes back to plain digits, so the feet key works
                    // again.
                    if (numberCurrentValue.charAt(length-1) == '\'') state = 1;
                    numberCurrentValue =
                            numberCurrentValue.substring(0, length-1);
                    number.setText(numberCurrentValue);
                }
                // Any path that empties the field, including deleting a lone point, returns to the
                // start state.
                if (number.getText().toString().length() == 0){
                    state = 0;
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // A long press on Back clears the text and both flags; returning true marks the press as
        // handled, so the short-press Back does not also run.
        switch (view.getId()) {
            case R.id.back:
                number.setText("");
                state = 0;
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

        // Hardware keys map to the matching buttons so they follow the same rules; the apostrophe
        // gives the feet mark, while no key maps to the inch mark.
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
            case KeyEvent.KEYCODE_APOSTROPHE:
                key_listener_button = feet;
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
        // Clicking the button runs onClick with that button's id.
        key_listener_button.performClick();
        return true;
    }
}
