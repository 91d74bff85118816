/*
 * Lists camera manufacturers from the cameras_array resource and opens CameraChartFragment for the
 * tapped one. The tapped position is passed straight through as the chart's index, so the order of
 * cameras_array must match the chart's switch cases. On tablets the chart replaces the right pane
 * and the tapped row stays checked. On phones it replaces the left pane and is added to the back
 * stack, so back or up returns to this list.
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

public class CameraListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private SharedPreferences gSettings;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSettings = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.reference, container, false);

        listView = (ListView) rootView.findViewById(R.id.reflist);
        String[] mStringArray = getResources().getStringArray(R.array.cameras_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_row, R.id.row_text, mStringArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Single-choice mode lets the tablet layout highlight the manufacturer currently shown in
        // the right pane.
        if (gSettings.getBoolean("isTablet",false)) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is left alone when "isLargeTablet" is set.
        if (actionBar != null &&
                !gSettings.getBoolean("isLargeTablet",false)) {
            PocketAC.mTitle = "Cameras";
            actionBar.setTitle("Cameras");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics firebalyticsInstance = FirebaseAnalytics.getInstance(getActivity());
        firebalyticsInstance.setCurrentScreen(getActivity(), "Cameras_Fragment",
                "Cameras_Fragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CameraChartFragment cameraChartFragment = new CameraChartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CameraChartFragment.ARG_CAMERA_SELECTION, position);
        cameraChartFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        if (gSettings.getBoolean("isTablet",false)) {
            // Refreshes the action-bar menu before the chart in the right pane is replaced.
            getActivity().invalidateOptionsMenu();
            listView.setItemChecked(position, true);
            fragmentManager.beginTransaction().replace(R.id.right_fragment, cameraChartFragment).commit();
        } else {
            // Adding to the back stack lets the chart's up handler and the back button return to
            // this list.
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.left_fragment, cameraChartFragment).commit();
        }
    }
}
