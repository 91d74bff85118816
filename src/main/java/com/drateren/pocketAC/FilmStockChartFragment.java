/*
 * Shows a chart of film stocks for one manufacturer, picked by an integer argument, as a scrolling
 * list of rows. onCreate reads that selection and the shared preferences. onCreateView then loads
 * four parallel string arrays for it, and populateList turns each index into a FilmStockRow.
 * FilmStockAdapter inflates either a header layout or a data layout for each row. The options menu
 * adds an About action that opens a help dialog. The Up action restores the drawer indicator and
 * may pop the back stack.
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
 * A fragment to display details about film stock speeds and formats
 */
public class FilmStockChartFragment extends Fragment {

    /**
     * Found in onCreateView; generateTable writes the adapter into it, so the lookup must come
     * before generateTable runs.
     */
    private ListView chartListView;
    /**
     * The "PocketAC" preference store, read here for the isTablet and isLight flags.
     */
    private SharedPreferences gSettings;
    /**
     * Manufacturer index. It keeps its default of 0 unless an argument sets it.
     */
    private int stock_selection;
    /**
     * Parallel arrays: entry i of each array describes the same chart row.
     */
    private String[] stock, speed, stock35, stock16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the shared preferences
        gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);

        // Arguments are null when the fragment was made without setArguments. In that case, as
        // when the key is missing, the selection stays 0.
        Bundle args = getArguments();
        if (args != null) {
            stock_selection = args.getInt("stock_selection", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tell fragment it has an action bar item to draw
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.filmstockchart, container, false);

        // Position 0 loads the fuji_* arrays and 1 loads the kodak_* arrays. The list that opens
        // this fragment passes the clicked position, so its entries must be in the same order as
        // these cases.
        switch (stock_selection) {
            case 0: stock = getResources().getStringArray(R.array.fuji_stock);
                speed = getResources().getStringArray(R.array.fuji_speed);
                stock35 = getResources().getStringArray(R.array.fuji_35);
                stock16 = getResources().getStringArray(R.array.fuji_16);
                setTitle("Fuji Film Stocks");
                break;
            case 1: stock = getResources().getStringArray(R.array.kodak_stock);
                speed = getResources().getStringArray(R.array.kodak_speed);
                stock35 = getResources().getStringArray(R.array.kodak_35);
                stock16 = getResources().getStringArray(R.array.kodak_16);
                setTitle("Kodak Film Stocks");
                break;
        }

        chartListView = (ListView) view.findViewById(R.id.chart_listview);

        // Builds rows from the arrays loaded by the switch above, so it must run after that
        // switch.
        generateTable(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time the fragment resumes, including on return
        // from the back stack.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FilmStockChart", "FilmStockChart");
    }

    /**
     * Changes the action bar only when isTablet is false. It hides the drawer indicator so the
     * home button shows an Up arrow, then stores the title in the static PocketAC.mTitle before
     * showing it. On tablets the action bar is left untouched.
     */
    private void setTitle(String title) {
        boolean isTablet = gSettings.getBoolean("isTablet", false);
        if (!isTablet) {
            ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // With no support action bar, nothing changes, including the drawer indicator.
            if (mActionBar != null) {
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle = title;
                mActionBar.setTitle(PocketAC.mTitle);
            }
        }
    }

    /**
     * Turns the loaded arrays into rows and attaches them to the list through a new adapter.
     */
    private void generateTable(View view) {
        ArrayList<FilmStockRow> tableRows = populateList();
        FilmStockAdapter adapter = new FilmStockAdapter(getActivity(), tableRows);
        chartListView.setAdapter(adapter);
    }

    /**
     * The row count comes from stock alone. speed must have at least as many entries, and so must
     * stock35 and stock16 for every non-header row, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private ArrayList<FilmStockRow> populateList() {
        ArrayList<FilmStockRow> tableRows = new ArrayList<>();

        int numRows = stock.length;

        for (int i = 0; i < numRows; i++) {
            FilmStockRow rowData = new FilmStockRow();
            rowData.setName(stock[i]);
            // A speed entry of exactly "Title" marks a section header. The name is kept and the
            // other three columns become empty strings, and the stock35 and stock16 entries at
            // that index are never read. Any other speed value makes a normal data row.
            if (speed[i].equals("Title")) {
                rowData.setHeader(true);
                rowData.setSpeed("");
                rowData.setStock35("");
                rowData.setStock16("");
            } else {
                rowData.setHeader(false);
                rowData.setSpeed(speed[i]);
                rowData.setStock35(stock35[i]);
                rowData.setStock16(stock16[i]);
            }

            tableRows.add(rowData);

        }

        return tableRows;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the About item with ID 100, which onOptionsItemSelected matches. The isLight
        // preference picks the light or dark icon variant.
        menu.add(0, 100, Menu.NONE, "About")
                .setIcon(gSettings.getBoolean("isLight",false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The OK listener does nothing; the button only closes the dialog through
            // AlertDialog's own dismiss on click.
            case 100: // Help on the chart
                AlertDialog.Builder aboutchart_dialog = new AlertDialog.Builder(getActivity());
                aboutchart_dialog.setTitle(getString(R.string.stock_title));
                aboutchart_dialog.setMessage(getString(R.string.about_filmstock_chart));
                aboutchart_dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                aboutchart_dialog.show();
                // break leads to the final return, so after the dialog opens the item is still
                // handed to the superclass.
                break;
            // Up undoes setTitle by re-enabling the drawer indicator and turning the Up/home
            // button back on. The back stack is popped only when it holds more than one entry;
            // with zero or one entry it is left alone. Returning true marks the event as handled.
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
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves the prebuilt row list to the ListView; each row's position also serves as its item
     * ID.
     */
    public class FilmStockAdapter extends BaseAdapter {
        private final ArrayList<FilmStockRow> listData;
        private final LayoutInflater layoutInflater;

        public FilmStockAdapter(Activity activity, ArrayList<FilmStockRow> listData) {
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
         * Headers are type 0 and data rows type 1. The ListView then recycles header views only
         * for headers, and data views only for data rows. getViewTypeCount must stay at 2 so both
         * values fall below the count.
         */
        @Override
        public int getItemViewType(int position) {
            if (listData.get(position).isHeader()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when there is no view to recycle, chosen by the row's
            // header flag. Both layouts are searched with the same four IDs. The holder is stored
            // in the view's tag so a reused view skips findViewById.
            FilmStockViewHolder holder = null;
            if (convertView == null) {
                holder = new FilmStockViewHolder();
                if (listData.get(position).isHeader()) {
                    convertView = layoutInflater.inflate(R.layout.filmstockchar_row_title, parent, false);
                } else {
                    convertView = layoutInflater.inflate(R.layout.filmstockchart_row, parent, false);
                }

                holder.nameView = (TextView) convertView.findViewById(R.id.stock);
                holder.speedView = (TextView) convertView.findViewById(R.id.speed);
                holder.stock35View = (TextView) convertView.findViewById(R.id.stock35);
                holder.stock16View = (TextView) convertView.findViewById(R.id.stock16);
                convertView.setTag(holder);
            } else {
                holder = (FilmStockViewHolder) convertView.getTag();
            }

            // All four fields are written on every call, because a recycled view still shows the
            // previous row's text. Header rows get empty strings in the three data columns.
            holder.nameView.setText(listData.get(position).getName());
            holder.speedView.setText(listData.get(position).getSpeed());
            holder.stock35View.setText(listData.get(position).getStock35());
            holder.stock16View.setText(listData.get(position).getStock16());

            return convertView;
        }

        class FilmStockViewHolder {
            public TextView nameView;
            public TextView speedView;
            public TextView stock35View;
            public TextView stock16View;
        }
    }

    /**
     * Data for one chart row, filled in by populateList. isHeader chooses both the adapter's view
     * type and the layout.
     */
    public class FilmStockRow {
        private String name, speed, stock35, stock16;
        private boolean isHeader;

        public void setName(String value) {
            name = value;
        }

        public String getName() {
            return name;
        }

        public void setSpeed(String value) {
            speed = value;
        }

        public String getSpeed() {
            return speed;
        }

        public void setStock35(String value) {
            stock35 = value;
        }

        public String getStock35() {
            return stock35;
        }

        public void setStock16(String value) {
            stock16 = value;
        }

        public String getStock16() {
            return stock16;
        }

        public void setHeader(boolean value) {
            isHeader = value;
        }

        public boolean isHeader() {
            return isHeader;
        }
    }
}
