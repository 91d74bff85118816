/*
 * Shows a dialog-styled picker of four streak sizes and returns the chosen one as the result
 * intent's action, e.g. "STREAK 2mm", with RESULT_OK before closing.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class StreakKeypad extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Retrieve Theme Prefs
        SharedPreferences pSettings = getSharedPreferences("PocketAC", MODE_PRIVATE);
        // The theme comes from the isLight flag and is applied before super.onCreate so the dialog
        // styling takes effect.
        boolean setTheme = pSettings.getBoolean("isLight", false);
        if (setTheme)
            this.setTheme(R.style.FullHeightDialog_Light);
        else
            this.setTheme(R.style.FullHeightDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streak_keypad);
        Button m1 = (Button) findViewById(R.id.m1);
        Button m2 = (Button) findViewById(R.id.m2);
        Button m3 = (Button) findViewById(R.id.m3);
        Button m4 = (Button) findViewById(R.id.m4);
        m1.setOnClickListener(this);
        m2.setOnClickListener(this);
        m3.setOnClickListener(this);
        m4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button finishes with its own fixed string; clicks on any other view leave the
        // picker open.
        switch(v.getId())
        {
            case R.id.m1:
                setResult(RESULT_OK, new Intent().setAction("STREAK 1mm"));
                finish();
                break;
            case R.id.m2:
                setResult(RESULT_OK, new Intent().setAction("STREAK 2mm"));
                finish();
                break;
            case R.id.m3:
                setResult(RESULT_OK, new Intent().setAction("STREAK 3mm"));
                finish();
                break;
            case R.id.m4:
                setResult(RESULT_OK, new Intent().setAction("STREAK 4mm"));
                finish();
                break;
        }
    }
}
