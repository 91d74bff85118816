/*
 * Shows a camera-specification chart for one manufacturer, picked by an integer index passed in
 * the fragment arguments. onCreate reads that index and the "PocketAC" preferences. onCreateView
 * maps the index to one or two string-array resources, splits each comma-separated entry into a
 * fixed-width row (12 columns for film, 16 for digital) and sets the action-bar title.
 * populateList then turns the film rows, followed by the digital rows, into CameraRow objects, and
 * ChartAdapter draws each one with a header, digital or film layout. Parsing has to happen before
 * generateTable, because populateList reads the film and digital fields.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CameraChartFragment extends Fragment {
    /**
     * Bundle key for the manufacturer index; CameraListFragment stores the tapped list position
     * under it.
     */
    public static final String ARG_CAMERA_SELECTION = "camera_selection";
    /**
     * Index 0 to 10 chooses a case in onCreateView's switch. It stays 0 when there are no
     * arguments or the key is absent, so Aaton is the default. Any other value matches no case,
     * leaves both arrays null and produces an empty chart.
     */
    private int cameraSelection;
    private SharedPreferences gSettings;
    private ListView chartListView;
    /**
     * Parsed film rows, 12 slots each; stays null for manufacturers with no film array, and
     * populateList skips it then.
     */
    private String[][] film;
    /**
     * Parsed digital rows, 16 slots each; null when the manufacturer has no digital array.
     */
    private String[][] digital;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences supply the "isTablet" flag used by setTitle and the "isLight" flag that
        // picks the About icon.
        gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        if (args != null) {
            cameraSelection = args.getInt(ARG_CAMERA_SELECTION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the About item
        // never appears.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.camtable, container, false);

        // Each case loads only the categories that manufacturer has; for example, case 1 fills
        // only digital, so film keeps its null default and the chart shows digital rows alone.
        switch (cameraSelection) {
            case 0:
                film = parseFilm(getResources().getStringArray(R.array.aatonfilm));
                digital = parseDigital(getResources().getStringArray(R.array.aatondigital));
                setTitle("Aaton");
                break;
            case 1:
                digital = parseDigital(getResources().getStringArray(R.array.ajadigital));
                setTitle("Aja");
                break;
            case 2:
                film = parseFilm(getResources().getStringArray(R.array.arrifilm));
                digital = parseDigital(getResources().getStringArray(R.array.arridigital));
                setTitle("Arri");
                break;
            case 3:
                digital = parseDigital(getResources().getStringArray(R.array.blackmagicdigital));
                setTitle("Blackmagic Design");
                break;
            case 4:
                digital = parseDigital(getResources().getStringArray(R.array.canondigital));
                setTitle("Canon");
                break;
            case 5:
                film = parseFilm(getResources().getStringArray(R.array.moviecamfilm));
                setTitle("Moviecam");
                break;
            case 6:
                film = parseFilm(getResources().getStringArray(R.array.panavisionfilm));
                digital = parseDigital(getResources().getStringArray(R.array.panavisiondigital));
                setTitle("Panavision");
                break;
            case 7:
                film = parseFilm(getResources().getStringArray(R.array.photosonicsfilm));
                setTitle("Photo-Sonics");
                break;
            case 8:
                digital = parseDigital(getResources().getStringArray(R.array.reddigital));
                setTitle("Red");
                break;
            case 9:
                digital = parseDigital(getResources().getStringArray(R.array.sonydigital));
                setTitle("Sony");
                break;
            case 10:
                digital = parseDigital(getResources().getStringArray(R.array.visionresearchdigital));
                setTitle("Vision Research");
                break;
        }

        // The list view must exist before generateTable attaches the adapter built from the arrays
        // parsed above.
        chartListView = (ListView) rootView.findViewById(R.id.chart_listview);
        generateTable();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to analytics on every resume, not only on first creation.
        FirebaseAnalytics firebalyticsInstance = FirebaseAnalytics.getInstance(getActivity());
        firebalyticsInstance.setCurrentScreen(getActivity(), "CamerasChart",
                "CamerasChart");
    }

    /**
     * On phones, this swaps the drawer icon for an up arrow and stores the title in
     * PocketAC.mTitle as well as the action bar. On tablets ("isTablet" true) it changes nothing,
     * so the action bar keeps whatever title is already there.
     */
    private void setTitle(String mTitle) {
        if (!gSettings.getBoolean("isTablet",false)) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = mTitle;
                actionBar.setTitle(mTitle);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 100 is the value that onOptionsItemSelected matches to open the About dialog;
        // the icon variant follows the "isLight" preference.
        menu.add(0, 100, 0, "About")
                .setIcon(gSettings.getBoolean("isLight", false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up navigation restores the drawer icon that setTitle turned off, then pops the back
        // stack only when it holds more than one entry. With one entry or none, the chart stays on
        // screen.
        if (id == android.R.id.home){
            PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            }
            return true;

        } else if (id == 100) {
            // The OK listener is empty, so pressing the button only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.camera_chart_title));
            builder.setMessage(getString(R.string.about_camera_chart));
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
            // Returns the superclass result rather than true after the dialog has been shown.
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the row list from the current film and digital fields and attaches a fresh adapter to
     * the list view.
     */
    private void generateTable() {
        ChartAdapter adapter = new ChartAdapter(getActivity(), populateList());
        chartListView.setAdapter(adapter);
    }

    /**
     * Film rows come first and digital rows after, so each category keeps its resource order. A
     * row whose second column is exactly "Title" becomes a header; every row also records which
     * category it came from, and the adapter uses that to pick its layout.
     */
    private ArrayList<CameraRow> populateList() {
        ArrayList<CameraRow> list = new ArrayList<CameraRow>();

        if (film != null) {
            for (String[] row : film) {
                CameraRow cameraRow = new CameraRow();
                cameraRow.setData(row);
                if (row[1].equals("Title")) {
                    cameraRow.setHeader(true);
                    cameraRow.setDigital(false);
                } else {
                    cameraRow.setHeader(false);
                    cameraRow.setDigital(false);
                }
                list.add(cameraRow);
            }
        }

        if (digital != null) {
            for (String[] row : digital) {
                CameraRow cameraRow = new CameraRow();
                cameraRow.setData(row);
                if (row[1].equals("Title")) {
                    cameraRow.setHeader(true);
                    cameraRow.setDigital(true);
                } else {
                    cameraRow.setHeader(false);
                    cameraRow.setDigital(true);
                }
                list.add(cameraRow);
            }
        }

        return list;
    }

    /**
     * One chart line. It keeps a reference to its parsed String array plus the two flags that
     * choose a view type.
     */
    public class CameraRow {
        private String[] data;
        private boolean isHeader;
        private boolean isDigital;

        public void setData(String[] mData) {
            data = mData;
        }

        /**
         * Index is a column position in the parsed row; columns the entry did not supply hold
         * null.
         */
        public String getData(int index) {
            return data[index];
        }

        public void setHeader (boolean mIsHeader) {
            isHeader = mIsHeader;
        }

        public boolean isHeader () {
            return isHeader;
        }

        public void setDigital (boolean isDigital) {
            this.isDigital = isDigital;
        }

        public boolean isDigital () {
            return isDigital;
        }
    }

    /**
     * Splits each entry on commas into a row of 12 slots. StringTokenizer skips empty tokens, so
     * "A,,B" yields A then B in slots 0 and 1, and any slots left over stay null. Tokens after the
     * twelfth are dropped. A blank cell therefore has to be written as a single space, which
     * getView then hides.
     */
    private String[][] parseFilm (String[] array) {

        String[][] rows = new String[array.length][12];
        for (int x=0; x<array.length; x++) {
            StringTokenizer st = new StringTokenizer(array[x], ",");
            int i = 0;
            while((i < 12) && (st.hasMoreTokens())){
                rows[x][i] = st.nextToken();
                i++;
            }
        }

        return rows;
    }

    /**
     * Same splitting as parseFilm but with 16 slots, covering the four extra columns in the
     * digital layout.
     */
    private String[][] parseDigital (String[] array) {

        String[][] rows = new String[array.length][16];
        for (int x=0; x<array.length; x++) {
            StringTokenizer st = new StringTokenizer(array[x], ",");
            int i = 0;
            while((i < 16) && (st.hasMoreTokens())){
                rows[x][i] = st.nextToken();
                i++;
            }
        }

        return rows;
    }

    /**
     * Adapter that renders CameraRow objects. It recycles row views per view type and caches their
     * child views in a ChartRowHolder stored as the view's tag.
     */
    public class ChartAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater;
        private final ArrayList<CameraRow> listData;

        public ChartAdapter (Activity activity, ArrayList<CameraRow> mListData) {
            listData = mListData;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header is checked before digital, the same order as in getView, so a recycled
         * convertView always has the layout matching its row's type: 0 header, 1 digital, 2 film.
         */
        @Override
        public int getItemViewType(int position) {
            if (listData.get(position).isHeader()) {
                return 0;
            } else if (listData.get(position).isDigital()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (three), otherwise
            // the list could hand back a view of the wrong layout.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ChartRowHolder holder;
            // A new view is inflated only when none is recycled; its child views are looked up
            // once and cached in the holder.
            if (convertView == null) {
                holder = new ChartRowHolder();

                if (listData.get(position).isHeader()) {
                    rowView = layoutInflater.inflate(R.layout.camtable_row_title, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);

                } else if (listData.get(position).isDigital()) {
                    rowView = layoutInflater.inflate(R.layout.camtable_row_digital, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.field2 = (TextView) rowView.findViewById(R.id.field2);
                    holder.field3 = (TextView) rowView.findViewById(R.id.field3);
                    holder.field4 = (TextView) rowView.findViewById(R.id.field4);
                    holder.field5 = (TextView) rowView.findViewById(R.id.field5);
                    holder.field6 = (TextView) rowView.findViewById(R.id.field6);
                    holder.field7 = (TextView) rowView.findViewById(R.id.field7);
                    holder.field8 = (TextView) rowView.findViewById(R.id.field8);
                    holder.field9 = (TextView) rowView.findViewById(R.id.field9);
                    holder.field10 = (TextView) rowView.findViewById(R.id.field10);
                    holder.field11 = (TextView) rowView.findViewById(R.id.field11);
                    holder.field12 = (TextView) rowView.findViewById(R.id.field12);
                    holder.field13 = (TextView) rowView.findViewById(R.id.field13);
                    holder.field14 = (TextView) rowView.findViewById(R.id.field14);
                    holder.field15 = (TextView) rowView.findViewById(R.id.field15);
                    holder.field16 = (TextView) rowView.findViewById(R.id.field16);
                    holder.group2 = (LinearLayout) rowView.findViewById(R.id.field2_group);
                    holder.group3 = (LinearLayout) rowView.findViewById(R.id.field3_group);
                    holder.group4 = (LinearLayout) rowView.findViewById(R.id.field4_group);
                    holder.group5 = (LinearLayout) rowView.findViewById(R.id.field5_group);
                    holder.group6 = (LinearLayout) rowView.findViewById(R.id.field6_group);
                    holder.group7 = (LinearLayout) rowView.findViewById(R.id.field7_group);
                    holder.group8 = (LinearLayout) rowView.findViewById(R.id.field8_group);
                    holder.group9 = (LinearLayout) rowView.findViewById(R.id.field9_group);
                    holder.group10 = (LinearLayout) rowView.findViewById(R.id.field10_group);
                    holder.group11 = (LinearLayout) rowView.findViewById(R.id.field11_group);
                    holder.group12 = (LinearLayout) rowView.findViewById(R.id.field12_group);
                    holder.group13 = (LinearLayout) rowView.findViewById(R.id.field13_group);
                    holder.group14 = (LinearLayout) rowView.findViewById(R.id.field14_group);
                    holder.group15 = (LinearLayout) rowView.findViewById(R.id.field15_group);
                    holder.group16 = (LinearLayout) rowView.findViewById(R.id.field16_group);

                } else {
                    rowView = layoutInflater.inflate(R.layout.camtable_row_film, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.field2 = (TextView) rowView.findViewById(R.id.field2);
                    holder.field3 = (TextView) rowView.findViewById(R.id.field3);
                    holder.field4 = (TextView) rowView.findViewById(R.id.field4);
                    holder.field5 = (TextView) rowView.findViewById(R.id.field5);
                    holder.field6 = (TextView) rowView.findViewById(R.id.field6);
                    holder.field7 = (TextView) rowView.findViewById(R.id.field7);
                    holder.field8 = (TextView) rowView.findViewById(R.id.field8);
                    holder.field9 = (TextView) rowView.findViewById(R.id.field9);
                    holder.field10 = (TextView) rowView.findViewById(R.id.field10);
                    holder.field11 = (TextView) rowView.findViewById(R.id.field11);
                    holder.field12 = (TextView) rowView.findViewById(R.id.field12);
                    holder.group2 = (LinearLayout) rowView.findViewById(R.id.field2_group);
                    holder.group3 = (LinearLayout) rowView.findViewById(R.id.field3_group);
                    holder.group4 = (LinearLayout) rowView.findViewById(R.id.field4_group);
                    holder.group5 = (LinearLayout) rowView.findViewById(R.id.field5_group);
                    holder.group6 = (LinearLayout) rowView.findViewById(R.id.field6_group);
                    holder.group7 = (LinearLayout) rowView.findViewById(R.id.field7_group);
                    holder.group8 = (LinearLayout) rowView.findViewById(R.id.field8_group);
                    holder.group9 = (LinearLayout) rowView.findViewById(R.id.field9_group);
                    holder.group10 = (LinearLayout) rowView.findViewById(R.id.field10_group);
                    holder.group11 = (LinearLayout) rowView.findViewById(R.id.field11_group);
                    holder.group12 = (LinearLayout) rowView.findViewById(R.id.field12_group);

                }

                // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (ChartRowHolder) rowView.getTag();
            }

            // Column 0 is the row title for every kind of row, headers included.
            holder.title.setText(listData.get(position).getData(0));

            // Header rows show only column 0, so their holder has no field views to fill.
            if (!listData.get(position).isHeader()) {
                holder.field2.setText(listData.get(position).getData(1));
                holder.field3.setText(listData.get(position).getData(2));
                holder.field4.setText(listData.get(position).getData(3));
                holder.field5.setText(listData.get(position).getData(4));
                holder.field6.setText(listData.get(position).getData(5));
                holder.field7.setText(listData.get(position).getData(6));
                holder.field8.setText(listData.get(position).getData(7));
                holder.field9.setText(listData.get(position).getData(8));
                holder.field10.setText(listData.get(position).getData(9));
                holder.field11.setText(listData.get(position).getData(10));
                holder.field12.setText(listData.get(position).getData(11));

                // A cell exactly equal to " " hides its whole group. Visibility is set on every
                // bind because a recycled view keeps the state from the row it showed before.
                holder.group2.setVisibility((listData.get(position).getData(1).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group3.setVisibility((listData.get(position).getData(2).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group4.setVisibility((listData.get(position).getData(3).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group5.setVisibility((listData.get(position).getData(4).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group6.setVisibility((listData.get(position).getData(5).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group7.setVisibility((listData.get(position).getData(6).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group8.setVisibility((listData.get(position).getData(7).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group9.setVisibility((listData.get(position).getData(8).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group10.setVisibility((listData.get(position).getData(9).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group11.setVisibility((listData.get(position).getData(10).equals(" ")) ? View.GONE : View.VISIBLE);
                holder.group12.setVisibility((listData.get(position).getData(11).equals(" ")) ? View.GONE : View.VISIBLE);

                // Columns 12 to 15 exist only in the digital layout; a film holder leaves these
                // fields null.
                if (listData.get(position).isDigital()) {
                    holder.field13.setText(listData.get(position).getData(12));
                    holder.field14.setText(listData.get(position).getData(13));
                    holder.field15.setText(listData.get(position).getData(14));
                    holder.field16.setText(listData.get(position).getData(15));
                    holder.group13.setVisibility((listData.get(position).getData(12).equals(" ")) ? View.GONE : View.VISIBLE);
                    holder.group14.setVisibility((listData.get(position).getData(13).equals(" ")) ? View.GONE : View.VISIBLE);
                    holder.group15.setVisibility((listData.get(position).getData(14).equals(" ")) ? View.GONE : View.VISIBLE);
                    holder.group16.setVisibility((listData.get(position).getData(15).equals(" ")) ? View.GONE : View.VISIBLE);
                }
            }

            return rowView;
        }

        /**
         * Cached child views of one row. A header row fills only title; a film row fills fields
         * and groups 2 to 12; a digital row fills 2 to 16.
         */
        class ChartRowHolder {
            public TextView title;
            public TextView field2;
            public TextView field3;
            public TextView field4;
            public TextView field5;
            public TextView field6;
            public TextView field7;
            public TextView field8;
            public TextView field9;
            public TextView field10;
            public TextView field11;
            public TextView field12;
            public TextView field13;
            public TextView field14;
            public TextView field15;
            public TextView field16;
            public LinearLayout group2;
            public LinearLayout group3;
            public LinearLayout group4;
            public LinearLayout group5;
            public LinearLayout group6;
            public LinearLayout group7;
            public LinearLayout group8;
            public LinearLayout group9;
            public LinearLayout group10;
            public LinearLayout group11;
            public LinearLayout group12;
            public LinearLayout group13;
            public LinearLayout group14;
            public LinearLayout group15;
            public LinearLayout group16;
        }
    }

}
