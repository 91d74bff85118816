/*
 * Builds a remarks string from buttons instead of typing. Fixed words are appended directly, while
 * the lens, shutter, colour temperature, resolution and pan/tilt/roll buttons open other keypad
 * activities and append what they return. Entries build up as comma-separated text in a read-only
 * field. The firstWord flag decides whether the next entry replaces the text or follows ", ", and
 * keypad remembers which sub-keypad is open so onActivityResult can format its answer. Both flags
 * survive recreation through the saved state, and Done hands the text back as the result intent's
 * action.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class RemarksKeypad extends AppCompatActivity implements OnClickListener {

	private EditText remarksField;
	/**
	 * True while the field holds no entry; addFilter clears it, and backspacing past the only
	 * entry sets it again.
	 */
	private Boolean firstWord = true;
	/**
	 * 0 means no sub-keypad is pending; 1 is the frame-rate keypad, 2 to 4 are shutter, colour
	 * temperature and resolution, and 5 to 7 are pan, tilt and roll.
	 */
	private int keypad = 0;
	/**
	 * A single request code serves every sub-keypad, so keypad alone tells the results apart.
	 */
	private static final int GET_CODE = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sharedPref = getSharedPreferences(
				"PocketAC", Context.MODE_PRIVATE);			
		if (sharedPref.getBoolean("isLight", false))
			setTheme(R.style.FullHeightDialog_Light);
		else
			setTheme(R.style.FullHeightDialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.remarks_keypad);

		remarksField = (EditText) findViewById(R.id.remarks_field);
		final Button doneButton = (Button) findViewById(R.id.done);
		final Button backspaceButton = (Button) findViewById(R.id.backspace);
		final Button lensButton = (Button) findViewById(R.id.lens);
		final Button shutterButton = (Button) findViewById(R.id.shutter);
		final Button colorTempButton = (Button) findViewById(R.id.colortemp);
		final Button syncButton = (Button) findViewById(R.id.sync);
		final Button mosButton = (Button) findViewById(R.id.mos);
		final Button seriesButton = (Button) findViewById(R.id.series);
		final Button resolutionButton = (Button) findViewById(R.id.resolution);
		final Button tailSlateButton = (Button) findViewById(R.id.tail_slate);
		final Button tiltxButton = (Button) findViewById(R.id.tiltx);
		final Button tiltyButton = (Button) findViewById(R.id.tilty);
		final Button tiltzButton = (Button) findViewById(R.id.tiltz);
		doneButton.setOnClickListener(this);
		backspaceButton.setOnClickListener(this);
		lensButton.setOnClickListener(this);
		shutterButton.setOnClickListener(this);
		colorTempButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);
		mosButton.setOnClickListener(this);
		seriesButton.setOnClickListener(this);
		resolutionButton.setOnClickListener(this);
		tailSlateButton.setOnClickListener(this);
		tiltxButton.setOnClickListener(this);
		tiltyButton.setOnClickListener(this);
		tiltzButton.setOnClickListener(this);

		int color = ContextCompat.getColor(this, R.color.back);
		backspaceButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		color = ContextCompat.getColor(this, R.color.done);
		doneButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		// With no key listener the field cannot be typed into, so the text changes only through
		// the buttons.
		remarksField.setKeyListener(null);

		if (savedInstanceState != null) {
			firstWord = savedInstanceState.getBoolean("firstWord", true);
			keypad = savedInstanceState.getInt("keypad", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstWord", firstWord);
		outState.putInt("keypad", keypad);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
		case R.id.done:
			// Empty text, or text that is just ".", finishes without setResult, so the caller gets
			// the default cancelled result.
			if (remarksField.getText().toString().length()==0 || remarksField.getText().toString().equals(".")) {
				this.finish();
			} else {

				setResult(RESULT_OK, new Intent().setAction(remarksField.getText().toString()));
				this.finish();
			}
			break;
		case R.id.backspace:
			// Removes the last entry by scanning from index 1 for the last comma and cutting the
			// text there: "SYNC, MOS, Series" becomes "SYNC, MOS", and a single entry clears the
			// field. Nothing happens while firstWord is true.
			if (!firstWord) {
				String text = remarksField.getText().toString();
				int comma = 0;
				int point = 0;
				for (int i = 1; i < text.length(); i++) {
					if (text.charAt(i) == ',') {
						comma++;
						point = i;
					}
				}
				if (comma > 0) {
					remarksField.setText(text.substring(0, point));
				}
				else {
					remarksField.setText("");
					firstWord = true;
				}
			}
			break;
		case R.id.lens:
			Intent lensIntent =  new Intent(this, FPSKeypad.class);
			startActivityForResult(lensIntent, GET_CODE);
			keypad = 1;
			break;
		case R.id.shutter:
			Intent shutterIntent =  new Intent(this, ShutterKeypad.class);
			startActivityForResult(shutterIntent, GET_CODE);
			keypad = 2;
			break;	
		case R.id.colortemp:
			Intent colortempIntent =  new Intent(this, ColorTempKeypad.class);
			startActivityForResult(colortempIntent, GET_CODE);
			keypad = 3;
			break;	
		case R.id.resolution:
			Intent resIntent =  new Intent(this, ResolutionKeypad.class);
			startActivityForResult(resIntent, GET_CODE);
			keypad = 4;
			break;	
		case R.id.tiltx:
			// The same signed keypad serves pan, tilt and roll; only the title extra differs
			// between them.
			Intent tiltxIntent =  new Intent(this, Negative_Keypad.class);
			tiltxIntent.putExtra("keypad_title", "Pan");
			tiltxIntent.putExtra("keypad_position", "right");
			startActivityForResult(tiltxIntent, GET_CODE);
			keypad = 5;
			break;
		case R.id.tilty:
			Intent tiltyIntent =  new Intent(this, Negative_Keypad.class);
			tiltyIntent.putExtra("keypad_title", "Tilt");
			tiltyIntent.putExtra("keypad_position", "right");
			startActivityForResult(tiltyIntent, GET_CODE);
			keypad = 6;
			break;
		case R.id.tiltz:
			Intent tiltzIntent =  new Intent(this, Negative_Keypad.class);
			tiltzIntent.putExtra("keypad_title", "Roll");
			tiltzIntent.putExtra("keypad_position", "right");
			startActivityForResult(tiltzIntent, GET_CODE);
			keypad = 7;
			break;
		case R.id.sync:
			addFilter ("SYNC");
			break;	
		case R.id.mos:
			addFilter ("MOS");
			break;	
		case R.id.tail_slate:
			addFilter ("Tail Slate");
			break;	
		case R.id.series:
			addFilter ("Series");
			break;	
		default:
			break;
		}		
	}

	/**
	 * The parameter shadows the keypad field; here it is the text to add, not a keypad number.
	 */
	private void addFilter (String keypad) {
		if (firstWord) {
			remarksField.setText(keypad);
			firstWord = false;
		}
		else {
			remarksField.append(", "+keypad);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// A resultCode of 0 is RESULT_CANCELED, so backing out of a sub-keypad adds nothing.
		if (requestCode == GET_CODE && resultCode != 0) {
			if (data != null) {
				// For example, a lens result of "24" is added as "24fps", a pan result of "-15" as
				// "Pan=-15°", and results for keypads 2 to 4 are added unchanged.
				if (keypad == 1) {
					addFilter (data.getAction() + "fps");
				}
				if (keypad == 5) {
					addFilter ("Pan=" + data.getAction() + "°");
				}
				if (keypad == 6) {
					addFilter ("Tilt=" + data.getAction() + "°");
				}
				if (keypad == 7) {
					addFilter ("Roll=" + data.getAction() + "°");
				}
				if (keypad > 1 && keypad < 5) {
					addFilter (data.getAction());
				}
				// The reset keeps a later result from being formatted for the keypad that was open
				// before.
				keypad = 0;
			}
		}
	}
}
