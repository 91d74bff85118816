/*
 * Offers a multi-select list of filters, totals the stop values of the checked ones and returns
 * the sum to the caller. Check states come from the "FilterList" preferences when the activity is
 * created and are written back in onDestroy, so they persist whether the user saves, clears or
 * just leaves. Save sums entries of the filter_list_stop array at the checked positions and
 * returns them as a float "stoploss" extra with RESULT_OK; Clear only unchecks the rows.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class FilterList extends AppCompatActivity implements View.OnClickListener {
	
	private SharedPreferences settings;
	private ListView filterListView;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences mPrefs = getSharedPreferences("PocketAC", 0);
		final boolean LightTheme = mPrefs.getBoolean("isLight", false);
		
		if (LightTheme) setTheme(R.style.Theme_ApertureList_Light);
		else setTheme(R.style.Theme_ApertureList_Dark);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_list);
		
		settings = getSharedPreferences("FilterList", 0);
		
		final String[] filterValues = getResources().getStringArray(R.array.filter_list);
		
		filterListView = (ListView) findViewById(R.id.filter_list);
		final Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		final Button clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);
		
		saveButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, filterValues);
		filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		filterListView.setAdapter(adapter);
		
		// Keys are "filter" plus the list position, so changing the order of filter_list remaps
		// saved checks.
		for (int i = 0; i < filterListView.getCount(); i++)
			filterListView.setItemChecked(i, settings.getBoolean("filter" + i, false));
		// filterPos is the first checked position from the last session, so the list opens
		// scrolled to it.
		filterListView.setSelection(settings.getInt("filterPos", 0));
	}
	
	@Override
	public void onClick(final View view) {
		final int listCount = filterListView.getCount();
		
		switch (view.getId()) {
			case R.id.save_button:
				// Summed as a float: for checked rows whose stop values are 0.5 and 1, the result
				// is 1.5. filter_list_stop needs an entry for every list row or indexing throws.
				float filterStop = 0;
				final SparseBooleanArray checkedItems = filterListView.getCheckedItemPositions();
				
				final String[] stopValues = getResources().getStringArray(R.array.filter_list_stop);
				final double[] filterStopValues = new double[stopValues.length];
				
				for (int i = 0; i < stopValues.length; i++)
					filterStopValues[i] = Double.parseDouble(stopValues[i]);
				
				for (int i = 0; i < listCount; i++) {
					if (checkedItems.get(i)) filterStop += filterStopValues[i];
				}
				
				final Intent result = new Intent();
				result.putExtra("stoploss", filterStop);
				setResult(Activity.RESULT_OK, result);
				finish();
				break;
			case R.id.clear_button:
				for (int i = 0; i < listCount; i++)
					filterListView.setItemChecked(i, false);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		final SparseBooleanArray checkedItems = filterListView.getCheckedItemPositions();
		// Only the first checked row is stored as filterPos; if nothing is checked the previous
		// value is kept.
		boolean setPos = true;
		for (int i = 0; i < filterListView.getCount(); i++) {
			settings.edit().putBoolean("filter" + i, checkedItems.get(i)).apply();
			if (setPos && checkedItems.get(i)) {
				settings.edit().putInt("filterPos", i).apply();
				setPos = false;
			}
		}
	}
}
