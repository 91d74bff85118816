/*
 * Shows a one-column pick list and writes the tapped row's index back into static fields of
 * UnitConverterFragment, which also supplies the list's strings.
 * UnitConverterFragment.unitKeypadType selects the mode. Type 4 lists convertMode_array and stores
 * into convertMode; types 1 and 3 list tempList and store into value1pos or value2pos. The result
 * intent is empty, so the caller reads the choice from those static fields after RESULT_OK.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class UnitConversionList extends android.support.v7.app.AppCompatActivity implements
        AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Retrieve Settings
        SharedPreferences gSettings = getSharedPreferences("PocketAC",
                0);
        // The theme is chosen before super.onCreate so the list view is built with it.
        if (gSettings.getBoolean("isLight", false)) {
            this.setTheme(R.style.Theme_ApertureList_Light);
        } else {
            this.setTheme(R.style.Theme_ApertureList_Dark);
        }

        // Initialize views
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new UnitListAdapter(this));
        // This first selection comes from DepthOfFieldFragment.fstoppos and stays only when
        // unitKeypadType is not 4, 1 or 3; those types replace it with their stored index.
        listView.setSelection(DepthOfFieldFragment.fstoppos);
        listView.setOnItemClickListener(this);

        if (UnitConverterFragment.unitKeypadType == 4) {
            listView.setSelection(UnitConverterFragment.convertMode);
        } else if (UnitConverterFragment.unitKeypadType == 1) {
            listView.setSelection(UnitConverterFragment.value1pos);
        } else if (UnitConverterFragment.unitKeypadType == 3) {
            listView.setSelection(UnitConverterFragment.value2pos);
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // For a type other than 4, 1 or 3 the tap stores nothing, and RESULT_OK is still sent.
        if (UnitConverterFragment.unitKeypadType == 4) {
            UnitConverterFragment.convertMode = pos;
        } else if (UnitConverterFragment.unitKeypadType == 1) {
            UnitConverterFragment.value1pos = pos;
        } else if (UnitConverterFragment.unitKeypadType == 3) {
            UnitConverterFragment.value2pos = pos;
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private static class UnitListAdapter extends BaseAdapter {

        static class ViewHolder {
            TextView format;
        }

        private final LayoutInflater mInflater;

        public UnitListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            int length;

            if (UnitConverterFragment.unitKeypadType == 4) {
                length = UnitConverterFragment.convertMode_array.length;
            } else {
                // The list ends at the first null entry
                length = UnitConverterFragment.tempList.length;
                // For example, {"a", "b", null, "c"} gives 2, so "c" is never shown; with no null
                // the whole array is used.
                for (int i = 0; i < UnitConverterFragment.tempList.length; i++) {
                    if (UnitConverterFragment.tempList[i] == null) {
                        length = i;
                        break;
                    }
                }
            }

            return length;
        }

        /**
         * Returns the position itself rather than the row text; code needing the text reads the
         * static arrays.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row is inflated and its TextView cached in a ViewHolder tag
            // only when no row is passed in. The text is set on every call from the static array
            // for that position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.film_format_list_row,
                        parent, false);
                holder = new ViewHolder();
                holder.format = (TextView) convertView
                        .findViewById(R.id.film_format);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (UnitConverterFragment.unitKeypadType == 4) {
                holder.format
                        .setText(UnitConverterFragment.convertMode_array[position]);
            } else {
                holder.format
                        .setText(UnitConverterFragment.tempList[position]);
            }

            return convertView;
        }

    }
}
