/*
 * Collects a short decimal number from on-screen keypad buttons and returns it to the calling
 * activity as the action string of a result Intent. onCreate picks the dialog theme from
 * preferences, routes every button to this activity and makes the text field read-only, so onClick
 * is the only place the text changes. Hardware key releases become performClick calls on the
 * matching button, so physical and on-screen input follow the same rules. The period, backspace
 * and long-backspace handlers keep decimalCheck in step with the text.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class HeightKeypad
		extends AppCompatActivity
		implements View.OnClickListener, View.OnLongClickListener{
	
	private Button button1, button2, button3, button4, button5,
	button6, button7, button8, button9, button0, buttonDone, buttonBack, buttonPeriod;

	/**
	 * True while the text holds a period. It blocks a second period and is cleared when that
	 * period is deleted or the field is wiped.
	 */
	private Boolean decimalCheck = false;
	private EditText number;
		
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// Mode 0 is MODE_PRIVATE, and isLight defaults to false, so the dark theme is used until
		// the setting exists. The theme is set before super.onCreate and setContentView so the
		// inflated views use it.
		SharedPreferences settings = getSharedPreferences("PocketAC",0);

		/* checks the theme settings
		 * displays the corresponding theme (light/dark) */
		if (settings.getBoolean("isLight", false))
			setTheme(R.style.FullHeightDialog_Light);
		else setTheme(R.style.FullHeightDialog);

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.height_keypad);

		number = findViewById(R.id.number);
		
		button0= findViewById(R.id.n0);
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
		
		// MULTIPLY tints the existing button background with the colour instead of replacing it.
		buttonBack.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
		buttonDone.getBackground().setColorFilter(
				android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
		
		// With no key listener the field cannot be typed into, so its text changes only through
		// setText in onClick.
		number.setKeyListener(null);

	}
	
	public void onClick(View view){
		
		String input = number.getText().toString();
		
		switch (view.getId()) {

		case R.id.n0: // 0
			// Digit keys append only while the text is under 7 characters; e.g. "123.456" ignores
			// further digits. The period has no length check, so "1234567" can still take a period
			// as its eighth character.
			if (input.length() < 7){
				number.setText(input + "0");
			}
			break;
			
		case R.id.n1: // 1
			if (input.length() < 7){
				number.setText(input + "1");
			}
			break;
			
		case R.id.n2: // 2
			if (input.length() < 7){
				number.setText(input + "2");
			}
			break;
			
		case R.id.n3: // 3
			if (input.length() < 7){
				number.setText(input + "3");
			}
			break;
			
		case R.id.n4: // 4
			if (input.length() < 7){
				number.setText(input + "4");
			}
			break;
			
		case R.id.n5: // 5
			if (input.length() < 7){
				number.setText(input + "5");
			}
			break;
			
		case R.id.n6: // 6
			if (input.length() < 7){
				number.setText(input + "6");
			}
			break;
			
		case R.id.n7: // 7
			if (input.length() < 7){
				number.setText(input + "7");
			}
			break;
			
		case R.id.n8: // 8
			if (input.length() < 7){
				number.setText(input + "8");
			}
			break;
			
		case R.id.n9: // 9
			if (input.length() < 7){
				number.setText(input + "9");
			}
			break;

		case R.id.period: // .
			if (!decimalCheck && input.indexOf('.') < 0){
				number.setText(input + ".");
				decimalCheck = true;
			}
			break;
			
		case R.id.back: //backspace
			int length = input.length();

			if (length > 0) {
				// Removing the period resets the flag so a new one can be entered. On an empty
				// field the key does nothing.
				if (input.charAt(length-1) == '.') decimalCheck = false;
				String newInput = input.substring(0,length-1);
				number.setText(newInput);
			}
			break;
			
		case R.id.done: //finish			
			String finalDist = number.getText().toString();
			// An empty entry or a lone period closes without setResult, so the caller receives
			// RESULT_CANCELED and no value.
			if (finalDist.length() == 0 || finalDist.equals(".")) finish();
			else {
				Intent results = new Intent();
				// The number travels as the action string, not as an extra, so the caller must
				// read it with getAction.
				results.setAction(finalDist);
				setResult(RESULT_OK,results);
				finish();
			}
			break;
		}
	}

	public boolean onLongClick(View view) {
		switch (view.getId()){
		
		case R.id.back: //long backspace
			number.setText("");
			decimalCheck = false;
			// Returning true consumes the long press so the ordinary backspace click does not also
			// run.
			return true;
		}	
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Keys are handled on release. Each mapped key clicks its button and returns true so the
		// system does not handle it again; unmapped keys go to the default handling.
		switch(keyCode){

		case KeyEvent.KEYCODE_PERIOD:
		case KeyEvent.KEYCODE_NUMPAD_DOT:
			buttonPeriod.performClick();
			return true;

		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_ENTER:
			buttonDone.performClick();
			return true;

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
			
		case KeyEvent.KEYCODE_DEL: //delete
			buttonBack.performClick();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
		
}
