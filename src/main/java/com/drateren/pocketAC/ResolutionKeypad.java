/*
 * Offers a fixed set of resolution buttons and returns the choice to the caller. Each tap sets
 * RESULT_OK with an Intent whose action is the button's text, then finishes at once; for example,
 * the 4k button returns "4k". The light or dark dialog theme comes from "isLight" in the
 * "PocketAC" preferences and is set before super.onCreate, so it applies to this window.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ResolutionKeypad extends AppCompatActivity implements OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sharedPref = getSharedPreferences(
				"PocketAC", Context.MODE_PRIVATE);			
		if (sharedPref.getBoolean("isLight", false))
			setTheme(R.style.FullHeightDialog_Light);
		else
			setTheme(R.style.FullHeightDialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resolution_keypad);
		
		final Button ntscButton = (Button) findViewById(R.id.ntsc);
		final Button palButton = (Button) findViewById(R.id.pal);
		final Button p720Button = (Button) findViewById(R.id.p720);
		final Button p1080Button = (Button) findViewById(R.id.p1080);
		final Button k2Button = (Button) findViewById(R.id.k2);
		final Button k3Button = (Button) findViewById(R.id.k3);
		final Button k35Button = (Button) findViewById(R.id.k35);
		final Button k4Button = (Button) findViewById(R.id.k4);
		final Button k45Button = (Button) findViewById(R.id.k45);
		final Button k5Button = (Button) findViewById(R.id.k5);

		// All ten buttons share this one listener, which dispatches on the view id.
		ntscButton.setOnClickListener(this);
		palButton.setOnClickListener(this);
		p720Button.setOnClickListener(this);
		p1080Button.setOnClickListener(this);
		k2Button.setOnClickListener(this);
		k3Button.setOnClickListener(this);
		k35Button.setOnClickListener(this);
		k4Button.setOnClickListener(this);
		k45Button.setOnClickListener(this);
		k5Button.setOnClickListener(this);
	}

	/**
	 * Leaving with the back button sets no result, so the caller sees a cancel, and RemarksKeypad
	 * then adds nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId())	
		{
		case R.id.ntsc:
			// The choice travels in the action string, which RemarksKeypad appends to its remarks
			// unchanged.
			setResult(RESULT_OK, new Intent().setAction("NTSC"));
			this.finish();
			break;
		case R.id.pal:
			setResult(RESULT_OK, new Intent().setAction("PAL"));
			this.finish();
			break;
		case R.id.p720:
			setResult(RESULT_OK, new Intent().setAction("720p"));
			this.finish();
			break;
		case R.id.p1080:
			setResult(RESULT_OK, new Intent().setAction("1080p"));
			this.finish();
			break;
		case R.id.k2:
			setResult(RESULT_OK, new Intent().setAction("2k"));
			this.finish();
			break;
		case R.id.k3:
			setResult(RESULT_OK, new Intent().setAction("3k"));
			this.finish();
			break;
		case R.id.k35:
			setResult(RESULT_OK, new Intent().setAction("3.5k"));
			this.finish();
			break;
		case R.id.k4:
			setResult(RESULT_OK, new Intent().setAction("4k"));
			this.finish();
			break;
		case R.id.k45:
			setResult(RESULT_OK, new Intent().setAction("4.5k"));
			this.finish();
			break;
		case R.id.k5:
			setResult(RESULT_OK, new Intent().setAction("5k"));
			this.finish();
			break;
		// An unknown id is ignored, and the keypad stays open.
		default:
			break;
		}
	}
}
