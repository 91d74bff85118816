/*
 * Shows the camera formats as an expandable list with a "Starred" group first, lets the user star
 * formats and filter by a search query, and returns the chosen format's index to the caller.
 * Formats come from a raw JSON resource and are split into parallel lookup lists (titles,
 * searchable titles, ids, group ids) that share one index. Those lists are then grouped into
 * FormatGroup objects, which FormatAdapter holds twice: once in full and once as the filtered list
 * it displays. The starred id list is read from preferences before loadFormats runs, changed by
 * the star click listener, and written back in onDestroy.
 */
package com.drateren.pocketAC;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class FormatListv2 extends AppCompatActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    private FormatAdapter listAdapter;
    private ExpandableListView listView;

    /**
     * Unfiltered groups: position 0 is "Starred", and position i holds the formats whose group id
     * is i.
     */
    private List<FormatGroup> formatList = new ArrayList<>();
    /**
     * Starred format ids in the order they were starred; this order sets the order of the Starred
     * group.
     */
    private List<Integer> starred = new ArrayList<>();
    /**
     * Group kept open by onGroupExpand, or -1 when no earlier group should be collapsed.
     */
    private int lastExpandedGroup = -1;
    /**
     * Id of the format the caller passed in; that row shows a dot.
     */
    private int dotPosition = -1;

    /**
     * These four lists are parallel: index k in each describes the k-th format in the JSON, so
     * ids.indexOf(id) finds the index for the other three.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> searchableTitles = new ArrayList<>();
    private List<Integer> ids = new ArrayList<>();
    private List<Integer> groupIds = new ArrayList<>();
    private List<String> groupTitles = new ArrayList<>();

    private SharedPreferences settings;
    /**
     * Resource ids chosen by theme in onCreate and used when binding section-header and item rows.
     */
    private int titleBG;
    private int titleColor;
    private int formatColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        groupTitles = Arrays.asList(getResources().getStringArray(R.array.formatgrouptitles));

        SharedPreferences pReader = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = pReader.getBoolean("isLight", false);
        // setTheme is called before super.onCreate and setContentView, because a theme set after
        // the views are inflated does not restyle them.
        if (isLight) {
            this.setTheme(R.style.Theme_ApertureList_Light);
            titleBG = R.drawable.bottom_line_invisible_bg_light;
            titleColor = android.R.color.primary_text_light;
            formatColor = R.color.normal_text2_light;
        }
        else {
            this.setTheme(R.style.Theme_ApertureList_Dark);
            titleBG = R.drawable.bottom_line_invisible_bg;
            titleColor = android.R.color.primary_text_dark;
            formatColor = android.R.color.secondary_text_dark;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.format_list_v2);

        final SearchManager searchManager = (android.app.SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.search);

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        /* clear the focus from the SearchView on startup */
        searchView.clearFocus();

        settings = getSharedPreferences("FormatListv2", 0);
        // Stored as "3,17,"; StringTokenizer skips empty tokens, so the trailing comma and an
        // empty string both parse cleanly.
        String starredString = settings.getString("starred", "");
        StringTokenizer starredTokenizer = new StringTokenizer(starredString, ",");
        while (starredTokenizer.hasMoreTokens()) {
            String index = starredTokenizer.nextToken();
            starred.add(Integer.parseInt(index));
        }

        /* Need to clean-up deleted ids */
        int[] deleted = getResources().getIntArray(R.array.deletedformats);
        // Ids of formats removed from the JSON are dropped here, because loadFormats looks up each
        // starred id and would get index -1 for a missing one.
        for (int i = 0; i<deleted.length; i++) {
            if (starred.contains(deleted[i])) {
                // The Integer cast makes remove work by value; remove(int) would treat the id as a
                // list index.
                starred.remove((Integer) deleted[i]);
            }
        }

        // Must run after starred is loaded and cleaned, and before the adapter is built from
        // formatList.
        loadFormats();

        listView = (ExpandableListView) findViewById(R.id.expandable_listview);
        listAdapter = new FormatAdapter(this, formatList);

        listView.setAdapter(listAdapter);
        listView.requestFocus();

        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupExpandListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is an index into the JSON order, the same value onChildClick returns, so
            // ids.get(position) turns it back into a format id.
            int position = extras.getInt("position");
            dotPosition = ids.get(position);

            // Restores the group and scroll position saved by onChildClick and onDestroy on an
            // earlier run.
            int group = settings.getInt("group", 0);
            int pos = settings.getInt("listPosition", 0);
            listView.expandGroup(group);
            listView.setSelectionFromTop(pos, 0);
            lastExpandedGroup = group;
        }
    }

    private void loadFormats() {
        String jsonString = readJsonFile(this.getResources().openRawResource(R.raw.formats_v1));
        Type type = new TypeToken<List<CameraFormat>>() {}.getType();
        List<CameraFormat> tmp = new Gson().fromJson(jsonString, type);

        for (CameraFormat cf : tmp) {
            titles.add(cf.getTitle());
            searchableTitles.add(cf.getSearchableTitle());
            ids.add(cf.getID());
            groupIds.add(cf.getGid());
        }

        SharedPreferences customTitles = PreferenceManager.getDefaultSharedPreferences(this);
        //adjust custom entry titles
        for (int t = 1; t < 6; t++) {
            // The first five JSON entries are the custom cameras, so their titles come from the
            // user's names, e.g. "customName2" or else "Custom Camera 2" at index 1; the JSON
            // needs at least five entries.
            titles.set(t-1, customTitles.getString("customName" + t, "Custom Camera " + t));
            searchableTitles.set(t-1, customTitles.getString("customName" + t, "Custom Camera " + t));
        }

        ArrayList<CameraFormat> starredFormats = new ArrayList<>();
        for (int id : starred) {
            // The index is used for titles and groupIds; an id absent from ids gives -1 and
            // titles.get throws.
            int index = ids.indexOf(id);
            // Starred copies get an empty searchable title, so filterData can match them only on
            // their display title.
            CameraFormat cFormat = new CameraFormat(id, titles.get(index), "", (int)groupIds.get(index), true);
            starredFormats.add(cFormat);
        }

        FormatGroup favorites = new FormatGroup(0, "Starred", starredFormats);
        formatList.add(favorites);

        int groupSize = groupTitles.size();
        // Group 0 is the Starred group added above; every other group title index i collects the
        // formats whose group id equals i, keeping list position equal to group id.
        for (int i = 1; i < groupSize; i++) {
            ArrayList<CameraFormat> camFormats = new ArrayList<>();
            int titlesSize = titles.size();
            for (int j = 0; j < titlesSize; j++) {
                if (groupIds.get(j) == i) {
                    boolean star = false;
                    if (starred.contains(ids.get(j))) {
                        star = true;
                    }
                    // Items with id 0 are kept too; getChildView renders them as section headers
                    // inside the group.
                    CameraFormat ccFormat = new CameraFormat(ids.get(j), titles.get(j), searchableTitles.get(j), (int)groupIds.get(j), star);
                    camFormats.add(ccFormat);
                }
            }

            FormatGroup cameraGroup = new FormatGroup(groupIds.get(i), groupTitles.get(i), camFormats);
            formatList.add(cameraGroup);
        }
    }

    //reads the JSON file
    private String readJsonFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            // Copies the stream in 1024-byte chunks; if an IOException occurs the loop stops and
            // the bytes read so far are still decoded.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        // Decodes with the platform default charset.
        return outputStream.toString();
    }

    private void expandAll() {
        // After the loop lastExpandedGroup holds the last group index, because onGroupExpand
        // records every group it expands.
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            lastExpandedGroup = -1; // keep onGroupExpand from collapsing the group opened before
            listView.expandGroup(i);
        }
    }

    @SuppressWarnings("unused")
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            listView.collapseGroup(i);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the group by hand and returns true, so the list's own click handling does not
        // toggle it a second time.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        parent.setSelection(groupPosition);
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keeps one group open at a time: opening group 3 while group 1 is open collapses group 1.
        if (lastExpandedGroup != -1 && groupPosition != lastExpandedGroup) {
            listView.collapseGroup(lastExpandedGroup);
        }
        lastExpandedGroup = groupPosition;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CameraFormat format = (CameraFormat) listAdapter.getChild(groupPosition, childPosition);

        // Id 0 marks a section header; returning false leaves the click unhandled and the activity
        // open.
        if (format.getID() != 0) {
            int pos = ids.indexOf(format.getID());
            int group = groupPosition;
            String groupTitle = ((FormatGroup) listAdapter.getGroup(groupPosition)).getTitle();
            // Filtering drops empty groups, so adapter positions differ from formatList positions;
            // matching by title finds the unfiltered one, e.g. filtered position 1 titled like
            // formatList[4] stores group 4.
            for (int g = 0; g < formatList.size(); g++) {
                if (formatList.get(g).getTitle().equals(groupTitle)) {
                    group = g;
                    break;
                }
            }
            // Read in onCreate on the next launch to reopen this group.
            settings.edit().putInt("group", group).apply(); //store expanded group

            Intent returnIntent = new Intent();
            // The index in JSON order, which the caller passes back as "position" to set the dot.
            returnIntent.putExtra("position", pos);
            setResult(RESULT_OK, returnIntent);
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Expands every matching group so results are visible; returning false lets SearchView run
        // its default submit action.
        listAdapter.filterData(s);
        expandAll();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        listAdapter.filterData(s);
        // An empty query shows the full list without forcing every group open.
        if (!s.equals("")) {
            expandAll();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        // Clearing the search restores the unfiltered groups.
        listAdapter.filterData("");
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //store starred ids to sharedpref
        StringBuilder sb = new StringBuilder();
        // Writes "id," for each id; the trailing comma is skipped again by the tokenizer in
        // onCreate.
        for (int i: starred) {
            sb.append(i);
            sb.append(",");
        }
        settings.edit().putString("starred", sb.toString()).apply();
        // Saved as a flat list position and restored with setSelectionFromTop in onCreate.
        settings.edit().putInt("listPosition", listView.getFirstVisiblePosition()).apply(); //get the current position in the list
    }

    /**
     * A titled group of formats; the list is held by reference, so changes made through
     * getFormatList show in the group.
     */
    private class FormatGroup {
        private ArrayList<CameraFormat> formatList = new ArrayList<>();
        private int id;
        private String title;

        FormatGroup(int id, String title, ArrayList<CameraFormat> formatList) {
            this.id = id;
            this.title = title;
            this.formatList = formatList;
        }

        @SuppressWarnings("unused")
        private void setID(int id) {this.id = id;}

        private int getID() {return id;}

        @SuppressWarnings("unused")
        private void setTitle(String title) {
            this.title = title;
        }

        private String getTitle() {
            return title;
        }

        /**
         * checkListener passes the list it already mutated, so this swaps a list for itself.
         */
        private void setFormatList(ArrayList<CameraFormat> formatList) {this.formatList = formatList;}

        private ArrayList<CameraFormat> getFormatList() {
            return formatList;
        }
    }

    public class FormatAdapter extends BaseExpandableListAdapter {
        private final Context context;

        /**
         * Groups currently displayed, either all of originalCameraGroupList or filtered copies.
         */
        private final List<FormatGroup> cameraGroupList;

        /**
         * Full set of groups; star changes are applied here, and filterData always rebuilds from
         * it.
         */
        private final List<FormatGroup> originalCameraGroupList;

        private LayoutInflater inflater;

        /**
         * Holders live in fields and are reassigned on every bind, so they only matter during the
         * current getChildView or getGroupView call.
         */
        private ChildHolder holder;

        private GroupHolder groupHolder;

        /**
         * Toggles the star of the format whose id is in the clicked view's tag, updating both the
         * home group entry and the Starred group.
         */
        final View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                int pos = ids.indexOf(id);
                ArrayList<CameraFormat> starredFormats;

                // The Starred group's own list, so clearing or adding to it changes group 0
                // directly.
                starredFormats = originalCameraGroupList.get(0).getFormatList();

                // The format's group id doubles as the position of its home group, which
                // loadFormats guarantees.
                int originalPos = groupIds.get(pos);
                FormatGroup oGroup = originalCameraGroupList.get(originalPos);

                /* remove/update item from/in original list */
                ArrayList<CameraFormat> originalFormats = oGroup.getFormatList();

                for (CameraFormat cf : originalFormats) {
                    // The home entry is always the one toggled, so a star clicked inside the
                    // Starred group unstars the original entry as well.
                    if ((cf.getID() == id) && (cf.getID() != 0)) {
                        if (cf.isStarred()) {
                            //deselect this one
                            cf.setStarred(false);
                            starred.remove((Integer) id);
                            //rebuild the starred group
                            starredFormats.clear();
                            // Rebuilt from the starred ids so the group keeps star order without
                            // the removed id.
                            for (int oId : starred) {
                                int sPos = ids.indexOf(oId);
                                CameraFormat nCamFormat = new CameraFormat(ids.get(sPos), titles.get(sPos), searchableTitles.get(sPos), groupIds.get(sPos), true);
                                starredFormats.add(nCamFormat);
                            }
                            originalCameraGroupList.get(0).setFormatList(starredFormats);
                        } else {
                            //select this one and add it to the starred list
                            cf.setStarred(true);
                            // Appended last, matching the id's new place at the end of starred.
                            CameraFormat nCamFormat = new CameraFormat(id, titles.get(pos), "", groupIds.get(pos), true);
                            starredFormats.add(nCamFormat);
                            originalCameraGroupList.get(0).setFormatList(starredFormats);
                            starred.add(id); //add to shared prefs starred list
                        }
                        // Filtered groups share these CameraFormat objects, so star icons refresh,
                        // but a filtered Starred copy keeps its own list until filterData runs
                        // again.
                        notifyDataSetChanged();
                    }
                }
            }
        };

        /**
         * Both lists are new ArrayLists holding the same FormatGroup objects, so a group changed
         * through one is changed in both.
         */
        public FormatAdapter(Context context, List<FormatGroup> originalCameraGroupList) {
            this.context = context;
            cameraGroupList = new ArrayList<>();
            cameraGroupList.addAll(originalCameraGroupList);
            this.originalCameraGroupList = new ArrayList<>();
            this.originalCameraGroupList.addAll(originalCameraGroupList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ArrayList<CameraFormat> formatList;

            formatList = cameraGroupList.get(groupPosition).getFormatList();

            return formatList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final CameraFormat child = (CameraFormat) getChild(groupPosition, childPosition);

            if (convertView == null) {
                holder = new ChildHolder();

                convertView = inflater.inflate(R.layout.format_list_child, parent, false);
                holder.star = ((ImageView) convertView.findViewById(R.id.star));
                holder.camera = ((TextView) convertView.findViewById(R.id.format));
                holder.dot = ((ImageView) convertView.findViewById(R.id.dot));

                holder.star.setOnClickListener(checkListener);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // The id is set on every bind because recycled rows carry the tag of their previous
            // format.
            holder.star.setTag(child.getID());
            if (child.getID() == 0) {
                /* this is a section header. */
                holder.star.setVisibility(View.GONE);
                holder.dot.setVisibility(View.INVISIBLE);
                holder.camera.setTypeface(null, Typeface.BOLD);
                holder.camera.setTextColor(ContextCompat.getColor(context, titleColor));
                holder.camera.setBackgroundResource(titleBG);

            }
            else {
                /* this is an item */
                holder.star.setVisibility(View.VISIBLE);
                holder.camera.setTypeface(null, Typeface.NORMAL);
                holder.camera.setTextColor(ContextCompat.getColor(context, formatColor));
                // Clears any header background left on a recycled row.
                holder.camera.setBackgroundResource(0);

                if (child.isStarred())
                    holder.star.setImageResource(R.drawable.ic_star_on);
                else
                    holder.star.setImageResource(R.drawable.ic_star_off);

                // Only the row whose id matches the caller's format shows the dot.
                if (child.getID() == dotPosition)
                    holder.dot.setVisibility(View.VISIBLE);
                else
                    holder.dot.setVisibility(View.INVISIBLE);
            }

            holder.camera.setText(child.getTitle());

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cameraGroupList.get(groupPosition).getFormatList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return cameraGroupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return cameraGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            FormatGroup cameraGroup = (FormatGroup) getGroup(groupPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.format_list_group, parent, false);
                groupHolder = new GroupHolder();
                groupHolder.header = ((TextView) convertView.findViewById(R.id.camera_group));
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            groupHolder.header.setText(cameraGroup.getTitle());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void filterData(String query) {
            query = query.toLowerCase();
            cameraGroupList.clear();
            // An empty query restores the original groups themselves, not copies.
            if (query.isEmpty()) {
                cameraGroupList.addAll(originalCameraGroupList);
            } else {
                for (FormatGroup cam : originalCameraGroupList) {
                    List<CameraFormat> camList = cam.getFormatList();
                    ArrayList<CameraFormat> newList = new ArrayList<>();
                    // Case-insensitive substring match on either title, e.g. query "Pro" matches
                    // "pro" in any format whose searchable title or title contains it.
                    for (CameraFormat ncf : camList) {
                        if (ncf.getSearchableTitle().toLowerCase().contains(query) // always search the search terms
                            || ncf.getTitle().toLowerCase().contains(query)) { //for favorites
                            newList.add(ncf);
                        }
                    }
                    // Groups with no match are dropped, which shifts the positions of the groups
                    // after them.
                    if (newList.size() > 0) {
                        // Builds a new group with its own list; the id is offset by 1000 and the
                        // title is kept, so onChildClick can still map it by title.
                        FormatGroup cnFormat = new FormatGroup(cam.getID() + 1000, cam.getTitle(), newList);
                        cameraGroupList.add(cnFormat);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Views of one child row, stored in the row's tag so recycled rows skip findViewById.
         */
        public final class ChildHolder {
            public TextView camera;
            public ImageView star;
            public ImageView dot;
        }

        public final class GroupHolder {
            public TextView header;
        }
    }
}
