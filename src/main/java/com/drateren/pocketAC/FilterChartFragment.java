/*
 * Shows a chart of filters and their stop factors for one filter maker, picked by an integer
 * argument. onCreate reads the selection and the shared preferences. onCreateView loads two
 * parallel string arrays for the selection, populateList pairs them into FilterRow objects, and
 * FilterAdapter shows each pair in one row layout. The options menu adds an About help dialog, and
 * the Up action restores the drawer indicator and may pop the back stack.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Fragment to display the filter related lists and charts
 */
public class FilterChartFragment extends Fragment {

    /**
     * Must be found before generateTable attaches the adapter to it.
     */
    private ListView chartListView;
    /**
     * The "PocketAC" preference store, read for the isTablet and isLight flags.
     */
    private SharedPreferences gSettings;
    /**
     * Maker index. It stays 0 unless an argument sets it.
     */
    private int filter_selection;
    /**
     * Parallel arrays: factors[i] is the stop value shown beside filters[i].
     */
    private String[] filters, factors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the shared preferences
        gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);

        // With null arguments, or no filter_selection key, the selection stays 0.
        Bundle args = getArguments();
        if (args != null) {
            filter_selection = args.getInt("filter_selection", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Tell fragment it has an action bar item to draw
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.filterchart, container, false);

        // Position 0 loads the schneider arrays and 1 loads the tiffen arrays. FilterListFragment
        // passes the clicked position of R.array.filter_companies, so that list must keep the same
        // order.
        switch (filter_selection) {
            case 0: filters = getResources().getStringArray(R.array.schneider);
                factors = getResources().getStringArray(R.array.schneiderfactors);
                setTitle("Schneider Filters");
                break;
            case 1: filters = getResources().getStringArray(R.array.tiffen);
                factors = getResources().getStringArray(R.array.tiffenfactors);
                setTitle("Tiffen Filters");
                break;
        }

        chartListView = (ListView) view.findViewById(R.id.chart_listview);

        // Runs after the switch because it reads the arrays the switch fills.
        generateTable(view);

        return view;

    }


    /**
     * Only when isTablet is false: hides the drawer indicator so home shows Up, and stores the
     * title in the static PocketAC.mTitle before showing it.
     */
    private void setTitle(String title) {
        boolean isTablet = gSettings.getBoolean("isTablet", false);
        if (!isTablet) {
            ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // With no support action bar, nothing changes.
            if (mActionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = title;
                mActionBar.setTitle(PocketAC.mTitle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Reports this screen to analytics on every resume.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FilterChart", "FilterChart");
    }


    private void generateTable(View view) {
        ArrayList<FilterRow> tableRows = populateList();
        FilterAdapter adapter = new FilterAdapter(getActivity(), tableRows);
        chartListView.setAdapter(adapter);
    }

    /**
     * Row count comes from filters, so factors needs at least as many entries. For example, 10
     * filter names need 10 or more factor strings, or indexing factors throws
     * ArrayIndexOutOfBoundsException.
     */
    private ArrayList<FilterRow> populateList() {
        ArrayList<FilterRow> tableRows = new ArrayList<>();

        int numRows = filters.length;

        for (int i = 0; i < numRows; i++) {
            FilterRow rowData = new FilterRow();
            rowData.setName(filters[i]);
            rowData.setStop(factors[i]);
            tableRows.add(rowData);

        }
        return tableRows;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the About item with ID 100, which onOptionsItemSelected matches. The isLight
        // preference picks the icon variant.
        menu.add(0, 100, Menu.NONE, "About")
                .setIcon(gSettings.getBoolean("isLight",false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The empty OK listener leaves the dialog to close through its own dismiss on click.
            case 100: // Help on the chart
                AlertDialog.Builder aboutchart_dialog = new AlertDialog.Builder(getActivity());
                aboutchart_dialog.setTitle(getString(R.string.filter_chart_title));
                aboutchart_dialog.setMessage(getString(R.string.about_filters));
                aboutchart_dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                aboutchart_dialog.show();
                break;
            // Up re-enables the drawer indicator that setTitle hid and turns the home button back
            // on. It pops the back stack only when more than one entry exists, then still passes
            // the event to the superclass.
            case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
                ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (mActionBar != null) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                }
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                }
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Serves the prebuilt filter rows; a row's position doubles as its item ID.
     */
    public class FilterAdapter extends BaseAdapter {
        private final ArrayList<FilterRow> listData;
        private final LayoutInflater layoutInflater;

        public FilterAdapter(Activity activity, ArrayList<FilterRow> listData) {
            this.listData = listData;
            this.layoutInflater = LayoutInflater.from(activity);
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
         * Every row uses one layout, so a single view type (0) goes with a type count of 1.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            // Inflates filterchart_row only when there is no view to recycle. The holder is kept
            // in the view's tag so reuse skips findViewById.
            if (convertView == null) {
                holder = new FilterViewHolder();

                convertView = layoutInflater.inflate(R.layout.filterchart_row, parent, false);

                holder.filterView = (TextView) convertView.findViewById(R.id.filter);
                holder.stopView = (TextView) convertView.findViewById(R.id.stop);
                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            // Both fields are rewritten on every call, because a recycled view still holds the
            // previous row's text.
            holder.filterView.setText(listData.get(position).getName());
            holder.stopView.setText(listData.get(position).getStop());

            return convertView;
        }

        class FilterViewHolder {
            public TextView filterView;
            public TextView stopView;
        }
    }

    /**
     * One filter name with its stop factor, both filled in by populateList.
     */
    public class FilterRow {
        private String name, stop;

        public void setName(String value) {
            name = value;
        }

        public String getName() {
            return name;
        }

        public void setStop(String value) {
            stop = value;
        }

        public String getStop() {
            return stop;
        }
    }
}
