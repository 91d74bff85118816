/*
 * Shows a dialog keypad of ND strength buttons and returns the chosen label as the result intent's
 * action, with the plain button returning an action with no text. The plain button's label is
 * built from the filter_selection extra when extras are present.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class NDKeypad extends AppCompatActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (getSharedPreferences("PocketAC", MODE_PRIVATE).getBoolean("isLight", false))
      setTheme(R.style.FullHeightDialog_Light);
    else
      setTheme(R.style.FullHeightDialog);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nd_keypad);
    Button cleaner = findViewById(R.id.clean);
    Button n3 = findViewById(R.id.n3);
    Button n6 = findViewById(R.id.n6);
    Button n9 = findViewById(R.id.n9);
    Button n12 = findViewById(R.id.n12);
    Button n15 = findViewById(R.id.n15);
    Button n18 = findViewById(R.id.n18);
    cleaner.setOnClickListener(this);
    n3.setOnClickListener(this);
    n6.setOnClickListener(this);
    n9.setOnClickListener(this);
    n12.setOnClickListener(this);
    n15.setOnClickListener(this);
    n18.setOnClickListener(this);
    Bundle extras = getIntent().getExtras();
    // The plain button reads as the current filter selection followed by " (No ND Combo)".
    if (extras != null)
      cleaner.setText(extras.getString("filter_selection") + " (No ND Combo)");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.clean:
      // Every button finishes with RESULT_OK; only the action text differs, and here it is empty,
      // so the caller gets no ND suffix.
      setResult(RESULT_OK, (new Intent()).setAction(""));
      finish();
      break;
    case R.id.n3:
      // Each remaining button returns its fixed ND label as the action, for example "ND.3" for the
      // first one.
      setResult(RESULT_OK, (new Intent()).setAction("ND.3"));
      finish();
      break;
    case R.id.n6:
      setResult(RESULT_OK, (new Intent()).setAction("ND.6"));
      finish();
      break;
    case R.id.n9:
      setResult(RESULT_OK, (new Intent()).setAction("ND.9"));
      finish();
      break;
    case R.id.n12:
      setResult(RESULT_OK, (new Intent()).setAction("ND1.2"));
      finish();
      break;
    case R.id.n15:
      setResult(RESULT_OK, (new Intent()).setAction("ND1.5"));
      finish();
      break;
    case R.id.n18:
      setResult(RESULT_OK, (new Intent()).setAction("ND1.8"));
      finish();
      break;
    }
  }
}
