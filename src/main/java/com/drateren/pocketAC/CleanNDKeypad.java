/*
 * Dialog-themed keypad of six buttons, each returning a fixed choice to the starting activity. A
 * tap sets RESULT_OK with an action string that names the button and closes at once; no extras are
 * sent.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class CleanNDKeypad extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme follows the shared "isLight" preference and must be set before super.onCreate;
        // the default is the dark dialog style.
        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);

        // Set theme
        if (isLight)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_nd_keypad);

        Button n3 = (Button) findViewById(R.id.n3);
        Button n6 = (Button) findViewById(R.id.n6);
        Button n9 = (Button) findViewById(R.id.n9);

        Button n12 = (Button) findViewById(R.id.n12);
        Button n15 = (Button) findViewById(R.id.n15);
        Button n18 = (Button) findViewById(R.id.n18);

        n3.setOnClickListener(this);
        n6.setOnClickListener(this);
        n9.setOnClickListener(this);

        n12.setOnClickListener(this);
        n15.setOnClickListener(this);
        n18.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case encodes its choice in the action string rather than in extras, so the caller
        // must read getAction(); for example tapping n12 returns "ND1.2". Leaving with back
        // returns no data and the default cancelled result.
        switch(v.getId()) {
            case R.id.n3:
                setResult(RESULT_OK, new Intent().setAction("ND.3"));
                finish();
                break;
            case R.id.n6:
                setResult(RESULT_OK, new Intent().setAction("ND.6"));

                finish();
                break;
            case R.id.n9:
                setResult(RESULT_OK, new Intent().setAction("ND.9"));

                finish();
                break;
            case R.id.n12:
                setResult(RESULT_OK, new Intent().setAction("ND1.2"));

                finish();
                break;
            case R.id.n15:
                setResult(RESULT_OK, new Intent().setAction("ND1.5"));

                finish();
                break;
            case R.id.n18:
                setResult(RESULT_OK, new Intent().setAction("ND1.8"));

                finish();
                break;
        }
    }


}
