/*
 * A dialog-styled date picker that starts at the date in the caller's "year", "month" and "day"
 * extras, if given. Done returns the picked date in the same extras, and Today resets the picker
 * without closing it.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateKeypad extends AppCompatActivity implements View.OnClickListener{

    private DatePicker tp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	if(getSharedPreferences("PocketAC", 0).getBoolean("isLight", false))
    		setTheme(R.style.FullHeightDialog_Light);
    	else
    		setTheme(R.style.FullHeightDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_keypad);

        tp = (DatePicker) this.findViewById(R.id.date_picker);

        Button btn1 = (Button) findViewById(R.id.done);
        Button btn2 = (Button) findViewById(R.id.today);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        btn1.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
        btn2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// The extras use months 1 to 12 while DatePicker uses 0 to 11, so month 3 (March) is
        	// passed as 2.
        	tp.updateDate(extras.getInt("year"),extras.getInt("month")-1, extras.getInt("day"));
        }
    }

	public void onClick(View v){
		int id = v.getId();
		switch(id){
			case R.id.done:
				// Converted back to 1 to 12 so that the result matches the format of the incoming
				// extras.
				int month = tp.getMonth()+1;
				Intent intent = new Intent();
				intent.putExtra("month", month);//add value
				intent.putExtra("day", tp.getDayOfMonth());
				intent.putExtra("year", tp.getYear());
				setResult(RESULT_OK, intent);//set result code and package data    
				finish();//finish activity
			break;
			case R.id.today:
				// Calendar.MONTH is already 0-based, like DatePicker, so no adjustment is needed
				// here.
				Calendar c = Calendar.getInstance();
				tp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}
}
