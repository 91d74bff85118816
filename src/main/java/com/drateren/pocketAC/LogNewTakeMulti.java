/*
 * Collects one take or clip value for each enabled camera by opening TakeKeypad for the field
 * tapped, then returns all five values to the caller. The aCam to eCam intent flags decide which
 * camera rows become visible, and the "pFilm" production preference picks the label "Footage" or
 * "Clip". The fields cannot take focus, so a tap reaches onClick. onClick records which field
 * asked in keypad, and onActivityResult writes the returned value into that field. OK returns the
 * five texts in the result intent and closes the screen.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LogNewTakeMulti extends AppCompatActivity implements View.OnClickListener {

   private EditText aCam, bCam, cCam, dCam, eCam;
   private String keypadLabel;
   /**
    * Which field is waiting for a keypad value: 0 means none, and 1 to 5 mean A to E. It is set
    * when the keypad opens and cleared when a value arrives.
    */
   private int keypad = 0;

   /**
    * Request code shared by all five keypad launches; the keypad field tells their results apart.
    */
   private static final int GET_CODE = 0;

   @Override
   protected void onCreate(Bundle icicle) {
      SharedPreferences pref = getSharedPreferences("PocketAC", MODE_PRIVATE);
      if (pref.getBoolean("isLight", false))
         setTheme(R.style.Theme_ApertureList_Light);
      else
         setTheme(R.style.Theme_ApertureList_Dark);

      super.onCreate(icicle);
      setContentView(R.layout.log_new_take_multi);

      aCam = (EditText) findViewById(R.id.acam);
      bCam = (EditText) findViewById(R.id.bcam);
      cCam = (EditText) findViewById(R.id.ccam);
      dCam = (EditText) findViewById(R.id.dcam);
      eCam = (EditText) findViewById(R.id.ecam);

      aCam.setOnClickListener(this);
      // Because the field cannot take focus, a tap reaches onClick and opens the keypad instead of
      // editing the text in place.
      aCam.setFocusable(false);
      bCam.setOnClickListener(this);
      bCam.setFocusable(false);
      cCam.setOnClickListener(this);
      cCam.setFocusable(false);
      dCam.setOnClickListener(this);
      dCam.setFocusable(false);
      eCam.setOnClickListener(this);
      eCam.setFocusable(false);

      LinearLayout aContainer = (LinearLayout) findViewById(R.id.acam_container);
      LinearLayout bContainer = (LinearLayout) findViewById(R.id.bcam_container);
      LinearLayout cContainer = (LinearLayout) findViewById(R.id.ccam_container);
      LinearLayout dContainer = (LinearLayout) findViewById(R.id.dcam_container);
      LinearLayout eContainer = (LinearLayout) findViewById(R.id.ecam_container);
      TextView title = (TextView) findViewById(R.id.title);
      Button ok = (Button) findViewById(R.id.ok_button);
      ok.setOnClickListener(this);
      ok.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
      Bundle extras = getIntent().getExtras();
      // A row is shown only when its flag is true; otherwise it keeps its layout visibility.
      if (extras != null) {
         if (extras.getBoolean("aCam"))
            aContainer.setVisibility(View.VISIBLE);
         if (extras.getBoolean("bCam"))
            bContainer.setVisibility(View.VISIBLE);
         if (extras.getBoolean("cCam"))
            cContainer.setVisibility(View.VISIBLE);
         if (extras.getBoolean("dCam"))
            dContainer.setVisibility(View.VISIBLE);
         if (extras.getBoolean("eCam"))
            eContainer.setVisibility(View.VISIBLE);
      }

      // "1" means film and gives "Footage"; anything else, including the default "0", gives
      // "Clip".
      if (getSharedPreferences("Productions", MODE_PRIVATE).getString("pFilm", "0").equals("1"))
         keypadLabel = "Footage";
      else
         keypadLabel = "Clip";

      // The same label is appended to each keypad title, for example "A Cam Clip".
      title.setText(keypadLabel);

      // Restores the texts saved under the same keys in onSaveInstanceState.
      if (icicle != null) {
         aCam.setText(icicle.getString("instanceaCam"));
         bCam.setText(icicle.getString("instancebCam"));
         cCam.setText(icicle.getString("instancecCam"));
         dCam.setText(icicle.getString("instancedCam"));
         eCam.setText(icicle.getString("instanceeCam"));

      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.acam:
            Intent getA = new Intent(this, TakeKeypad.class);
            getA.putExtra("title", "A Cam " + keypadLabel);
            startActivityForResult(getA, GET_CODE);
            // keypad is set after the launch call, but the result is delivered only after this
            // click handler returns, so the value is in place by then.
            keypad = 1;
            break;
         case R.id.bcam:
            Intent getB = new Intent(this, TakeKeypad.class);
            getB.putExtra("title", "B Cam " + keypadLabel);
            startActivityForResult(getB, GET_CODE);
            keypad = 2;
            break;
         case R.id.ccam:
            Intent getC = new Intent(this, TakeKeypad.class);
            getC.putExtra("title",  "C Cam " + keypadLabel);
            startActivityForResult(getC, GET_CODE);
            keypad = 3;
            break;
         case R.id.dcam:
            Intent getD = new Intent(this, TakeKeypad.class);
            getD.putExtra("title",  "D Cam " + keypadLabel);
            startActivityForResult(getD, GET_CODE);
            keypad = 4;
            break;
         case R.id.ecam:
            Intent getE = new Intent(this, TakeKeypad.class);
            getE.putExtra("title",  "E Cam " + keypadLabel);
            startActivityForResult(getE, GET_CODE);
            keypad = 5;
            break;
         case R.id.ok_button:
            // All five values are returned, including those of hidden cameras, which stay empty
            // unless they were restored from saved state.
            Intent sendBack = new Intent();
            sendBack.putExtra("aCam", aCam.getText().toString());
            sendBack.putExtra("bCam", bCam.getText().toString());
            sendBack.putExtra("cCam", cCam.getText().toString());
            sendBack.putExtra("dCam", dCam.getText().toString());
            sendBack.putExtra("eCam", eCam.getText().toString());
            // The result intent carries the texts under the keys "aCam" to "eCam".
            setResult(RESULT_OK, sendBack);
            finish();
            break;
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == GET_CODE) {
         // A cancelled keypad, or a result without data, leaves the fields unchanged, and keypad
         // keeps its value until the next tap sets it again.
         if (resultCode != RESULT_CANCELED) {
            if (data != null) {
               // the keypad returns the entered value as the intent's action
               if (keypad == 1)
                  aCam.setText(data.getAction());
               if (keypad == 2)
                  bCam.setText(data.getAction());
               if (keypad == 3)
                  cCam.setText(data.getAction());
               if (keypad == 4)
                  dCam.setText(data.getAction());
               if (keypad == 5)
                  eCam.setText(data.getAction());
               // Reset so that a later result cannot be written into the same field again.
               keypad = 0;
            }
         }
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle icicle) {
      super.onSaveInstanceState(icicle);
      // The texts are saved under the keys that onCreate reads back when icicle is not null.
      icicle.putString("instanceaCam", aCam.getText().toString());
      icicle.putString("instancebCam", bCam.getText().toString());
      icicle.putString("instancecCam", cCam.getText().toString());
      icicle.putString("instancedCam", dCam.getText().toString());
      icicle.putString("instanceeCam", eCam.getText().toString());
   }

}
