/*
 * Shows a dialog-style picker of fixed shutter values, five shutter angles in degrees and five
 * exposure times as fractions of a second, and returns the chosen one as text. onCreate applies
 * the same light or non-light theme choice as SecondsKeypad, builds the layout and registers the
 * activity as listener for each button. onClick then sends that button's fixed label back in the
 * action string of a result Intent with RESULT_OK and closes the picker.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ShutterKeypad extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "isLight" preference picks the theme, which is set before super.onCreate so the
        // views use it; a missing preference gives the non-light style.
        SharedPreferences sharedPref = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = sharedPref.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutter_keypad);

        Button degree144 = (Button) findViewById(R.id.d144);
        Button degree172 = (Button) findViewById(R.id.d172);
        Button degree180 = (Button) findViewById(R.id.d180);
        Button degree216 = (Button) findViewById(R.id.d216);
        Button degree360 = (Button) findViewById(R.id.d360);

        // The s ids return fractions of a second and the d ids return angles, as the labels in
        // onClick show.
        Button sec160 = (Button) findViewById(R.id.s160);
        Button sec150 = (Button) findViewById(R.id.s150);
        Button sec148 = (Button) findViewById(R.id.s148);
        Button sec140 = (Button) findViewById(R.id.s140);
        Button sec124 = (Button) findViewById(R.id.s124);

        // Every option shares this activity as its listener, and onClick tells them apart by view
        // id.
        degree144.setOnClickListener(this);
        degree172.setOnClickListener(this);
        degree180.setOnClickListener(this);
        degree216.setOnClickListener(this);
        degree360.setOnClickListener(this);

        sec160.setOnClickListener(this);
        sec150.setOnClickListener(this);
        sec148.setOnClickListener(this);
        sec140.setOnClickListener(this);
        sec124.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds a new Intent whose action is the chosen label exactly as shown, for
        // example "172.8°" for d172 or "1/48" for s148. The values come back as display text with
        // the degree sign or slash, not as numbers. A view with any other id matches no case and
        // leaves the picker open with no result.
        switch(v.getId()) {
            case R.id.d144:
                Intent returnIntent1 = new Intent();
                returnIntent1.setAction("144°");
                // setResult runs before finish so the result is in place when the activity closes.
                setResult(Activity.RESULT_OK, returnIntent1);
                finish();
                break;

            case R.id.d172:
                Intent returnIntent2 = new Intent();
                returnIntent2.setAction("172.8°");
                setResult(Activity.RESULT_OK, returnIntent2);
                finish();
                break;

            case R.id.d180:
                Intent returnIntent3 = new Intent();
                returnIntent3.setAction("180°");
                setResult(Activity.RESULT_OK, returnIntent3);
                finish();
                break;

            case R.id.d216:
                Intent returnIntent4 = new Intent();
                returnIntent4.setAction("216°");
                setResult(Activity.RESULT_OK, returnIntent4);
                finish();
                break;

            case R.id.d360:
                Intent returnIntent5 = new Intent();
                returnIntent5.setAction("360°");
                setResult(Activity.RESULT_OK, returnIntent5);
                finish();
                break;

            case R.id.s160:
                Intent returnIntent6 = new Intent();
                returnIntent6.setAction("1/60");
                setResult(Activity.RESULT_OK, returnIntent6);
                finish();
                break;

            case R.id.s150:
                Intent returnIntent7 = new Intent();
                returnIntent7.setAction("1/50");
                setResult(Activity.RESULT_OK, returnIntent7);
                finish();
                break;

            case R.id.s148:
                Intent returnIntent8 = new Intent();
                returnIntent8.setAction("1/48");
                setResult(Activity.RESULT_OK, returnIntent8);
                finish();
                break;

            case R.id.s140:
                Intent returnIntent9 = new Intent();
                returnIntent9.setAction("1/40");
                setResult(Activity.RESULT_OK, returnIntent9);
                finish();
                break;

            case R.id.s124:
                Intent returnIntent10 = new Intent();
                returnIntent10.setAction("1/24");
                setResult(Activity.RESULT_OK, returnIntent10);
                finish();
                break;
        }
    }

}
