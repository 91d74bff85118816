/*
 * Shows a list of camera formats and returns the tapped row's index to the calling activity as the
 * "position" extra. The first five entries are replaced by user-set custom names. onCreate picks a
 * theme from the "isLight" flag, fills the static array, and attaches the adapter. The adapter
 * reads that shared array, so it is only valid after onCreate has loaded it.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

public class FormatList extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Written by onCreate and read by the static adapter, so it is shared by every instance of the
	 * activity.
	 */
	private static String[] formatList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Check if light theme should be used
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"PocketAC", Context.MODE_PRIVATE);

		// setTheme runs before super.onCreate and setContentView so that the chosen theme applies
		// to the inflated views.
		if (mSharedPreferences.getBoolean("isLight", false)) {
			setTheme(R.style.Theme_ApertureList_Light);
		} else {
			setTheme(R.style.Theme_ApertureList_Dark);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		formatList = getResources().getStringArray(R.array.formats);

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// i runs from 1 to 5 and writes indices 0 to 4, so the formats array needs at least five
		// entries. With no saved name, index 0 shows "Custom Camera 1".
		for (int i = 1; i < 6; i++) {
			formatList[i - 1] = mPrefs.getString("customName" + i,
					"Custom Camera " + i);
		}

		ListView mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(new FormatAdapter(this));
		mListView.setOnItemClickListener(this);

		// Get selected format position and set selection
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Scrolls to the caller's current format. A missing "position" key yields 0, the top
			// row.
			mListView.setSelection(b.getInt("position"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	private static class FormatAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public FormatAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return formatList.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the format string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Caching the ViewHolder in the row's tag lets recycled rows skip findViewById.
			if (convertView == null) {
				// No view to re-use, so create new one
				convertView = mInflater.inflate(R.layout.format_row, parent, false);

				holder = new ViewHolder();

				holder.formatField = (TextView) convertView
						.findViewById(R.id.format_description);

				// Assign holder to item view
				convertView.setTag(holder);

			} else {
				// Retrieve holder from item view that was recycled
				holder = (ViewHolder) convertView.getTag();
			}

			holder.formatField.setText(formatList[position]);

			return convertView;
		}

		static class ViewHolder {
			TextView formatField;
		}
	}
}
