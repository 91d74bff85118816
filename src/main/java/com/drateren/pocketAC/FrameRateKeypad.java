/*
 * Shows a numeric keypad whose on-screen and hardware keys build a decimal number in a read-only
 * text field, then return it to the calling activity as the action string of the result Intent.
 * onCreate picks the light or dark theme from the "isLight" preference and wires every key to
 * onClick. When the caller passes the title "Gigabytes", it also reveals an extra row of keys that
 * add 64, 256 or 1000 to the entry through addValue. The decimalCheck flag is shared by onClick,
 * onLongClick and addValue and records whether the entry holds a period. onKeyUp forwards physical
 * keys to the same buttons, so both input paths follow one set of rules.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FrameRateKeypad extends AppCompatActivity implements Button.OnClickListener, Button.OnLongClickListener {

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
    private Button buttonPeriod;
    private Button buttonDone;
    private Button buttonBack;
    private EditText number;

    /**
     * True while the entry contains a period. The period key refuses a second one, back clears the
     * flag when it deletes a trailing period, and long-press back resets it.
     */
    private Boolean decimalCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView inflate the views, or
        // they keep the old style. A missing "isLight" key falls back to the dark style.
        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_rate_keypad);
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
        buttonPeriod = (Button) findViewById(R.id.period);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);
        TextView keypadTitle = (TextView) findViewById(R.id.keypad_title);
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
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonBack.setOnLongClickListener(this);
        // Each background drawable is tinted by multiplying it with the resource colour, so back
        // and done stand apart from the digit keys.
        buttonBack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
        // A null key listener stops the field from taking typed input, so its text changes only
        // through onClick and the limits there.
        number.setKeyListener(null);

        // Without extras, the title view keeps whatever the layout gives it. With extras but no
        // "keypad_title" key, the default "Frames per Second" is shown.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            String title = extras.getString("keypad_title", "Frames per Second");
            keypadTitle.setText(title);
            // Only the exact title "Gigabytes" turns on the storage row. The keypad's height grows
            // by 50dp converted to pixels for this screen, e.g. 100px at a density of 2.0, to fit
            // the extra row.
            if(title.equals("Gigabytes")) {
                RelativeLayout keypad = (RelativeLayout) findViewById(R.id.keypad);
                ViewGroup.LayoutParams layoutParams = keypad.getLayoutParams();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                layoutParams.height = layoutParams.height + px;
                keypad.setLayoutParams(layoutParams);
                TableRow dataRow = (TableRow) findViewById(R.id.data_row);
                dataRow.setVisibility(View.VISIBLE);
                Button gb64 = (Button) findViewById(R.id.gb64);
                Button gb256 = (Button) findViewById(R.id.gb256);
                Button tb1 = (Button) findViewById(R.id.tb1);
                gb64.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
                gb256.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
                tb1.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
                gb64.setOnClickListener(this);
                gb256.setOnClickListener(this);
                tb1.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String amount = number.getText().toString();
        switch (v.getId()) {
            case R.id.n1:
                // Digits are appended only while the entry is shorter than seven characters, and
                // the period counts toward that limit. For example, "12.3456" is already full, so
                // pressing 7 leaves it unchanged.
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "1");
                }
                break;
            case R.id.n2:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "2");
                }
                break;
            case R.id.n3:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "3");
                }
                break;
            case R.id.n4:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "4");
                }
                break;
            case R.id.n5:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "5");
                }
                break;
            case R.id.n6:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "6");
                }
                break;
            case R.id.n7:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "7");
                }
                break;
            case R.id.n8:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "8");
                }
                break;
            case R.id.n9:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "9");
                }
                break;
            case R.id.n0:
                if(amount.length() < 7) {
                    String n = number.getText().toString();
                    number.setText(n + "0");
                }
                break;
            case R.id.period:
                // Both the flag and a scan of the text must allow the period, so an entry never
                // holds two.
                if (decimalCheck == false && !amount.contains(".")) {
                    String n = number.getText().toString();
                    number.setText(n + ".");
                    decimalCheck = true;
                }
                break;
            case R.id.done:
                String value = number.getText().toString();
                // An empty entry or a lone period ends the dialog without calling setResult, so
                // the caller gets the default cancelled result and no value. Anything else, such
                // as "23.976", is sent back as the Intent action with RESULT_OK.
                if ((value.length() == 0) || value.equals(".")) {
                    finish();
                }  else {
                    Intent returnIntent = new Intent().setAction(value);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                break;
            case R.id.back:
                // Back removes only the last character. If that character is the period,
                // decimalCheck is cleared so a period can be typed again, e.g. "29." becomes "29"
                // and the period key works once more.
                int len = amount.length();
                if (len > 0) {
                    if (amount.charAt(len - 1) == '.') {
                        decimalCheck = false;
                    }
                    amount = amount.substring(0, len - 1);
                    number.setText(amount);
                }
                break;
            case R.id.gb64:
                // The storage keys share the seven-character limit and hand the arithmetic to
                // addValue, which replaces the entry with the sum.
                if (amount.length() < 7) {
                    addValue(amount, 64);
                }
                break;
            case R.id.gb256:
                if (amount.length() < 7) {
                    addValue(amount, 256);
                }
                break;
            case R.id.tb1:
                if (amount.length() < 7) {
                    addValue(amount, 1000);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on back clears the whole entry and the period flag together. Returning true
        // consumes the press, so the ordinary click for back does not also run.
        switch (v.getId()){
            case R.id.back:
                number.setText("");
                decimalCheck = false;
                return true;
        }
        return false;
    }

    /**
     * Adds add to the parsed entry and shows the total, dropping a trailing ".0" so whole totals
     * read as integers. For example, "12.5" with 64 gives 76.5 and shows "76.5", while "12" with
     * 64 gives 76.0, whose string "76.0" is then formatted as "76".
     */
    private void addValue(String amount, int add) {
        // A lone decimal point counts as an empty entry
        if (amount.length() < 1 || amount.equals(".")) {
            number.setText("" + add);
        } else {
            double value = Double.parseDouble(amount);
            // The double is narrowed to float before the sum, so the total carries float precision
            // and is printed by Float.toString.
            float addedValue = (float) value + add;
            String s = Float.toString(addedValue);
            if (s.endsWith(".0") || s.endsWith(",0")) {
                // Fixing '.' as the separator keeps the output independent of a locale that uses a
                // comma. The "#" pattern prints no fraction digits.
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                DecimalFormat decimalFormat = new DecimalFormat("#", symbols);
                number.setText(decimalFormat.format(addedValue));
            } else {
                number.setText("" + addedValue);
            }
        }
        // The total replaces the entry, so the period key follows whether it still holds a period.
        decimalCheck = number.getText().toString().contains(".");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Physical and numeric-pad keys act on release by clicking the matching button, so they
        // pass through the same limits as taps in onClick. DEL maps to a single-character back,
        // and unmatched keys go to the default handling.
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
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
