/*
 * Lists film stock manufacturers from R.array.stocks and, on a click, opens a
 * FilmStockChartFragment for the clicked position. The isTablet preference decides how the chart
 * appears. On tablets it replaces the right pane and the clicked row stays highlighted. Otherwise
 * it replaces the left pane and goes on the back stack, so Back returns to this list.
 */
package com.drateren.pocketAC;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Registers itself as the list's click listener in onCreateView.
 */
public class FilmStockListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SharedPreferences gSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the shared preferences
        gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reference, container, false);

        listView = (ListView) view.findViewById(R.id.reflist);

        String[] refs = getResources().getStringArray(R.array.stocks);

        // Each array entry is shown in the row_text TextView of the simple_list_row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_row, R.id.row_text, refs);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //Check if we have to highlight the selected table row (For Large screen device only)
        if (gSettings.getBoolean("isTablet", false) == true) {
            // Single-choice mode lets setItemChecked in onItemClick keep the chosen manufacturer
            // highlighted beside the chart.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            // The title is set only when isLargeTablet is false, and it is also stored in the
            // static PocketAC.mTitle.
            if (gSettings.getBoolean("isLargeTablet", false) == false) {
                PocketAC.mTitle = "Film Stocks";
                mActionBar.setTitle(PocketAC.mTitle);
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Reports this screen to analytics on every resume.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FilmStocks_Fragment", "FilmStocks_Fragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment = new FilmStockChartFragment();
        Bundle args = new Bundle();
        // The clicked position becomes stock_selection. FilmStockChartFragment maps 0 and 1 to its
        // array sets, so the order of R.array.stocks must match those cases.
        args.putInt("stock_selection", position);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();

        if (gSettings.getBoolean("isTablet", false) == true) {
            // Asks the activity to rebuild its options menu, then marks the row as checked.
            getActivity().invalidateOptionsMenu();
            listView.setItemChecked(position, true);
            // No back stack entry here, so each click swaps the chart in the right pane in place.
            fragmentManager.beginTransaction().replace(R.id.right_fragment, fragment).commit();
        } else {
            // Adding to the back stack lets Back, or the chart's Up handling, return to this list
            // in the left pane.
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.left_fragment, fragment).commit();
        }
    }

}
