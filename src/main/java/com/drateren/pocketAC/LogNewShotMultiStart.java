/*
 * Asks which cameras, A to E, take part in a multi-camera shot and for the scene name, then opens
 * LogNewShotMulti with those choices. The C, D and E checkboxes are made visible only when numCams
 * is above 2, 3 and 4. When LogNewShotMulti returns, this screen passes OK or cancelled on to its
 * own caller and closes. The checkbox states are saved and restored across recreation.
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
import android.widget.CheckBox;
import android.widget.EditText;

public class LogNewShotMultiStart extends AppCompatActivity implements View.OnClickListener {

   /**
    * Stays at 2 when there are no extras; if the extras lack "numCams", it becomes 0.
    */
   private int numCams = 2;
   private CheckBox aCam, bCam, cCam, dCam, eCam;
   private EditText scene;

   /**
    * Request code checked in onActivityResult.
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
      setContentView(R.layout.log_new_shot_multi_start);

      aCam = (CheckBox) findViewById(R.id.acam_check);
      bCam = (CheckBox) findViewById(R.id.bcam_check);
      cCam = (CheckBox) findViewById(R.id.ccam_check);
      dCam = (CheckBox) findViewById(R.id.dcam_check);
      eCam = (CheckBox) findViewById(R.id.ecam_check);
      Button ok = (Button) findViewById(R.id.ok_button);
      scene = (EditText) findViewById(R.id.scene);
      ok.setOnClickListener(this);
      // Tints the OK button's background with the "done" colour using a MULTIPLY filter.
      ok.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
      Bundle extras = getIntent().getExtras();
      if (extras != null)
         numCams = extras.getInt("numCams");
      if (icicle != null) {
         // Restores the ticks that onSaveInstanceState stored under the same keys.
         aCam.setChecked(icicle.getBoolean("instanceaCam"));
         bCam.setChecked(icicle.getBoolean("instancebCam"));
         cCam.setChecked(icicle.getBoolean("instancecCam"));
         dCam.setChecked(icicle.getBoolean("instancedCam"));
         eCam.setChecked(icicle.getBoolean("instanceeCam"));

      }
      showCameras();
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.ok_button) {
         Intent sendBack = new Intent(this, LogNewShotMulti.class);
         // These extra keys match the ones LogNewShotMulti reads in onCreate.
         sendBack.putExtra("numCams", numCams);
         sendBack.putExtra("aCam", aCam.isChecked());
         sendBack.putExtra("bCam", bCam.isChecked());
         sendBack.putExtra("cCam", cCam.isChecked());
         sendBack.putExtra("dCam", dCam.isChecked());
         sendBack.putExtra("eCam", eCam.isChecked());
         sendBack.putExtra("scene", scene.getText().toString());
         // Started for a result, so this screen stays open until the multi-camera screen finishes.
         startActivityForResult(sendBack, GET_CODE);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == GET_CODE) {
         if (resultCode == RESULT_OK) {
            // CameraLog_Fragment reads only results that carry an Intent.
            setResult(RESULT_OK, new Intent());
            finish();
         } else {
            // Any other result, including leaving with back, is passed on as cancelled.
            setResult(RESULT_CANCELED);
            finish(); //close this activity
         }
      }
   }

   private void showCameras() {
      // For example, numCams 4 shows C and D but not E. Boxes are never hidden here, so below the
      // thresholds they keep their layout visibility.
      if (numCams > 2)
         cCam.setVisibility(View.VISIBLE);
      if (numCams > 3)
         dCam.setVisibility(View.VISIBLE);
      if (numCams > 4)
         eCam.setVisibility(View.VISIBLE);
   }

   @Override
   protected void onSaveInstanceState(Bundle icicle) {
      super.onSaveInstanceState(icicle);
      icicle.putBoolean("instanceaCam", aCam.isChecked());
      icicle.putBoolean("instancebCam", bCam.isChecked());
      icicle.putBoolean("instancecCam", cCam.isChecked());
      icicle.putBoolean("instancedCam", dCam.isChecked());
      icicle.putBoolean("instanceeCam", eCam.isChecked());
   }

}
