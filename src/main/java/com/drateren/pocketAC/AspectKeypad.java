/*
 * Shows a dialog-style keypad of six aspect-ratio buttons and hands the chosen ratio back to the
 * activity that started it. The theme is taken from the "isLight" flag in the "PocketAC"
 * preferences before the layout is built, and every button is wired to the one onClick handler.
 * Each press sets RESULT_OK with an Intent whose action string carries the ratio, such as "2.39",
 * then finishes, so the caller reads the value from the result Intent's action rather than from an
 * extra.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class AspectKeypad extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so the inflated dialog
        // uses it; with no saved preference the dark dialog theme is used.
        SharedPreferences ISO_Kpd_prefs = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = ISO_Kpd_prefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.FullHeightDialog_Light);
        } else {
            setTheme(R.style.FullHeightDialog);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aspect_keypad);

        Button a1 = (Button) findViewById(R.id.n133);
        Button a2 = (Button) findViewById(R.id.n166);
        Button a3 = (Button) findViewById(R.id.n178);
        Button a4 = (Button) findViewById(R.id.n185);
        Button a5 = (Button) findViewById(R.id.n235);
        Button a6 = (Button) findViewById(R.id.n239);
        a1.setOnClickListener(this);
        a2.setOnClickListener(this);
        a3.setOnClickListener(this);
        a4.setOnClickListener(this);
        // Registration order has no effect; all six ids are handled by the switch in onClick.
        a6.setOnClickListener(this);
        a5.setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {

        // A click from an id not listed matches no case, so no result is set and the keypad stays
        // open.
        switch (arg0.getId()) {

            case R.id.n133:
                setResult(RESULT_OK, (new Intent()).setAction("1.33"));
                finish();
                break;

            case R.id.n166:
                setResult(RESULT_OK, (new Intent()).setAction("1.66"));
                finish();
                break;

            case R.id.n178:
                setResult(RESULT_OK, (new Intent()).setAction("1.78"));
                finish();
                break;

            case R.id.n185:
                setResult(RESULT_OK, (new Intent()).setAction("1.85"));
                finish();
                break;

            case R.id.n235:
                setResult(RESULT_OK, (new Intent()).setAction("2.35"));
                finish();
                break;

            case R.id.n239:
                setResult(RESULT_OK, (new Intent()).setAction("2.39"));
                finish();
                break;
        }
    }
}
