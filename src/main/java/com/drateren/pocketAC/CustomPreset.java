/*
 * Form for naming a custom filter preset and giving it a tag, returned to the starting activity.
 * Extras can prefill both fields and always set the heading. Save checks that both fields are
 * non-empty, then returns the name as the result action and the tag as the "tag" extra. Cancel
 * closes without setting a result.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class CustomPreset extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{

    private EditText name, tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be picked from the "isLight" preference before super.onCreate so the
        // form inherits it.
        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);

        // Set theme
        if (isLight)
            setTheme(R.style.Theme_ApertureList_Light);
        else
            setTheme(R.style.Theme_ApertureList_Dark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_preset);

        name = (EditText) findViewById(R.id.filter_name);
        tag = (EditText) findViewById(R.id.filter_tag);
        Button save = (Button) findViewById(R.id.save_button);
        Button cancel = (Button) findViewById(R.id.cancel_button);

        // MULTIPLY tints the save button background with the done colour and keeps its shape and
        // states.
        save.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Fields are left empty only when the incoming tag is "CUSTOM"; otherwise they are
            // prefilled from the "name" and "tag" extras, and a missing "tag" counts as "".
            if (!extras.getString("tag", "").equals("CUSTOM")) {
                name.setText(extras.getString("name"));
                tag.setText(extras.getString("tag"));
            }
            ((TextView) findViewById(R.id.title)).setText(extras.getString("title"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.save_button:
                // Checked in order: an empty name is reported first and the tag is not looked at;
                // text made only of spaces passes both checks.
                if (name.getText().toString().length() == 0) {
                    Toast.makeText(this, "Enter a filter name", Toast.LENGTH_SHORT).show();
                }
                else if (tag.getText().toString().length() == 0) {
                    Toast.makeText(this, "Enter a tag", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent returnIntent = new Intent();
                    // The preset name travels as the intent action and the tag as an extra, so the
                    // caller reads getAction() and getStringExtra("tag").
                    returnIntent.setAction(name.getText().toString());
                    returnIntent.putExtra("tag", tag.getText().toString());
                    setResult(RESULT_OK, returnIntent);

                    finish();
                }
        }
    }
}
