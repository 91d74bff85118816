/*
 * Runs a dialog-styled numeric keypad that builds a decimal number as text and returns it to the
 * caller. Hardware keys don't edit the text themselves: onKeyUp forwards them to performClick on
 * the matching button, so they end in onClick too. The length limit and the single-period rule
 * therefore apply the same way to both. The decimalCheck flag mirrors whether the text holds a
 * period; the period, back, long-press back and restore paths keep it in step. Done ends the
 * activity and returns the text as the action of an OK result intent, unless the text is empty or
 * a lone period.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class TimeKeypad extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

	private EditText number;
	private Button button0, button1, button2, button3, button4, button5, button6,
			button7, button8, button9, buttonPeriod, buttonDone, buttonBack;
	/**
	 * True while the text contains a period; it blocks a second one.
	 */
	private Boolean decimalCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Get prefs
		SharedPreferences gSettings = getSharedPreferences("PocketAC",
				0);

		// The theme is chosen before super.onCreate so the dialog views are built with it; the
		// light style applies only when isLight is stored true.
		if (gSettings.getBoolean("isLight", false)) {
			this.setTheme(R.style.FullHeightDialog_Light);
		} else {
			this.setTheme(R.style.FullHeightDialog);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_keypad);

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

		// Background Colours
		buttonBack.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(this,
						R.color.back), PorterDuff.Mode.MULTIPLY);

		buttonDone.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(this,
						R.color.done), PorterDuff.Mode.MULTIPLY);

		// With no key listener the field cannot be edited by typing, so every change goes through
		// the handlers below.
		number.setKeyListener(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The field restores its text here, so the period flag is set again from that text.
		decimalCheck = number.getText().toString().contains(".");
	}

	public void onClick(View v) {

		String exist_number = number.getText().toString();
		int existing_length;

		switch (v.getId()) {

		case R.id.period:
			if (decimalCheck == false) {
				number.setText(exist_number + ".");
				decimalCheck = true;
			}
			break;

		case R.id.n0:
			// Digits are refused once the text has 7 characters, the period included: "123.456"
			// takes no more digits. The period case has no such check, only the one-period rule.
			if (exist_number.length() < 7) {
				number.setText(exist_number + "0");
			}
			break;
		case R.id.n1:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "1");
			}
			break;
		case R.id.n2:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "2");
			}
			break;
		case R.id.n3:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "3");
			}
			break;
		case R.id.n4:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "4");
			}
			break;
		case R.id.n5:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "5");
			}
			break;
		case R.id.n6:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "6");
			}
			break;
		case R.id.n7:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "7");
			}
			break;
		case R.id.n8:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "8");
			}
			break;
		case R.id.n9:
			if (exist_number.length() < 7) {
				number.setText(exist_number + "9");
			}
			break;

		// Deletes the last character; if it was the period, the flag is cleared so a period can be
		// typed again. For example, "2.5" then back twice gives "2" with the flag false. Empty
		// text is left unchanged.
		case R.id.back:
			existing_length = exist_number.length();
			if (existing_length > 0) {
				if (exist_number.charAt(existing_length - 1) == '.')
					decimalCheck = false;
				number.setText(exist_number
						.substring(0, existing_length - 1));
			}
			break;
		case R.id.done:

			// Just return Result FINE
			String intent = number.getText().toString();
			// Empty text or a lone period finishes without setResult, so the caller gets the
			// Activity's default canceled result. Anything else, even "12.", is sent as it is.
			if (intent.length() == 0 || intent.equals(".")) {
				finish();
			} else {
				// The number travels as the Intent's action string, not as an extra, so the caller
				// must read getAction().
				setResult(RESULT_OK, new Intent().setAction(intent));
				finish();
			}
			break;
		}
	}

	/**
	 * Long-pressing back clears all text and the flag; returning true consumes the press so a
	 * normal click does not also fire.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			number.setText("");
			decimalCheck = false;
			return true;
		default:
			break;
		}

		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Returning true marks the key as handled; keys not listed fall through to super for their
		// default handling.
		switch (keyCode) {

		// Numeric 0 - 9
		case KeyEvent.KEYCODE_0:
			button0.performClick();
			return true;
		case KeyEvent.KEYCODE_1:
			button1.performClick();
			return true;
		case KeyEvent.KEYCODE_2:
			button2.performClick();
			return true;
		case KeyEvent.KEYCODE_3:
			button3.performClick();
			return true;
		case KeyEvent.KEYCODE_4:
			button4.performClick();
			return true;
		case KeyEvent.KEYCODE_5:
			button5.performClick();
			return true;
		case KeyEvent.KEYCODE_6:
			button6.performClick();
			return true;
		case KeyEvent.KEYCODE_7:
			button7.performClick();
			return true;
		case KeyEvent.KEYCODE_8:
			button8.performClick();
			return true;
		case KeyEvent.KEYCODE_9:
			button9.performClick();
			return true;
		// Numeric keypad 0 - 9
		case KeyEvent.KEYCODE_NUMPAD_0:
			button0.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_1:
			button1.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_2:
			button2.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_3:
			button3.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_4:
			button4.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_5:
			button5.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_6:
			button6.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_7:
			button7.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_8:
			button8.performClick();
			return true;
		case KeyEvent.KEYCODE_NUMPAD_9:
			button9.performClick();
			return true;
		// Backspace / delete
		case KeyEvent.KEYCODE_DEL:
			buttonBack.performClick();
			return true;
		// Enter
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			buttonDone.performClick();
			return true;
		// . (period)
		case KeyEvent.KEYCODE_NUMPAD_DOT:
		case KeyEvent.KEYCODE_PERIOD:
			buttonPeriod.performClick();
			return true;

		default:
			return super.onKeyUp(keyCode, event);
		}

	}

}
