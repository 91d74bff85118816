/*
 * Lists the location names from SunAngleFragment.location_array, scrolls to the current choice,
 * and on a tap stores the row index in a shared static field before closing.
 */
package com.drateren.pocketAC;

import android.content.Context;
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

/**
 * Location picker. The choice is written to SunAngleFragment.locationPos rather than returned as a
 * result, so callers read that field after this activity finishes.
 */
public class LocationList extends AppCompatActivity implements AdapterView.OnItemClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean themeSetting = settings.getBoolean("isLight", false);

        // Load user's theme preference
        if(themeSetting){
            setTheme(R.style.Theme_ApertureList_Light);
        }else{
            setTheme(R.style.Theme_ApertureList_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);


        ListView listView = (ListView) findViewById(R.id.listview);

        LocationAdapter cfAdapter = new LocationAdapter(this);
        listView.setAdapter(cfAdapter);
        listView.setOnItemClickListener(this);
        // Scrolls so the previously chosen row is visible; the index comes from the same static
        // field this activity writes.
        listView.setSelection(SunAngleFragment.locationPos);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Leaving with system back skips this write, so the earlier location stays selected.
        SunAngleFragment.locationPos = pos;
        finish();
    }

    /**
     * Static, so it holds no reference to the activity; it reads the location table straight from
     * SunAngleFragment.
     */
    private static class LocationAdapter extends BaseAdapter{

        private final LayoutInflater mInflater;

        public LocationAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row per entry of the outer array; getView shows only column 0 of each entry.
            return SunAngleFragment.location_array.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationViewHolder holder;
            if (convertView == null) {
                // Reuses the film-format row layout, putting the location name in its film_format
                // text view.
                convertView = mInflater.inflate(R.layout.film_format_list_row, parent, false);

                holder = new LocationViewHolder();
                holder.format = (TextView)convertView.findViewById(R.id.film_format);
                convertView.setTag(holder);
            }else{
                holder = (LocationViewHolder)convertView.getTag();
            }

            holder.format.setText(SunAngleFragment.location_array[position][0]);

            return convertView;
        }

        static class LocationViewHolder {
            TextView format;
        }
    }
}
