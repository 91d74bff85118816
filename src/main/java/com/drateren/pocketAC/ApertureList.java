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
 * Full-screen picker for an f-stop. The picked row index is the only result, handed back through
 * DepthOfFieldFragment.fstoppos, so it indexes fstop_array.
 */
public class ApertureList extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Laid out in blocks of six, each a whole stop followed by five intermediate values; f/1 is
     * index 6 and f/1.4 is index 12. Its length sets the row count.
     */
    private static final String[] fstop_array = {"f/0.7", "f/0.78", "f/0.79", "f/0.8", "f/0.9", "f/0.92",
            "f/1", "f/1.1", "f/1.12",
            "f/1.19", "f/1.26", "f/1.3", "f/1.4", "f/1.5", "f/1.6", "f/1.7", "f/1.8", "f/1.83",
            "f/2", "f/2.18", "f/2.2", "f/2.4",
            "f/2.5", "f/2.6", "f/2.8", "f/3", "f/3.2", "f/3.3", "f/3.6", "f/3.7",
            "f/4", "f/4.4", "f/4.5", "f/4.8",
            "f/5", "f/5.2", "f/5.6", "f/6.2", "f/6.3", "f/6.7", "f/7.1", "f/7.3",
            "f/8", "f/8.7", "f/9", "f/9.5",
            "f/10", "f/10.4", "f/11", "f/12.3", "f/13", "f/13.5", "f/14", "f/14.7",
            "f/16", "f/17.5", "f/18", "f/19",
            "f/20", "f/21", "f/22", "f/24.7", "f/25", "f/27", "f/29", "f/29.3",
            "f/32", "f/35", "f/36", "f/38",
            "f/40", "f/42", "f/45", "f/49", "f/51", "f/54", "f/57", "f/59",
            "f/64"};

    /**
     * Entry i labels fstop_array[i], and whole stops get an empty string. Index 25, "f/3", shows
     * "(f/2.8 + 1/4)". Rows are counted from fstop_array, so this array must be at least as long.
     */
    private static final String[] stop_details_array = {"", "(f/0.7 + 1/4)", "(f/0.7 + 1/3)", "(f/0.7 + 1/2)", "(f/0.7 + 2/3)",
            "(f/0.7 + 3/4)", "", "(f/1 + 1/4)", "(f/1 + 1/3)", "(f/1 + 1/2)",
            "(f/1 + 2/3)", "(f/1 + 3/4)", "", "(f/1.4 + 1/4)", "(f/1.4 + 1/3)",
            "(f/1.4 + 1/2)", "(f/1.4 + 2/3)", "(f/1.4 + 3/4)", "", "(f/2 + 1/4)",
            "(f/2 + 1/3)", "(f/2 + 1/2)", "(f/2 + 2/3)",
            "(f/2 + 3/4)", "", "(f/2.8 + 1/4)", "(f/2.8 + 1/3)", "(f/2.8 + 1/2)",
            "(f/2.8 + 2/3)", "(f/2.8 + 3/4)", "", "(f/4 + 1/4)",
            "(f/4 + 1/3)", "(f/4 + 1/2)", "(f/4 + 2/3)", "(f/4 + 3/4)", "",
            "(f/5.6 + 1/4)",
            "(f/5.6 + 1/3)", "(f/5.6 + 1/2)", "(f/5.6 + 2/3)",
            "(f/5.6 + 3/4)", "", "(f/8 + 1/4)", "(f/8 + 1/3)", "(f/8 + 1/2)",
            "(f/8 + 2/3)", "(f/8 + 3/4)", "", "(f/11 + 1/4)",
            "(f/11 + 1/3)",
            "(f/11 + 1/2)", "(f/11 + 2/3)", "(f/11 + 3/4)", "", "(f/16 + 1/4)",
            "(f/16 + 1/3)", "(f/16 + 1/2)",
            "(f/16 + 2/3)", "(f/16 + 3/4)", "",
            "(f/22 + 1/4)", "(f/22 + 1/3)", "(f/22 + 1/2)",
            "(f/22 + 2/3)", "(f/22 + 3/4)", "",
            "(f/32 + 1/4)", "(f/32 + 1/3)", "(f/32 + 1/2)",
            "(f/32 + 2/3)", "(f/32 + 3/4)", "",
            "(f/45 + 1/4)", "(f/45 + 1/3)", "(f/45 + 1/2)",
            "(f/45 + 2/3)", "(f/45 + 3/4)", ""};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate() and setContentView() so the inflated
        // views pick it up. A missing preference means the dark theme.
        SharedPreferences ApPrefs = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = ApPrefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.Theme_ApertureList_Light);
        } else {
            setTheme(R.style.Theme_ApertureList_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);

        ListView lv1 = (ListView) findViewById(R.id.listview);
        lv1.setAdapter(new ApertureAdapter(this));

        // Scrolls to the previously picked stop, so the stored index must stay within fstop_array.
        lv1.setSelection(DepthOfFieldFragment.fstoppos);

        lv1.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

        // Any tap stores its position and closes; setResult is never called.
        DepthOfFieldFragment.fstoppos = position;

        finish();

    }

    private static class ApertureAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public ApertureAdapter(Context context) {

            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of f-stops
         * in our array.
         *
         * @see ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            return fstop_array.length;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data.
         *
         * @see ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Returns the boxed index, not the label; callers index the arrays themselves.
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see ListAdapter#getView(int, View, ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ApertureRowHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it.
            if (convertView == null) {
                // attachToRoot is false because ListView adds the row itself.
                convertView = mInflater.inflate(R.layout.aperture_row, parent, false);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ApertureRowHolder();
                holder.stopfield = (TextView) convertView.findViewById(R.id.stop);
                holder.stopdetails = (TextView) convertView.findViewById(R.id.stop_details);


                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ApertureRowHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.

            holder.stopfield.setText(fstop_array[position]);
            // Reads by the same position as the label above, which keeps the two arrays aligned.
            holder.stopdetails.setText(stop_details_array[position]);


            return convertView;
        }

        static class ApertureRowHolder {
            TextView stopfield;
            TextView stopdetails;
        }


    }

}
