/*
 * Shows a dialog-styled grid of buttons, one per entry of the semicolon-separated options extra,
 * laid out in the number of columns given by the columns extra. Tapping a button returns its text
 * as the result intent's action and closes the screen.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogPresetOptions extends AppCompatActivity {

  private final ArrayList<String> optionList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (getSharedPreferences("PocketAC", MODE_PRIVATE).getBoolean("isLight", false))
      setTheme(R.style.FullHeightDialog_Light);
    else
      setTheme(R.style.FullHeightDialog);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.log_preset_options);
    // These defaults apply only when the intent has no extras at all; with extras but no columns
    // key, getInt gives 0, and a missing options key gives null.
    int columns = 3;
    String option = "Error 0";
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      columns = extras.getInt("columns");
      option = extras.getString("options");
    }
    StringTokenizer strTok = new StringTokenizer(option, ";");
    // The first token is taken before any check, so the options string needs at least one
    // non-separator token: "A;B;C" gives three buttons, while a string with no token throws.
    do {
      optionList.add(strTok.nextToken());
    } while (strTok.hasMoreTokens());
    GridView gridView = findViewById(R.id.optionsGrid);
    gridView.setNumColumns(columns);
    gridView.setAdapter(new OptionAdapter(this, optionList));
  }

  public class OptionAdapter extends BaseAdapter {

    private final ArrayList<String> optionList;
    /**
     * Every button shares this listener; the button's tag holds its option text, and that text is
     * returned as the action.
     */
    final android.view.View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String option = view.getTag().toString();
        setResult(RESULT_OK, (new Intent()).setAction(option));
        finish();
      }
    };
    private final Context context;
    private LayoutInflater inflater;
    private OptionViewHolder holder;

    public OptionAdapter(Context context, final ArrayList<String> results) {
      this.context = context;
      optionList = new ArrayList<>();
      optionList.addAll(results);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return optionList.size();
    }

    @Override
    public Object getItem(int position) {
      return optionList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Positions serve as ids because the options are plain strings.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        holder = new OptionViewHolder();
        convertView = inflater.inflate(R.layout.log_preset_options_button, parent, false);
        holder.button = convertView.findViewById(R.id.button);
        holder.button.setOnClickListener(clickListener);
        convertView.setTag(holder);
      } else {
        holder = (OptionViewHolder) convertView.getTag();
      }
      // The tag is set on each bind because a recycled button may have shown a different option.
      holder.button.setTag(optionList.get(position));
      holder.button.setText(optionList.get(position));
      return convertView;
    }

    public final class OptionViewHolder {
      public Button button;
    }
  }
}
