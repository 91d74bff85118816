/*
 * Time picker dialog that starts from the "hour" and "minute" extras and, on done, returns the
 * chosen time to the caller. The API 23 check is needed in both directions because setHour/getHour
 * replaced the older current-hour calls at that level.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

public class ClockKeypad extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);

        // Set theme
        if (isLight)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_keypad);

        // Kept in a field because onClick reads the selected time back from it.
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(this);
        done.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // setHour and setMinute exist only from API 23 (M); older releases fall back to
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getInt gives 0 for a missing key, so an absent extra starts the picker at hour
                // or minute 0.
                timePicker.setHour(extras.getInt("hour"));
                timePicker.setMinute(extras.getInt("minute"));
            }
            else {
                timePicker.setCurrentHour(extras.getInt("hour"));
                timePicker.setCurrentMinute(extras.getInt("minute"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.done:
                // The result goes back as extras "hour" and "min"; the minute key differs from the
                // "minute" key read in onCreate, so callers must read "min".
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.putExtra("hour", timePicker.getHour());
                    intent.putExtra("min", timePicker.getMinute());
                }
                else {
                    // Same values as the branch above, read through the calls available before API
                    // 23.
                    intent.putExtra("hour", timePicker.getCurrentHour());
                    intent.putExtra("min", timePicker.getCurrentMinute());
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
