/*
 * Shows the stored list of lens focal lengths, either as a picker or, when started with the
 * editMode extra, as an editor where entries can be added and removed. Entries live in lensList:
 * onCreate loads it from a comma-separated preference string, the inner adapter displays it, and
 * onDestroy writes it back. In pick mode a trailing "Manual Input" row opens the focal-length
 * keypad, and either the tapped value or the keypad result is returned as the action string of the
 * result intent. In edit mode the keypad result is added to the list, which is then re-sorted
 * numerically.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class LensPresetList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Shared by the activity and the adapter. In pick mode its last element is the "Manual Input"
     * row, which onItemClick relies on.
     */
    private final ArrayList<String> lensList = new ArrayList<>();

    private PresetAdapter listAdapter;
    private boolean editMode = false;
    private SharedPreferences settings;
    /**
     * Request code for the keypad; onActivityResult ignores any other code.
     */
    private final int GET_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences themePrefs = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean themeSetting = themePrefs.getBoolean("isLight", false);

        // Load user's theme preference
        if(themeSetting){
            setTheme(R.style.Theme_ApertureList_Light);
        }else{
            setTheme(R.style.Theme_ApertureList_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lens_preset);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            editMode = b.getBoolean("editMode", false);
        }

        // A preference store separate from the theme preferences; mode 0 is MODE_PRIVATE.
        settings = getSharedPreferences("LensPresetList", 0);

        String list = settings.getString("lenses", "");

        // StringTokenizer skips empty tokens, so the trailing comma written by onDestroy and an
        // empty stored string add no extra entries. For example, "35,50," gives [35, 50].
        StringTokenizer st = new StringTokenizer(list, ",");
        while(st.hasMoreTokens()){
            lensList.add(st.nextToken());
        }

        // Added after the stored values so it is always the last row; onDestroy removes it before
        // saving.
        if(!editMode) lensList.add("Manual Input");

        ListView preset_list = (ListView) findViewById(R.id.lens_preset_listview);
        listAdapter = new PresetAdapter(this);
        preset_list.setAdapter(listAdapter);
        preset_list.setOnItemClickListener(this);

        Button add = (Button) findViewById(R.id.add);
        Button done = (Button) findViewById(R.id.done);

        // Add and Done work only in edit mode. In pick mode they are hidden, and tapping a row
        // ends the activity.
        if(editMode){
            add.setOnClickListener(this);
            done.setOnClickListener(this);
            done.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
            add.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        }else{
            add.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
            preset_list.setOnItemClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.add:

                Intent list = new Intent(LensPresetList.this, FocusKeypad.class);
                list.putExtra("keypad_title", "Focal Length");

                startActivityForResult(list, GET_CODE);

                break;

            case R.id.done:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if(!editMode){
            // The last position is the "Manual Input" row; its value comes back later through
            // onActivityResult.
            if(position == lensList.size()-1){
                // Open keypad for manual input
                Intent list = new Intent(LensPresetList.this, FocusKeypad.class);
                list.putExtra("keypad_title", "Focal Length");

                startActivityForResult(list, GET_CODE);

            }else{
                setResult(RESULT_OK, new Intent().setAction(lensList.get(position)));
                finish();
            }
        }
    }

    public class PresetAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private final Context context;
        private PresetViewHolder holder;

        /**
         * One listener serves every row's remove icon, and the icon's tag holds the row position
         * set in getView. Removing by value drops the first equal string, which for duplicates has
         * the same text anyway.
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();

                String selectedItem = lensList.get(tag);

                lensList.remove(selectedItem);
                notifyDataSetChanged();

            }

        };

        public PresetAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }


        @Override
        public int getCount() {
            return lensList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row gets its holder and listener once, and a reused row
            // only rebinds below, which is why the position tag is set again on every call.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.lens_preset_row, parent, false);
                holder = new PresetViewHolder();
                holder.textField = (TextView) convertView.findViewById(R.id.lens);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.remove);
                holder.removeButton.setOnClickListener(clickListener);

                convertView.setTag(holder);

            }else{
                holder = (PresetViewHolder) convertView.getTag();
            }

            if(editMode){
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeButton.setTag(position);
            }else{
                holder.removeButton.setVisibility(View.GONE);
            }

            holder.textField.setText(lensList.get(position));

            return convertView;
        }

        private class PresetViewHolder{
            public TextView textField;
            public ImageView removeButton;
        }

        public void notifyDataSetChange(){
            notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored, so nothing is added or returned.
        if (requestCode == GET_CODE && data != null) {
            if(editMode){
                lensList.add(data.getAction());
                listAdapter.notifyDataSetChange();

                // Values are parsed as floats, sorted numerically and written back through
                // Float.toString. So "50" is stored as "50.0", and "135" sorts after "50" rather
                // than before it as text would.
                ArrayList<Float> sortedList = new ArrayList<>();

                for(String apertureValue : lensList){
                    sortedList.add(Float.parseFloat(apertureValue));
                }

                Collections.sort(sortedList);

                lensList.clear();

                for(Float e : sortedList){
                    lensList.add(e.toString());
                }
            }else{
                // In pick mode the typed value is passed straight through to this activity's
                // caller.
                setResult(RESULT_OK, new Intent().setAction(data.getAction()));

                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Strips the pick-mode row so it is never saved; in edit mode that row is absent and the
        // call changes nothing.
        lensList.remove("Manual Input");

        final StringBuilder output = new StringBuilder();

        // Every entry is followed by a comma, so [35.0, 50.0] is saved as "35.0,50.0,". The parser
        // in onCreate tolerates the trailing comma.
        for(String line : lensList){
            output.append(line);
            output.append(",");
        }

        // apply writes to disk in the background; the in-memory preference value changes at once.
        settings.edit().putString("lenses", output.toString()).apply();

    }


}
