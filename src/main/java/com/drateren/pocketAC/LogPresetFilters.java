/*
 * Lets the user choose which log filter presets are active and rename five custom ones, and keeps
 * the choice in the LogPresetFilters preferences. onCreate reads the saved comma-separated id list
 * into checked, then loadFilters builds five custom rows followed by rows from the
 * log_preset_filters string array, and FilterAdapter shows them as checkboxes. A tap updates both
 * the row's flag and checked. A long press on a low-id row opens CustomPreset for a result, and
 * onActivityResult writes the returned title and tag into the remembered row. onDestroy saves the
 * checked ids and the five custom slots.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogPresetFilters extends AppCompatActivity implements View.OnClickListener {

  /**
   * Rows in display order; positions 0 to 4 are always the custom slots with ids 1 to 5, which
   * onDestroy relies on when it saves them.
   */
  private final ArrayList<FilterItem> filterList = new ArrayList<>();
  /**
   * Ids of the checked rows, kept in step with each item's checked flag; this list, not the flags,
   * is what gets saved and what the selection limit counts.
   */
  private final ArrayList<Integer> checked = new ArrayList<>();
  private FilterAdapter listAdapter;
  private SharedPreferences settings;
  /**
   * List position of the row being edited in CustomPreset, or -1 when no edit is pending; it is
   * saved across recreation so the result still lands on the right row.
   */
  private int customPosition = -1;

  private static final int GET_CODE = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate so that the views are inflated with it.
    if (getSharedPreferences("PocketAC", MODE_PRIVATE).getBoolean("isLight", false))
      setTheme(R.style.Theme_ApertureList_Light);
    else
      setTheme(R.style.Theme_ApertureList_Dark);
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
      customPosition = savedInstanceState.getInt("customPosition", -1);
    setContentView(R.layout.filter_list);
    Button saveButton = findViewById(R.id.save_button);
    Button clearButton = findViewById(R.id.clear_button);
    clearButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    saveButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done),
      PorterDuff.Mode.MULTIPLY);
    settings = getSharedPreferences("LogPresetFilters", MODE_PRIVATE);
    // The default list applies only when nothing was ever saved; a saved string with no ids yields
    // no tokens, so no rows start checked.
    String savedChecked = settings.getString("checked", "11,12,22,36,44,57,75,83,91,108,126");
    StringTokenizer strTok = new StringTokenizer(savedChecked, ",");
    while (strTok.hasMoreTokens()) {
      checked.add(Integer.parseInt(strTok.nextToken()));
    }
    loadFilters();
    ListView listView = findViewById(R.id.filter_list);
    listAdapter = new FilterAdapter(this, filterList);
    listView.setAdapter(listAdapter);
  }

  private void loadFilters() {
    // Custom slots get ids 1 to 5 and fall back to the title Custom and the tag CUSTOM until they
    // are edited.
    for (int i = 1; i < 6; i++) {
      boolean isChecked = checked.contains(i);
      String customName = settings.getString("customFilterTitle" + i, "Custom");
      String customTag = settings.getString("customFilterTag" + i, "CUSTOM");
      FilterItem item = new FilterItem(i, customTag, customName, isChecked);
      filterList.add(item);
    }
    String[] filters = getResources().getStringArray(R.array.log_preset_filters);
    for (String filter : filters) {
      StringTokenizer strTok = new StringTokenizer(filter, ",");
      // Each array entry is read as id, tag and title separated by commas; an entry with fewer
      // than three tokens throws, and a title containing a comma is cut off at it.
      int id = Integer.parseInt(strTok.nextToken());
      boolean isChecked = checked.contains(id);
      String tag = strTok.nextToken();
      String title = strTok.nextToken();
      FilterItem item = new FilterItem(id, tag, title, isChecked);
      filterList.add(item);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The list [11, 12, 36] becomes "11,12,36,"; the trailing comma does no harm because
    // StringTokenizer skips empty tokens when onCreate reads it back.
    StringBuilder checkedString = new StringBuilder();
    for (int i : checked) {
      checkedString.append(i);
      checkedString.append(",");
    }
    settings.edit().putString("checked", checkedString.toString()).apply();
    // Positions 0 to 4 hold the custom slots 1 to 5 because loadFilters adds them first.
    for (int i = 1; i < 6; i++) {
      FilterItem item = filterList.get(i - 1);
      settings.edit().putString("customFilterTag" + i, item.getTag()).apply();
      settings.edit().putString("customFilterTitle" + i, item.getTitle()).apply();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.save_button:
      finish();
      break;
    case R.id.clear_button:
      // Both checked and every item's flag are cleared so they stay matched; the adapter holds the
      // same item objects, so a redraw is all it needs.
      checked.clear();
      for (FilterItem item : filterList) {
        item.setChecked(false);
      }
      listAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("customPosition", customPosition);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // A cancelled dialog leaves the row unchanged. The new title comes back as the intent's action
    // and the new tag as its tag extra.
    if (requestCode == GET_CODE && resultCode != RESULT_CANCELED && intent != null) {
      FilterItem item = filterList.get(customPosition);
      item.setTitle(intent.getAction());
      item.setTag(intent.getStringExtra("tag"));
      customPosition = -1;
      listAdapter.notifyDataSetChanged();
    }
  }

  public class FilterItem {

    private int id;
    private String tag;
    private String title;
    private boolean checked;

    public FilterItem(int id, String tag, String title, boolean checked) {
      this.id = id;
      this.tag = tag;
      this.title = title;
      this.checked = checked;
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    public void setTag(String tag) {
      this.tag = tag;
    }

    public String getTag() {
      return tag;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }

    public boolean isChecked() {
      return checked;
    }
  }

  public class FilterAdapter extends BaseAdapter {

    /**
     * A separate list from the activity's, but it holds the same FilterItem objects, so a flag
     * changed through either list shows in both.
     */
    private final ArrayList<FilterItem> filterList;
    final View.OnClickListener checkListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int position = (Integer) view.getTag();
        FilterItem item = filterList.get(position);
        // At most 17 ids can be checked: with 16 checked, a tap adds the 17th; with 17 checked,
        // unchecking still works, but tapping an unchecked row only shows a toast.
        if (checked.size() < 17) {
          if (item.isChecked()) {
            item.setChecked(false);
            checked.remove((Integer) item.getId());
          } else {
            item.setChecked(true);
            checked.add(item.getId());
          }
        } else {
          if (item.isChecked()) {
            item.setChecked(false);
            checked.remove((Integer) item.getId());
          } else {
            item.setChecked(false);
            Toast.makeText(LogPresetFilters.this, "Reached max amount of filters",
              Toast.LENGTH_SHORT).show();
          }
        }
        notifyDataSetChanged();
      }
    };
    final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        int position = (Integer) view.getTag();
        FilterItem item = filterList.get(position);
        // Only rows with ids below 11, which include the custom slots 1 to 5, open the editor;
        // returning true consumes the long press on every row, so no plain click follows it.
        if (item.getId() < 11) {
          Intent dialogIntent = new Intent(LogPresetFilters.this, CustomPreset.class);
          dialogIntent.putExtra("title", "Filter");
          dialogIntent.putExtra("name", item.getTitle());
          dialogIntent.putExtra("tag", item.getTag());
          startActivityForResult(dialogIntent, GET_CODE);
          customPosition = position;
        }
        return true;
      }
    };
    private final Context context;
    private LayoutInflater inflater;
    private FilterViewHolder holder;

    public FilterAdapter(Context context, ArrayList<FilterItem> results) {
      this.context = context;
      filterList = new ArrayList<>();
      filterList.addAll(results);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return filterList.size();
    }

    @Override
    public Object getItem(int position) {
      return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return filterList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FilterItem item = filterList.get(position);
      if (convertView == null) {
        holder = new FilterViewHolder();
        convertView = inflater.inflate(R.layout.filter_list_row, parent, false);
        holder.checkBox = convertView.findViewById(R.id.checkBox);
        holder.checkBox.setOnClickListener(checkListener);
        holder.checkBox.setOnLongClickListener(longClickListener);
        // The row carries its holder, so a recycled view skips findViewById and listener setup.
        convertView.setTag(holder);
      } else {
        holder = (FilterViewHolder) convertView.getTag();
      }
      // The position is stored again on each bind because recycled rows move; both listeners read
      // it to find their item.
      holder.checkBox.setTag(position);
      holder.checkBox.setText(item.getTitle());
      if (item.getId() < 11)
        holder.checkBox.setText(item.getTitle() + " (Long-Press to change)");
      // The checked state is set from the item on every bind so that a recycled checkbox does not
      // keep another row's state.
      holder.checkBox.setChecked(item.isChecked());
      return convertView;
    }

    public final class FilterViewHolder {

      public CheckBox checkBox;
    }
  }
}
