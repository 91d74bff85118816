/*
 * Shows a navigation drawer and returns the picked drawer entry to the activity that launched it.
 * The action bar title is built from the production name and day number kept in two preference
 * files, and the theme from the "isLight" flag. populateList pairs each drawer label with a light
 * or dark icon using the isLight field, so onCreate has to set that field before the adapter is
 * built. Picking an entry returns its index as the "drawerChoice" extra and finishes, except index
 * 9, which opens Prefs and keeps this screen. Entries 2 and 7 are drawn as dividers, and
 * ActionBarDrawerToggle links the home button to the drawer.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraLog extends AppCompatActivity {

    /**
     * The index of each label is the value sent back as "drawerChoice", and it must stay aligned
     * with both icon arrays in populateList, the divider positions 2 and 7 and the settings index
     * 9.
     */
    private final String[] mDrawerStrings = {"Tools", "Camera Log", "Reference", "Cameras",
            "Film Stocks", "Filters", "Lenses", "Help", "About Pocket AC", "Settings"};
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Assigned in onCreate along with the same-named local variable, which shadows it;
     * populateList reads this field, not the local.
     */
    private boolean isLight;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences p1 = getSharedPreferences("Productions", MODE_PRIVATE);
        SharedPreferences p2 = getSharedPreferences("Production_Days_Fragment",
                MODE_PRIVATE);
        SharedPreferences ApPrefs = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = ApPrefs.getBoolean("isLight", false);
        if (isLight) {
            setTheme(R.style.Theme_Light_3);
            this.isLight = true;
        } else {
            setTheme(R.style.Theme_Dark_3);
            this.isLight = false;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_log_fragment);

        // With nothing saved the defaults give a title like "Production - Day 1".
        final String pName = p1.getString("pName", "Production");
        final String pDay = p2.getString("dayDay", "1");

        String actionBarTitle = pName + " - Day " + pDay;


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(actionBarTitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        /** Getting a reference to the drawer listview */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // SimpleAdapter binds "title" to the row text and "image" to the row icon; the image value
        // is the drawable id as a string, which SimpleAdapter turns back into a resource id for an
        // ImageView.
        String[] from = {"title", "image"};

        int[] to = {R.id.row_text, R.id.row_img};
        final SimpleAdapter adapter =
                new SimpleAdapter(this, populateList(), R.layout.drawer_row, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView header = (TextView) view.findViewById(R.id.row_text);
                        ImageView icon = (ImageView) view.findViewById(R.id.row_img);
                        View divider = view.findViewById(R.id.divider);
                        LinearLayout container = (LinearLayout) view.findViewById(R.id.drawer_row_container);
                        // Rows are recycled, so the layout's own height is stored in the tag the
                        // first time a container is seen; without it a divider row reused for a
                        // normal entry would keep the small divider height.
                        if (container.getTag() == null) {
                            container.setTag(container.getLayoutParams().height);
                        }

                        // Positions 2 ("Reference") and 7 ("Help") become section dividers: text
                        // and icon hidden, divider shown and the height forced to 48 layout units.
                        if (position == 2 || position == 7) {
                            container.getLayoutParams().height = 48;
                            header.setVisibility(View.GONE);
                            icon.setVisibility(View.GONE);
                            divider.setVisibility(View.VISIBLE);
                            view.setOnClickListener(null);

                        } else {
                            // Puts back the height saved in the tag, undoing any divider height
                            // left on a recycled view.
                            container.getLayoutParams().height = (Integer) container.getTag();
                            view.setClickable(false);
                            header.setTextSize(16);
                            header.setVisibility(View.VISIBLE);
                            icon.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.GONE);
                        }


                        return view;
                    }
                };

        mDrawerList.setAdapter(adapter);

        /** Defining Navigation listener */
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            /** Called when drawer is closed */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer is opened */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };


        /** Setting the actionbarToggle to drawer layout */
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        /**** Set default Drawer Item Checked ****/
        mDrawerList.setItemChecked(1, true);


    }


    /**
     * Returns the chosen drawer item to the caller, or opens the settings
     */
    private void selectItem(int position) {

        // Index 9 is "Settings": Prefs opens on top and this screen stays. Any other index is
        // returned with RESULT_OK and the activity finishes.
        if (position != 9) {
            Intent intent = new Intent();
            intent.putExtra("drawerChoice", position);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(new Intent(this, Prefs.class));
        }

        /**** highlight the Camera Log Item & close the Drawer ****/
        mDrawerList.setItemChecked(1, true);
        // Runs after both branches, so even when the activity is finishing, Camera Log (index 1)
        // is checked again and the drawer is closed.
        mDrawerLayout.closeDrawer(mDrawerList);

    }


    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only a press with the drawer shut finishes, and then
        // no result was set, so the caller gets the default RESULT_CANCELED.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else
            finish();

    }

    /**
     * Populate the ListView Drawer
     */
    private ArrayList<HashMap<String, String>> populateList() {


        ArrayList<HashMap<String, String>> result = new ArrayList<>();

        // Both arrays follow mDrawerStrings index by index; entries 1 and 2 share the pencil icon,
        // and the divider rows' icons are hidden in getView anyway.
        final int[] mDrawerIcons;
        if (isLight) {
            mDrawerIcons = new int[]{
                    R.drawable.ic_drawer_aperture_light, R.drawable.ic_drawer_pencil_light,
                    R.drawable.ic_drawer_pencil_light, R.drawable.ic_drawer_camera_light,
                    R.drawable.ic_drawer_stocks_light, R.drawable.ic_drawer_filters_light,
                    R.drawable.ic_drawer_lens_pl_light, R.drawable.ic_mountain_light,
                    R.drawable.ic_drawer_about_light, R.drawable.ic_drawer_settings_light};
        } else {
            mDrawerIcons = new int[]{
                    R.drawable.ic_drawer_aperture, R.drawable.ic_drawer_pencil,
                    R.drawable.ic_drawer_pencil, R.drawable.ic_drawer_camera,
                    R.drawable.ic_drawer_stocks, R.drawable.ic_drawer_filters,
                    R.drawable.ic_drawer_lens_pl, R.drawable.ic_mountain,
                    R.drawable.ic_drawer_about_dark, R.drawable.ic_drawer_settings};
        }

        // The loop is bounded by the label count, so each icon array must be at least that long;
        // both hold 10, matching the 10 labels.
        for (int i = 0; i < mDrawerStrings.length; i++) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("title", mDrawerStrings[i]);
            hm.put("image", Integer.toString(mDrawerIcons[i]));
            result.add(hm);
        }

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle state is synced here, after any restored state has been applied, so the home
        // indicator matches whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // True means the toggle took the tap, such as the home button opening or closing the
            // drawer.
            return true;
        } else {
            super.onOptionsItemSelected(item);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer Listener class for item click
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * Clears the check on the tapped row; selectItem then checks index 1 again so Camera Log
         * stays highlighted.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // display view for selected item
            mDrawerList.setItemChecked(position, false);
            selectItem(position);
        }
    }


}
