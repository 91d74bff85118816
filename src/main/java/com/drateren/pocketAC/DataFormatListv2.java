/*
 * Shows a searchable, expandable list of data formats and returns the id of the one the user taps
 * to the calling activity. onCreate reads parallel resource arrays (display titles, search titles,
 * item ids, group ids, group titles), overlays user camera names, and builds a Starred group plus
 * one group per group title. FormatListAdapter keeps the full group list and a filtered copy that
 * search queries rebuild. Starring changes the shared starred id list, which onDestroy saves to
 * preferences as text and onCreate reads back on the next launch. Only one group stays expanded at
 * a time, except while search results are shown.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class DataFormatListv2 extends AppCompatActivity
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupExpandListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener{
    /**
     * Full group list built once by loadFormats; position 0 is always the Starred group.
     */
    private List<FormatGroup> formatList = new ArrayList<>();
    /**
     * Item ids the user has starred, in the order they were starred; shared with the adapter's
     * star listener and saved in onDestroy.
     */
    private List<Integer> starred = new ArrayList<>();
    private FormatListAdapter listAdapter;
    private ExpandableListView listView;
    /**
     * Position of the group currently expanded, or -1 when none is tracked; onGroupExpand uses it
     * to collapse the previous group.
     */
    private int lastExpandedGroup = -1;
    /**
     * Item id marked with a dot in the list, taken from the "position" extra; -1 when the activity
     * was started without extras.
     */
    private int dotPosition = -1;
    /**
     * titles, searchableTitles, ids and groupIds are parallel arrays indexed by item, so an item's
     * entries share one index across all four.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> searchableTitles = new ArrayList<>();
    private List<Integer> ids = new ArrayList<>();
    private List<Integer> groupIds = new ArrayList<>();
    private List<String> groupTitles = new ArrayList<>();
    private int titleBG;
    private int titleColor;
    private int formatColor;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These lists come from Arrays.asList, which is fixed-size: loadFormats may set entries
        // but cannot add or remove them.
        titles = Arrays.asList(getResources().getStringArray(R.array.data_display_title));
        searchableTitles = Arrays.asList(getResources().getStringArray(R.array.data_formats));
        groupTitles = Arrays.asList(getResources().getStringArray(R.array.data_group_titles));
        int[] tempList = getResources().getIntArray(R.array.data_format_ids);
        for(int temp:tempList){
            ids.add(temp);
        }

        tempList = getResources().getIntArray(R.array.data_group_ids);
        for(int temp:tempList){
            groupIds.add(temp);
        }

        // The theme is chosen before super.onCreate and setContentView, so the views are inflated
        // with it; the colour fields picked here are used later by getChildView.
        if(getSharedPreferences("PocketAC", 0).getBoolean("isLight", false)){
            setTheme(R.style.Theme_ApertureList_Light);
            titleBG = R.drawable.bottom_line_invisible_bg_light;
            titleColor = android.R.color.primary_text_light;
            formatColor = R.color.normal_text2_light;
        }else{
            setTheme(R.style.Theme_ApertureList_Dark);
            titleBG = R.drawable.bottom_line_invisible_bg;
            titleColor = android.R.color.primary_text_dark;
            formatColor = android.R.color.secondary_text_dark;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.format_list_v2);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = findViewById(R.id.search);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Clearing focus after setup keeps the keyboard from opening on launch; focus is given to
        // the list below.
        searchView.clearFocus();

        // Retrieve stored data
        settings = getSharedPreferences("DataFormatListv2", 0);

        // Stored as ids followed by commas, e.g. "12,34,"; StringTokenizer skips the empty
        // trailing token, so this gives [12, 34], and an empty string gives an empty list.
        String starredv2 = settings.getString("starredv2", "");
        StringTokenizer tk = new StringTokenizer(starredv2, ",");
        while(tk.hasMoreTokens()){
            starred.add(Integer.parseInt(tk.nextToken()));
        }

        // Must run after starred is loaded, because group items take their star flag from it.
        loadFormats();
        listView = findViewById(R.id.expandable_listview);
        listAdapter = new FormatListAdapter(this, formatList);
        listView.setAdapter(listAdapter);
        listView.requestFocus();

        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupExpandListener(this);

        // Extras are present when the caller passes the current selection; the group and scroll
        // position saved by the previous session are then restored.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dotPosition = extras.getInt("position");
            int group = settings.getInt("group", 0);
            int listPosition = settings.getInt("listPosition", 0);
            listView.expandGroup(group);
            listView.setSelectionFromTop(listPosition, 0);

            // Recorded so that the next group the user expands collapses this restored one.
            lastExpandedGroup = group;
        }
    }

    /**
     * Builds formatList from the parallel arrays; the starred ids must already be loaded.
     */
    private void loadFormats(){
        SharedPreferences settingsEdit = PreferenceManager.getDefaultSharedPreferences(this);

        // k and i advance together, so entries 0 to 4 of both title lists are replaced by the
        // user's names for cameras 1 to 5, defaulting to "Custom Camera 1" up to "Custom Camera
        // 5".
        int k = 1;
        for(int i = 1; i < 6; i++){
            titles.set(k-1,settingsEdit.getString("customName"+i,"Custom Camera "+i));
            searchableTitles.set(k-1,settingsEdit.getString("customName"+i,"Custom Camera "+i));
            k++;
        }

        FormatItem temp;
        ArrayList<FormatItem> starredList = new ArrayList<>();
        // Starred items are new objects distinct from the ones in the camera groups, with an empty
        // search title, so a search matches them only by display title.
        for(int id:starred){
            int index = ids.indexOf(id);
            temp = new FormatItem(id, titles.get(index), "", true);
            starredList.add(temp);
        }
        FormatGroup group = new FormatGroup(0, "Starred", starredList);
        formatList.add(group);

        // Group title 0 is skipped because the Starred group was built above; with four group
        // titles, groups 1 to 3 are built and formatList holds four groups.
        int groupIdListSize = groupTitles.size();
        for(int j = 1; j < groupIdListSize; j++){
            boolean tempStarred;
            ArrayList<FormatItem> camList = new ArrayList<>();
            int size = titles.size();
            for(int i = 0; i < size; i++){
                // Collects every item whose group id equals j, keeping resource order.
                if(groupIds.get(i) == j) {
                    tempStarred = starred.contains(ids.get(i));
                    temp = new FormatItem(ids.get(i), titles.get(i), searchableTitles.get(i), tempStarred);
                    camList.add(temp);
                }
            }
            group = new FormatGroup(groupIds.get(j), groupTitles.get(j), camList);
            formatList.add(group);
        }
    }

    /**
     * Expands every group currently in the adapter so that all search matches are visible.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            // Cleared so onGroupExpand does not collapse the group expanded just before.
            lastExpandedGroup = -1;
            listView.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            listView.collapseGroup(i);
        }
    }

    /**
     * Toggles the group itself and returns true to consume the click, so the list's default toggle
     * does not run as well; setSelection scrolls the group header to the top.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if(parent.isGroupExpanded(groupPosition))
            parent.collapseGroup(groupPosition);
        else parent.expandGroup(groupPosition);
        parent.setSelection(groupPosition);
        return true;
    }

    /**
     * Keeps at most one group expanded: expanding group 3 while group 1 is open collapses group 1.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        if(lastExpandedGroup != -1 && groupPosition != lastExpandedGroup){
            listView.collapseGroup(lastExpandedGroup);
        }
        lastExpandedGroup = groupPosition;
    }

    /**
     * Looks the item up in the adapter, so the positions refer to the filtered list when a search
     * is active.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        FormatItem temp = (FormatItem) listAdapter.getChild(groupPosition, childPosition);
        // Id 0 marks a header row inside a group; returning false for it leaves the click
        // unhandled and the activity stays open.
        if(temp.getID() != 0){
            //save group of selected dot position
            int savedGroup = groupPosition;
            // The group is looked up in the unfiltered list by object identity, since FormatItem
            // does not override equals. This way a filtered position is not saved; if the item is
            // not found, the clicked position is kept.
            for(int g = 0; g < formatList.size(); g++){
                if(formatList.get(g).getFormatList().contains(temp)){
                    savedGroup = g;
                    break;
                }
            }
            settings.edit().putInt("group", savedGroup).apply();

            Intent intent = new Intent();
            intent.putExtra("id",temp.getID());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        listAdapter.filterData(query);
        expandAll();
        // Returning false lets SearchView carry out its default submit action after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        listAdapter.filterData(query);
        // An empty query restores every group but does not expand them, so the accordion behaviour
        // takes over again.
        if(!query.equals(""))
            expandAll();
        return false;
    }

    @Override
    public boolean onClose() {
        listAdapter.filterData("");
        return false;
    }

    /**
     * Saves the starred ids as a comma-terminated string in the format onCreate parses, plus the
     * first visible row that onCreate restores when it is started with extras.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringBuilder starredString = new StringBuilder();
        for(int id:starred){
            starredString.append(id);
            starredString.append(",");
        }
        settings.edit().putString("starredv2", starredString.toString()).apply();
        settings.edit().putInt("listPosition", listView.getFirstVisiblePosition()).apply();
    }

    /**
     * One row of the list; id 0 marks a header row drawn without a star.
     */
    private class FormatItem{
        private int id;
        private String title;
        private String searchableTitle;
        private boolean starred;

        private FormatItem(int id, String title, String searchableTitle, boolean starred){
            this.id = id;
            this.title = title;
            this.searchableTitle = searchableTitle;
            this.starred = starred;
        }

        private void setID(int id){
            this.id = id;
        }

        private int getID(){
            return id;
        }

        private void setTitle(String title){
            this.title = title;
        }

        private String getTitle(){
            return title;
        }

        private void setSearchableTitle(String searchableTitle){
            this.searchableTitle = searchableTitle;
        }

        private String getSearchableTitle(){
            return searchableTitle;
        }

        private void setStarred(boolean starred){
            this.starred = starred;
        }

        private boolean isStarred(){
            return starred;
        }
    }

    /**
     * A titled list of items; the adapter's star listener replaces and mutates the Starred group's
     * list in place.
     */
    private class FormatGroup {

        private int id;
        private String title;
        private ArrayList<FormatItem> formatList = new ArrayList<>();

        private FormatGroup(int id, String title, ArrayList<FormatItem> formatList){
            this.id = id;
            this.title = title;
            this.formatList = formatList;
        }

        private void setID(int id){
            this.id = id;
        }

        private int getID(){
            return id;
        }

        private void setTitle(String title){
            this.title = title;
        }

        private String getTitle(){
            return title;
        }

        private ArrayList<FormatItem> getFormatList(){
            return formatList;
        }

        private void setFormatList(ArrayList<FormatItem> formatList){
            this.formatList = formatList;
        }
    }

    /**
     * Holds two lists of the same FormatGroup objects: originalCameraGroupList is the full set,
     * and cameraGroupList is what the list shows, rebuilt by filterData.
     */
    private class FormatListAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<FormatGroup> cameraGroupList, originalCameraGroupList;
        private LayoutInflater inflater;
        private ChildViewHolder holder;
        private GroupViewHolder groupHolder;

        private FormatListAdapter(Context context, List<FormatGroup> cameraGroupList) {
            this.context = context;
            // Both lists are copies of the passed list, so clearing cameraGroupList during a
            // search does not empty the original.
            this.cameraGroupList = new ArrayList<>();
            this.cameraGroupList.addAll(cameraGroupList);
            originalCameraGroupList = new ArrayList<>();
            originalCameraGroupList.addAll(cameraGroupList);
            inflater = LayoutInflater.from(context);
        }

        // Groups

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            FormatGroup formatGroup = (FormatGroup) getGroup(groupPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.format_list_group, parent, false);

                groupHolder = new GroupViewHolder();
                groupHolder.header = convertView.findViewById(R.id.camera_group);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            groupHolder.header.setText(formatGroup.getTitle());

            return convertView;
        }

        // Child

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            final FormatItem camera = (FormatItem) getChild(groupPosition, childPosition);

            if(convertView == null){
                holder = new ChildViewHolder();

                convertView = inflater.inflate(R.layout.format_list_child, parent, false);

                holder.star = convertView.findViewById(R.id.star);
                holder.camera = convertView.findViewById(R.id.format);
                holder.dot = convertView.findViewById(R.id.dot);

                holder.star.setOnClickListener(checkListener);
                convertView.setTag(holder);
            }else{
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The item id goes on the star's tag so that checkListener can find the item without
            // the row positions.
            holder.star.setTag(camera.getID());
            // Header rows hide the star and dot and use bold title styling. Every property is set
            // in both branches because recycled views may carry settings from the other kind of
            // row.
            if(camera.getID() == 0){
                holder.star.setVisibility(View.GONE);
                holder.dot.setVisibility(View.INVISIBLE);
                holder.camera.setTypeface(null, Typeface.BOLD);
                holder.camera.setTextColor(ContextCompat.getColor(context, titleColor));
                holder.camera.setBackgroundResource(titleBG);
            }else{
                holder.star.setVisibility(View.VISIBLE);
                holder.camera.setTypeface(null, Typeface.NORMAL);
                holder.camera.setTextColor(ContextCompat.getColor(context, formatColor));
                holder.camera.setBackgroundResource(0);
                if(camera.isStarred())
                    holder.star.setImageResource(R.drawable.ic_star_on);
                else
                    holder.star.setImageResource(R.drawable.ic_star_off);

                // The dot shows only on the row whose item id equals dotPosition.
                if(camera.getID() != dotPosition){
                    holder.dot.setVisibility(View.INVISIBLE);
                }else{
                    holder.dot.setVisibility(View.VISIBLE);
                }
            }
            holder.camera.setText(camera.getTitle());

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return cameraGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return cameraGroupList.get(groupPosition).getFormatList().get(childPosition);
        }

        @Override
        public int getGroupCount() {
            return cameraGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cameraGroupList.get(groupPosition).getFormatList().size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Toggles an item's star, using the id from the clicked view's tag. The item's groupIds
         * entry serves as a position in the unfiltered group list to find the group that holds the
         * item. The same handler works from the Starred group, because starred copies share their
         * item's id.
         */
        final View.OnClickListener checkListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                int ID = ids.indexOf(id);
                ArrayList<FormatItem> starredGroup = originalCameraGroupList.get(0).getFormatList();
                List<FormatItem> temp = originalCameraGroupList.get(groupIds.get(ID)).getFormatList();

                for(FormatItem camera : temp){
                    // Id 0 is excluded so that header rows are never starred.
                    if(camera.getID() == id && camera.getID() != 0){
                        if(camera.isStarred()){
                            camera.setStarred(false);

                            // The cast makes List.remove delete the id by value; an int argument
                            // would remove by index.
                            starred.remove((Integer) id);

                            // The Starred list is rebuilt in place from the remaining ids. It is
                            // the same list object the Starred group holds, so the change shows
                            // without a new group.
                            starredGroup.clear();
                            for(int item : starred){
                                int starredPosition = ids.indexOf(item);
                                starredGroup.add(new FormatItem(ids.get(starredPosition),
                                        titles.get(starredPosition),
                                        searchableTitles.get(starredPosition),
                                        true));
                            }
                            originalCameraGroupList.get(0).setFormatList(starredGroup);
                        }else{
                            camera.setStarred(true);

                            // A newly starred item is appended with an empty search title,
                            // matching how loadFormats builds Starred items.
                            starredGroup.add(new FormatItem(id, titles.get(ID), "", true));
                            originalCameraGroupList.get(0).setFormatList(starredGroup);
                            starred.add(id);
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        };

        /**
         * Matching is a case-insensitive substring test on either title: "Cam" becomes "cam" and
         * matches "Custom Camera 2". Groups with no matches are dropped. Matching groups are shown
         * as new groups whose id is offset by 1000 and which hold the same item objects. An empty
         * query restores the full list.
         */
        public void filterData(String queryText){
            queryText = queryText.toLowerCase();
            cameraGroupList.clear();
            if(queryText.isEmpty()){
                cameraGroupList.addAll(originalCameraGroupList);
            }else{
                for(FormatGroup group : originalCameraGroupList){
                    ArrayList<FormatItem> cameraList = group.getFormatList();
                    ArrayList<FormatItem> newList = new ArrayList<>();

                    for(FormatItem camera : cameraList){
                        String temp1 = camera.getSearchableTitle().toLowerCase();
                        String temp2 = camera.getTitle().toLowerCase();

                        if(temp1.contains(queryText) || temp2.contains(queryText))
                            newList.add(camera);
                    }

                    if(newList.size() > 0){
                        FormatGroup nextGroup = new FormatGroup(group.getID() + 1000, group.getTitle(), newList);
                        cameraGroupList.add(nextGroup);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Caches the header view so that recycled group rows skip findViewById.
         */
        private final class GroupViewHolder {
            private TextView header;
        }

        private final class ChildViewHolder {
            private ImageView dot, star;
            private TextView camera;
        }
    }
}
