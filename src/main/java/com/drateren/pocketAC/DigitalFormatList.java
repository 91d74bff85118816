/*
 * Lists the strings held in DataRateFragment.tempList and returns the tapped row's position to the
 * caller in the "position" extra. When the caller passes a "position" extra, the list opens
 * scrolled so that row is at the top.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class DigitalFormatList extends AppCompatActivity implements AdapterView.OnItemClickListener {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		if(getSharedPreferences("PocketAC", 0).getBoolean("isLight", false))
			setTheme(R.style.Theme_ApertureList_Light);
		else
			setTheme(R.style.Theme_ApertureList_Dark);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);

        ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new FormatAdapter(this));
		lv.setOnItemClickListener(this);
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	lv.setSelectionFromTop(extras.getInt("position"), 0);
        }
    }
	
	/**
	 * Only the position is returned, so the caller has to read it against the same tempList order.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("position",position);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * The rows are read from DataRateFragment.tempList on each call, so the count and text follow
	 * that list's contents when the rows are drawn.
	 */
	private static class FormatAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public FormatAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return DataRateFragment.tempList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the string; callers only use positions.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RowViewHolder holder;
			// Recycled rows reuse the cached TextView, so only the text is set again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.film_format_list_row, parent, false);
				holder = new RowViewHolder();
				holder.format = (TextView) convertView.findViewById(R.id.film_format);
				convertView.setTag(holder);
			} else {
				holder = (RowViewHolder) convertView.getTag();
			}
			holder.format.setText(DataRateFragment.tempList.get(position));
			return convertView;
		}

		static class RowViewHolder {
			TextView format;
        }
	}
}
