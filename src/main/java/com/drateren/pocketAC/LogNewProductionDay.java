/*
 * Lets the user create a new production day or edit an existing one (date, day number, location
 * and delivery), and stores it through ProductionContentProvider and, when a user is signed in,
 * under "days" in Firebase. onCreate sets the theme, binds the views, and then either restores
 * state from the bundle or takes edit mode from ProductionListFragment's static flag. In edit mode
 * it loads the row through updateData; otherwise it sets the date picker to today. The Save menu
 * item calls saveDay and then finish. saveDay builds one ContentValues for the local row and a
 * matching map for Firebase, and inserts a new row or updates the edited one. onSaveInstanceState
 * writes the same "instance..." keys that onCreate reads, and onDestroy clears the static edit
 * flag.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LogNewProductionDay extends AppCompatActivity {
   private EditText productionDay;
   private EditText location;
    private EditText delivery;
   /**
    * Id of the row being edited. It is appended to CONTENT_URI_2 for both the query in updateData
    * and the update in saveDay, and has meaning only in edit mode.
    */
   private long editRow;
   private boolean editMode;
   /**
    * Firebase key of the production that owns the edited day. It is replaced from the bundle or by
    * updateData; a new day reads its own value from preferences instead.
    */
   private String firebaseProductionId = "1";
   /**
    * Key of the day's node under days/<production>. An empty or null value means there is no
    * remote node to update.
    */
   private String firebaseDayId = "";
   private DatePicker datePicker;
   private FirebaseAuth firebaseAuth;

   @Override
   protected void onCreate(final Bundle icicle) {
       // The theme is chosen before super.onCreate so that the views inflated below use it.
       SharedPreferences pref = getSharedPreferences("PocketAC", MODE_PRIVATE);
       if (pref.getBoolean("isLight", false))
           setTheme(R.style.Theme_Light_3);
       else
           setTheme(R.style.Theme_Dark_3);

       super.onCreate(icicle);
       setContentView(R.layout.log_new_production_day);

       if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayShowHomeEnabled(true);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setDisplayShowTitleEnabled(true);
          Drawable drawable;
          if (pref.getBoolean("isLight", false))
             drawable = AppCompatResources.getDrawable(this, R.drawable.ic_action_x_light);
          else
             drawable = AppCompatResources.getDrawable(this, R.drawable.ic_action_x);
          getSupportActionBar().setHomeAsUpIndicator(drawable);
      }

       this.datePicker = (DatePicker) findViewById(R.id.datePicker);
       this.productionDay = (EditText) findViewById(R.id.production_day);
       this.location = (EditText) findViewById(R.id.location_field);
       this.delivery = (EditText) findViewById(R.id.delivery_field);

       // Saved state comes before the intent and the static flag, so after a rotation the form
       // shows what the user had typed rather than the stored row.
       if (icicle != null) {
          this.editMode = icicle.getBoolean("instanceEditMode");
          this.editRow = icicle.getLong("instanceEditRow");
          this.firebaseDayId = icicle.getString("instanceFirebaseDayId");
          this.firebaseProductionId = icicle.getString("instanceFirebaseProductionId");
          // The bundle holds a 1-based month string and DatePicker takes a 0-based month, so "7"
          // becomes 6. Missing keys fall back to 2015, "2" and "1".
          this.datePicker.updateDate(Integer.parseInt(icicle.getString("instanceYear", "2015")),
                  Integer.parseInt(icicle.getString("instanceMonth", "2")) - 1,
                  Integer.parseInt(icicle.getString("instanceDayOfMonth", "1")));
          this.productionDay.setText(icicle.getString("instanceDay"));
          this.location.setText(icicle.getString("instanceLocation"));
          this.delivery.setText(icicle.getString("instanceDelivery"));
      }
       else
          this.editMode = ProductionListFragment.editMode;

       if (!editMode) {
          // Calendar.MONTH is 0-based like DatePicker, so the value passes straight through.
          Calendar cal = Calendar.getInstance();
          int year = cal.get(Calendar.YEAR);
          int month = cal.get(Calendar.MONTH);
          int day = cal.get(Calendar.DAY_OF_MONTH);
          datePicker.updateDate(year, month, day);
      }
       else {
          setTitle("Edit Day");
          // The row id comes from the "editRow" intent extra. If the extras are missing, the value
          // restored from the bundle is kept.
          Bundle extras = getIntent().getExtras();
          if (extras != null)
             this.editRow = extras.getLong("editRow");
          // Reloading from the database only on a fresh start keeps any restored edits from being
          // overwritten by the stored row.
          if (icicle == null)
             updateData(editRow);
      }

       // saveDay uses this instance to find the signed-in user.
       firebaseAuth = FirebaseAuth.getInstance();
  }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        SharedPreferences pref = getSharedPreferences("PocketAC", MODE_PRIVATE);
        // Item id 1 is the value onOptionsItemSelected matches to save.
        menu.add(Menu.NONE, 1, 1, "Save")
                .setIcon(pref.getBoolean("isLight", false) ? R.drawable.ic_action_save_light : R.drawable.ic_action_save_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // saveDay sends its writes before finish closes the screen.
                saveDay();
                finish();
                return true;
            // The up arrow, shown as an X icon, closes the screen without saving.
            case android.R.id.home:
                finish();   // close this activity
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveDay() {
       ContentValues values = new ContentValues();

      // All date parts are stored as strings, with the month 1-based; picker month 0 (January) is
      // stored as "1".
      values.put("month", String.valueOf(this.datePicker.getMonth() + 1));
      values.put("day", String.valueOf(this.datePicker.getDayOfMonth()));
      values.put("year", String.valueOf(this.datePicker.getYear()));
      values.put("daynumber", this.productionDay.getText().toString());
      values.put("location", this.location.getText().toString());
      values.put("misc4", this.delivery.getText().toString());
      values.put("misc5", "");
      // Local modification time in device milliseconds.
      values.put("modified", System.currentTimeMillis());

      final String timestampKey = "modified";
      Map<String, Object> firebaseValues = new HashMap<>();
      // The Firebase copy gets the server timestamp placeholder instead, which the server fills in
      // when it writes.
      firebaseValues.put(timestampKey, com.google.firebase.database.ServerValue.TIMESTAMP);
      // The remaining Firebase fields are copied from values, so both stores hold the same text.
      firebaseValues.put("month", values.getAsString("month"));
      firebaseValues.put("day", values.getAsString("day"));
      firebaseValues.put("year", values.getAsString("year"));
      firebaseValues.put("daynumber", values.getAsString("daynumber"));
      firebaseValues.put("location", values.getAsString("location"));
      firebaseValues.put("misc4", values.getAsString("misc4"));
      firebaseValues.put("misc5", values.getAsString("misc5"));

      if (!editMode) {
         SharedPreferences pref = getSharedPreferences("Productions", MODE_PRIVATE);
         // A new day belongs to the production currently selected in the "Productions"
         // preferences, with defaults 1 and "1" when none is stored.
         long id = pref.getLong("pId", 1);        //id of selected production
         // This local variable shadows the field, so the field keeps its own value.
         String firebaseProductionId = pref.getString("pFirebaseId", "1");   //Firebase id of selected production
         values.put("production_id", id);
         values.put("setups", 0);

         values.put("firebase_production_id", firebaseProductionId);
         values.put("created", System.currentTimeMillis() ); //local timestamp; Firebase gets the server timestamp

         FirebaseUser user = firebaseAuth.getCurrentUser();

         if (user != null) {
            // Firebase
            final DatabaseReference rootDB = FirebaseDatabaseHolder.getDatabase().getReference();

            // New days go under days/<production key>/<generated day key>.
            final DatabaseReference daysDB = rootDB.child("days").child(firebaseProductionId);

            firebaseValues.put("firebase_production_id", firebaseProductionId);
            firebaseValues.put("created", com.google.firebase.database.ServerValue.TIMESTAMP);
            firebaseValues.put("visible", 1);
            firebaseValues.put("setups", 0);

            String uid = user.getUid();
            String userName = user.getDisplayName();

            // A null or empty name from getDisplayName() falls back to getEmail().
            if (userName == null || userName.equals(""))
               userName = user.getEmail();

            firebaseValues.put("createdUid", uid);
            firebaseValues.put("createdUsername", userName);
            firebaseValues.put("modifiedUsername", "");
            firebaseValues.put("modifiedUid", "");

            // push() makes a new child key. That key names the day's node and is also stored in
            // the local row, so that later edits can reach the same node.
            DatabaseReference pushedRef = daysDB.push();
            firebaseDayId = pushedRef.getKey();
            DatabaseReference dayDB = daysDB.child(firebaseDayId);
            // setValue runs asynchronously, and the local insert below does not wait for it.
            dayDB.setValue((Object) firebaseValues);  //pushes data to Firebase.

            //add Firebase day ID and user to local database
            values.put("firebase_day_id", firebaseDayId);
            values.put("createdUid", uid);
            values.put("createdUsername", userName);
            values.put("modifiedUsername", "");
            values.put("modifiedUid", "");
         }
         else {
            // When signed out, the remote fields are still written as empty strings, so the local
            // row gets the same keys as a signed-in insert.
            values.put("firebase_day_id", "");
            values.put("createdUid", "");
            values.put("createdUsername", "");
            values.put("modifiedUid", "");
            values.put("modifiedUsername", "");
         }

         getContentResolver().insert(ProductionContentProvider.CONTENT_URI_2, values);
      } else {
          // An edit sends only the shared fields plus who modified the day. The created* fields
          // and the creation time are left as they were.
          FirebaseUser user = firebaseAuth.getCurrentUser();
          if (user != null) {
              String uid = user.getUid();
              String userName = user.getDisplayName();

              if (userName == null || userName.equals(""))
                  userName = user.getEmail();

                final String modifiedUid = "modifiedUid";
                final String modifiedUsername = "modifiedUsername";
                firebaseValues.put(modifiedUid, uid);
                firebaseValues.put(modifiedUsername, userName);
                // Writes to the existing day node named by firebaseDayId, which comes from
                // updateData or restored state. A day made while signed out has none yet.
                if (firebaseDayId != null && !firebaseDayId.equals(""))
                    FirebaseDatabaseHolder.getDatabase().getReference().child("days").child(firebaseProductionId).child(firebaseDayId).updateChildren(firebaseValues);
                // The local row records the modifier even when no remote node exists to update.
                values.put(modifiedUid, uid);
                values.put(modifiedUsername, userName);
          }
            // The single edited row is addressed by appending editRow to the URI. This runs
            // whether or not a user is signed in.
            getContentResolver().update(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(editRow)), values, null, null);
      }
   }

    @Override
   protected void onSaveInstanceState(Bundle icicle) {
       super.onSaveInstanceState(icicle);
       // These keys must match the ones onCreate reads when icicle is not null.
       icicle.putBoolean("instanceEditMode", this.editMode);
       icicle.putLong("instanceEditRow", this.editRow);
       icicle.putString("instanceFirebaseProductionId", this.firebaseProductionId);
       icicle.putString("instanceFirebaseDayId", this.firebaseDayId);
       // The month is saved 1-based, the same way saveDay stores it, which is why onCreate
       // subtracts 1.
       icicle.putString("instanceMonth", String.valueOf(this.datePicker.getMonth() + 1));
       icicle.putString("instanceDayOfMonth", String.valueOf(this.datePicker.getDayOfMonth()));
       icicle.putString("instanceYear", String.valueOf(this.datePicker.getYear()));
       icicle.putString("instanceDay", this.productionDay.getText().toString());
       icicle.putString("instanceLocation", this.location.getText().toString());
       icicle.putString("instanceDelivery", this.delivery.getText().toString());
   }

    @Override
   protected void onDestroy() {
       super.onDestroy();
       // Clearing the static flag means a later fresh start opens in new-day mode unless the list
       // sets the flag again.
       ProductionListFragment.editMode = false;
   }

   private void updateData(long editRow) {
      // The column order fixes the cursor indexes used below: month 0, day 1, year 2, daynumber 3,
      // location 4, firebase_day_id 5, misc4 6.
      String[] requestedColumns = new String[] {
              "month",
              "day",
              "year",
              "daynumber",
              "location",
              "firebase_day_id",
              "misc4"
      };
      Cursor c = getContentResolver().query(Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_2, String.valueOf(editRow)),
              requestedColumns, null, null, null);

      // A null cursor or an empty result leaves the form as the layout created it.
      if (c == null)
          return;
      try {
         if (!c.moveToFirst())
             return;

         // A row holding "12", "25", "2016" gives updateDate(2016, 11, 25). Text that is not
         // numeric makes parseInt throw NumberFormatException.
         this.datePicker.updateDate(Integer.parseInt(c.getString(2)), Integer.parseInt(c.getString(0)) - 1,
                 Integer.parseInt(c.getString(1)));
         this.productionDay.setText(c.getString(3));
         this.location.setText(c.getString(4));
         this.firebaseDayId = c.getString(5);
         // The day's remote node lies under the production chosen in the list
         this.firebaseProductionId = getSharedPreferences("Productions", MODE_PRIVATE).getString("pFirebaseId", "1");
         this.delivery.setText(c.getString(6));
      } finally {
         // The cursor is closed on both the early return and the normal path.
         c.close();
      }
   }
}
