/*
 * Shows a dialog-styled keypad of fixed rate buttons and returns the tapped one to the calling
 * activity. onCreate picks a light or dark dialog theme from the shared "isLight" preference,
 * inflates the layout and routes every button to onClick. onClick maps the clicked view id to a
 * decimal string, stores it as the action of a RESULT_OK intent and closes. The caller reads the
 * chosen value with getAction rather than from an extra.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class FPSKeypad extends AppCompatActivity implements View.OnClickListener {

	/** Called when the activity first is created */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences settings = getSharedPreferences("PocketAC", 0);
		final boolean LightTheme = settings.getBoolean("isLight", false);
		// The theme must be set before super.onCreate and setContentView, otherwise the views
		// would be inflated with the default theme.
		if (LightTheme) setTheme(R.style.FullHeightDialog_Light);
		else setTheme(R.style.FullHeightDialog);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fps_keypad);
		final Button f12 = (Button) findViewById(R.id.f12);
		final Button f23_98 = (Button) findViewById(R.id.f2398);
		final Button f24 = (Button) findViewById(R.id.f24);
		final Button f25 = (Button) findViewById(R.id.f25);
		final Button f29_97 = (Button) findViewById(R.id.f2997);
		final Button f30 = (Button) findViewById(R.id.f30);
		final Button f48 = (Button) findViewById(R.id.f48);
		final Button f50 = (Button) findViewById(R.id.f50);
		final Button f96 = (Button) findViewById(R.id.f96);
		final Button f100 = (Button) findViewById(R.id.f100);
		final Button f120 = (Button) findViewById(R.id.f120);
		
		// All eleven buttons share this activity as their listener, so onClick tells them apart by
		// view id.
		f12.setOnClickListener(this);
		f23_98.setOnClickListener(this);
		f24.setOnClickListener(this);
		f25.setOnClickListener(this);
		f29_97.setOnClickListener(this);
		f30.setOnClickListener(this);
		f48.setOnClickListener(this);
		f50.setOnClickListener(this);
		f96.setOnClickListener(this);
		f100.setOnClickListener(this);
		f120.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// An id not listed here sets no result and leaves the dialog open. Fractional rates keep
		// their dot, e.g. the f2997 button yields the action "29.97".
		switch (v.getId()) {
			case R.id.f12:
				setResult(Activity.RESULT_OK, new Intent().setAction("12"));
				finish();
				break;
			case R.id.f2398:
				setResult(Activity.RESULT_OK, new Intent().setAction("23.98"));
				finish();
				break;
			case R.id.f24:
				setResult(Activity.RESULT_OK, new Intent().setAction("24"));
				finish();
				break;
			case R.id.f25:
				setResult(Activity.RESULT_OK, new Intent().setAction("25"));
				finish();
				break;
			case R.id.f2997:
				setResult(Activity.RESULT_OK, new Intent().setAction("29.97"));
				finish();
				break;
			case R.id.f30:
				setResult(Activity.RESULT_OK, new Intent().setAction("30"));
				finish();
				break;
			case R.id.f48:
				setResult(Activity.RESULT_OK, new Intent().setAction("48"));
				finish();
				break;
			case R.id.f50:
				setResult(Activity.RESULT_OK, new Intent().setAction("50"));
				finish();
				break;
			case R.id.f96:
				setResult(Activity.RESULT_OK, new Intent().setAction("96"));
				finish();
				break;
			case R.id.f100:
				setResult(Activity.RESULT_OK, new Intent().setAction("100"));
				finish();
				break;
			case R.id.f120:
				setResult(Activity.RESULT_OK, new Intent().setAction("120"));
				finish();
				break;
		}
	}
}
