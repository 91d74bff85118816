/*
 * Lets the user choose which log columns are shown, in a multi-choice list built from the
 * log_columns string array. The current choice arrives in the columnToggle extra as a
 * comma-separated string of "1"/"0" flags, one per row in order. Save returns the same format as
 * the result intent's action.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.StringTokenizer;

public class LogColumnToggle extends AppCompatActivity implements View.OnClickListener {

    private ListView columnListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean themeSetting = settings.getBoolean("isLight", false);

        // Load user's theme preference
        if(themeSetting){
            setTheme(R.style.Theme_ApertureList_Light);
        }else{
            setTheme(R.style.Theme_ApertureList_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_column_toggle);

        String[] values = getResources().getStringArray(R.array.log_columns);

        columnListView = (ListView) findViewById(R.id.column_list);

        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        saveButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, values);

        columnListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        columnListView.setAdapter(adapter);

        Bundle b = getIntent().getExtras();

        // With no extras at all, every row starts unchecked.
        if (b != null) {
            // If the extra is missing, the default checks rows 1 to 7 and row 11 of twelve. The
            // loop takes one token per list row, so the string needs at least as many tokens as
            // the array has entries, and any token other than "1" leaves its row unchecked.
            String columnToggle = b.getString("columnToggle", "0,1,1,1,1,1,1,1,0,0,0,1");

            StringTokenizer st = new StringTokenizer(columnToggle, ",");
            for(int i = 0; i < columnListView.getCount(); i++){
                columnListView.setItemChecked(i, st.nextToken().equals("1"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int count = columnListView.getCount();
        switch(v.getId()){
            case R.id.cancel_button:
                // Cancel returns no intent, so there is no column string to read.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save_button:

                // Positions never checked are absent from the array and read as false.
                SparseBooleanArray checked = columnListView.getCheckedItemPositions();

                // The first flag is written without a leading comma so the output matches the
                // input format. For example, three rows with the first and third checked give
                // "1,0,1".
                String columns = "";

                if(checked.get(0)){
                    columns = "1";
                }else{
                    columns = "0";
                }

                for(int i = 1; i < count; i++){
                    if(checked.get(i)){
                        columns += ",1";
                    }else{
                        columns += ",0";
                    }
                }

                Log.w("list", "Saved "+ columns);

                setResult(RESULT_OK, new Intent().setAction(columns));

                finish();
                break;
        }
    }


}
