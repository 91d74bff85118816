/*
 * Shows a dialog-style keypad of five fixed values, from "1/8" up to "2", and returns the one
 * pressed to the calling activity. The light or dark theme follows the "isLight" flag in the
 * "PocketAC" preferences and is applied before super.onCreate. All buttons share onClick, which
 * sets RESULT_OK with the value as the Intent's action string and finishes, so the caller gets the
 * label text such as "1/2", not a number.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class BPMKeypad extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate because the theme must be in place before the layout is
        // inflated; the default is the dark dialog theme.
        SharedPreferences spPrefs = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = spPrefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_keypad);


        Button b1 = (Button) findViewById(R.id.n18);
        Button b2 = (Button) findViewById(R.id.n14);
        Button b3 = (Button) findViewById(R.id.n12);
        Button b4 = (Button) findViewById(R.id.n1);
        Button b5 = (Button) findViewById(R.id.n2);

        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        b5.setOnClickListener(this);


    }


    @Override
    public void onClick(View arg0) {

        // Only these five ids are handled; any other view id falls through with no result and the
        // keypad stays open.
        switch (arg0.getId()) {
            case R.id.n18:
                setResult(RESULT_OK, (new Intent()).setAction("1/8"));
                finish();
                break;

            case R.id.n14:
                setResult(RESULT_OK, (new Intent()).setAction("1/4"));
                finish();
                break;
            case R.id.n12:
                setResult(RESULT_OK, (new Intent()).setAction("1/2"));
                finish();
                break;

            case R.id.n1:
                setResult(RESULT_OK, (new Intent()).setAction("1"));
                finish();
                break;

            case R.id.n2:
                setResult(RESULT_OK, (new Intent()).setAction("2"));
                finish();
                break;


        }
    }

}
