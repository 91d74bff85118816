/*
 * Lets the user pick one film format from a fixed list and records the choice in
 * FootageFragment.formatpos, a static field shared with that class. onCreate themes the list and
 * scrolls to the currently stored position. onItemClick overwrites it and closes with RESULT_OK
 * and an empty intent, so the caller must read formatpos itself after the result.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class FilmFormatList extends AppCompatActivity implements AdapterView.OnItemClickListener {

/**
 * Row labels; the list index is the value stored in formatpos, so reordering these entries changes
 * what a saved position means.
 */
private static final String[] fstop_array = { "8mm", "Super 8mm", "16mm", "35mm 2-perf", "35mm 3-perf", "35mm 4-perf", "65mm/70mm"};
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences settings = getSharedPreferences("PocketAC", 0);
		final boolean LightTheme = settings.getBoolean("isLight", false);
		
		if (LightTheme) setTheme(R.style.Theme_ApertureList_Light);
		else setTheme(R.style.Theme_ApertureList_Dark);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		final ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new FormatAdapter(this));
		lv.setOnItemClickListener(this);
		lv.setSelection(FootageFragment.formatpos);
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		FootageFragment.formatpos = position;
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
	
	private static class FormatAdapter extends BaseAdapter {
		
		private final LayoutInflater mInflater;
		
		public FormatAdapter(final Context c) {
			mInflater = LayoutInflater.from(c);
		}
	
		@Override
		public int getCount() {
			return fstop_array.length;
		}
	
		@Override
		public Object getItem(final int position) {
			// Returns the position rather than the label; only getView reads the array.
			return position;
		}
	
		@Override
		public long getItemId(final int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled row views and their cached TextView so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.film_format_list_row, parent, false);
				holder = new ViewHolder();
				holder.format = (TextView) convertView.findViewById(R.id.film_format);
				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();
		
			holder.format.setText(fstop_array[position]);

			return convertView;
		}
		
		static class ViewHolder {
			TextView format;
		}
	}
}
