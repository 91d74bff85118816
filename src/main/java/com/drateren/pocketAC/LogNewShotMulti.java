/*
 * Shows one LogShotFragment per camera in a tabbed ViewPager, labelled A to E, and returns
 * RESULT_OK to its caller once a counter of camera statuses falls back to zero. onCreate reads the
 * camera count, the per-camera flags and the scene from the intent extras, then builds the pager
 * and the tabs. Each fragment reports through sendStatus, which adds or subtracts one from
 * numEnabled. Selecting a page animates the tab strip's background to that camera's colour.
 */
package com.drateren.pocketAC;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class LogNewShotMulti extends AppCompatActivity implements LogShotFragment.ShotStatusListener {

   /**
    * This field is static, so its value carries over between instances. getCount returns it, so it
    * sets the number of pages.
    */
   private static int numCams = 2;
   /**
    * Net number of sendStatus(true) calls minus sendStatus(false) calls.
    */
   private int numEnabled = 0;
   private boolean aCam = false;
   private boolean bCam = false;
   private boolean cCam = false;
   private boolean dCam = false;
   private boolean eCam = false;
   private String scene = "";
   private TabLayout tabs;
   private int previousColor;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      SharedPreferences pref = getSharedPreferences("PocketAC", MODE_PRIVATE);
      if (pref.getBoolean("isLight", false))
         setTheme(R.style.Theme_Light_3);
      else
         setTheme(R.style.Theme_Dark_3);

      super.onCreate(savedInstanceState);

      // Keys missing from the extras read as false, 0 or null. numCams therefore becomes 0 if the
      // extras lack "numCams".
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         numCams = extras.getInt("numCams");
         aCam = extras.getBoolean("aCam");
         bCam = extras.getBoolean("bCam");
         cCam = extras.getBoolean("cCam");
         dCam = extras.getBoolean("dCam");
         eCam = extras.getBoolean("eCam");
         scene = extras.getString("scene");
      }
      setContentView(R.layout.log_new_shot_multi);


       tabs = (TabLayout) findViewById(R.id.pager_tabs);
       ViewPager pager = (ViewPager) findViewById(R.id.log_shot_pager);
       pager.setAdapter(new CamPagerAdapter(getSupportFragmentManager()));
       // Every page is made at once, so each ticked camera is counted before any shot is saved.
       pager.setOffscreenPageLimit(4);
       tabs.setupWithViewPager(pager);
       // Starts as red, the colour of tab A on page 0, and serves as the first animation's start
       // colour.
       previousColor = Color.argb(255, 216, 23, 23);  //red

       pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageSelected(int position) {
               int newColor = Color.argb(255, 216, 23, 23);
               // Positions 1 to 4 map to blue, green, orange and purple; position 0 and any other
               // position get red.
               switch (position) {
                   case 1:
                       newColor = Color.argb(255, 56, 75, 224);  //blue
                       break;
                   case 2:
                       newColor = Color.argb(255, 16, 183, 91);  //green
                       break;
                   case 3:
                       newColor = Color.argb(255,216,  110,  23);  //orange
                       break;
                   case 4:
                       newColor = Color.argb(255,158,  23,  216);  //purple
                       break;
                   default:
                       newColor = Color.argb(255, 216, 23, 23);  //red
                       break;
               }
               // Animates the TabLayout's "backgroundColor" property, with ArgbEvaluator blending
               // each channel from the old colour to the new one over 50 ms.
               ObjectAnimator animator = ObjectAnimator.ofObject(tabs, "backgroundColor",
                       new ArgbEvaluator(),
                       previousColor,
                       newColor);
               animator.setDuration(50);

               animator.start();
              // Stored so that the next page change starts from the colour now on screen.
              previousColor = newColor;
           }
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
           @Override
           public void onPageScrollStateChanged(int state) { }
       });

      // Unless the "isTablet" preference is set, the screen is locked to portrait.
      if (!pref.getBoolean("isTablet", false)) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
   }

   @Override
   public void sendStatus(boolean color) {
      // For example, if A and C each report true the count is 2; after both report false it
      // reaches 0 and the activity finishes.
      if (color) numEnabled++;
      else numEnabled--;
      if (numEnabled == 0) {
         setResult(RESULT_OK, new Intent());      //result is received by LogNewShotMultiStart
         finish();   //close this activity
      }
   }

   private class CamPagerAdapter extends FragmentPagerAdapter {

      private CamPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public CharSequence getPageTitle(int position) {
         // The titles follow the same order as getItem, so position 0 is "A" and position 4 is
         // "E".
         switch (position) {
            case 1:
               return "B";
            case 2:
               return "C";
            case 3:
               return "D";
            case 4:
               return "E";
            default:
               return "A";
         }
      }

      @Override
      public Fragment getItem(int i) {
         // The camera number passed in is 1-based: page 0 gets 1 together with the aCam flag.
         switch (i) {
            case 0:
               return LogShotFragment.newInstance(1, aCam, scene);
            case 1:
               return LogShotFragment.newInstance(2, bCam, scene);
            case 2:
               return LogShotFragment.newInstance(3, cCam, scene);
            case 3:
               return LogShotFragment.newInstance(4, dCam, scene);
            case 4:
               return LogShotFragment.newInstance(5, eCam, scene);
         }
         // Only positions 0 to 4 have a fragment.
         return null;
      }

      @Override
      public int getCount() {
         // The page count comes straight from numCams, which was set from the extras.
         return numCams;
      }
   }

}
