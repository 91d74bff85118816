/*
 * Dialog-themed keypad of four preset buttons that returns the chosen one to the starting
 * activity. Each tap sets RESULT_OK with a fixed action string, for example k5600 returns "5600k",
 * then finishes; the caller reads the choice from getAction().
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ColorTempKeypad extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be chosen from the "isLight" preference before super.onCreate so the
        // dialog layout inherits it.
        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);

        // Set theme
        if (isLight)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temp_keypad);

        Button k3200 = (Button) findViewById(R.id.k3200);
        Button k2800 = (Button) findViewById(R.id.k2800);
        Button k5600 = (Button) findViewById(R.id.k5600);
        Button k6500 = (Button) findViewById(R.id.k6500);

        k3200.setOnClickListener(this);
        k2800.setOnClickListener(this);
        k5600.setOnClickListener(this);
        k6500.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Button order in the layout doesn't matter; each case maps one view id to one action
        // string, and any other id is ignored.
        switch(v.getId()) {
            case R.id.k3200:
                setResult(RESULT_OK, new Intent().setAction("3200k"));
                finish();
                break;
            case R.id.k2800:
                setResult(RESULT_OK, new Intent().setAction("2800k"));
                finish();
                break;
            case R.id.k5600:
                setResult(RESULT_OK, new Intent().setAction("5600k"));
                finish();
                break;
            case R.id.k6500:
                setResult(RESULT_OK, new Intent().setAction("6500k"));
                finish();
                break;
        }
    }


}
