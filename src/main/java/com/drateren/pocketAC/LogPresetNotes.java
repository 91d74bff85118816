/*
 * Lets the user choose which log note presets are active and rename five custom ones, stored in
 * the LogPresetNotes preferences. onCreate turns the saved comma-separated ids into checked,
 * loadNotes builds five custom rows and then rows from the log_preset_notes string array, and
 * NoteAdapter shows them as checkboxes on the shared filter list layout. Tapping toggles a row; a
 * long press on a low-id row starts CustomPreset for a result, which onActivityResult applies to
 * the row recorded in customPosition. onDestroy writes the checked ids and the custom slots back.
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

public class LogPresetNotes extends AppCompatActivity implements View.OnClickListener {

  /**
   * Display order is fixed: positions 0 to 4 are the custom slots 1 to 5, and onDestroy reads them
   * by position.
   */
  private final ArrayList<NoteItem> noteList = new ArrayList<>();
  /**
   * Ids of checked rows, matched to each NoteItem's flag; this is what gets persisted and what the
   * 17-item limit is counted on.
   */
  private final ArrayList<Integer> checked = new ArrayList<>();
  private NoteAdapter listAdapter;
  private SharedPreferences settings;
  /**
   * Position of the row open in CustomPreset, or -1 when none is open; it goes into the instance
   * state so it survives recreation while the dialog is showing.
   */
  private int customPosition = -1;

  private static final int GET_CODE = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the layout inflates with the chosen theme.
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
    settings = getSharedPreferences("LogPresetNotes", MODE_PRIVATE);
    // Used only when the key was never written; a saved string with no ids gives no tokens and
    // therefore an empty selection.
    String savedChecked = settings.getString("checked", "11,12,13,16,17,18,19,20,21,24,25,26,28,29");
    StringTokenizer strTok = new StringTokenizer(savedChecked, ",");
    while (strTok.hasMoreTokens()) {
      checked.add(Integer.parseInt(strTok.nextToken()));
    }
    loadNotes();
    ListView listView = findViewById(R.id.filter_list);
    listAdapter = new NoteAdapter(this, noteList);
    listView.setAdapter(listAdapter);
  }

  private void loadNotes() {
    // The custom slots take ids 1 to 5, with Custom and CUSTOM as the title and tag until the user
    // edits them.
    for (int i = 1; i < 6; i++) {
      boolean isChecked = checked.contains(i);
      String customName = settings.getString("customNoteTitle" + i, "Custom");
      String customTag = settings.getString("customNoteTag" + i, "CUSTOM");
      NoteItem item = new NoteItem(i, customTag, customName, isChecked);
      noteList.add(item);
    }
    String[] notes = getResources().getStringArray(R.array.log_preset_notes);
    for (String note : notes) {
      StringTokenizer strTok = new StringTokenizer(note, ",");
      // Entries are split on commas into id, tag and title in that order; a missing token throws,
      // and any comma inside a title truncates it.
      int id = Integer.parseInt(strTok.nextToken());
      boolean isChecked = checked.contains(id);
      String tag = strTok.nextToken();
      String title = strTok.nextToken();
      NoteItem item = new NoteItem(id, tag, title, isChecked);
      noteList.add(item);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.save_button:
      finish();
      break;
    case R.id.clear_button:
      // The list and the flags are reset together; the adapter shares these NoteItem objects, so a
      // redraw shows the change.
      checked.clear();
      for (NoteItem item : noteList) {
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
    // Nothing changes on cancel. Otherwise the edited title arrives as the intent's action and the
    // tag as the tag extra.
    if (requestCode == GET_CODE && resultCode != RESULT_CANCELED && intent != null) {
      NoteItem item = noteList.get(customPosition);
      item.setTitle(intent.getAction());
      item.setTag(intent.getStringExtra("tag"));
      customPosition = -1;
      listAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    StringBuilder checkedString = new StringBuilder();
    // For instance, [11, 13] is stored as "11,13,"; the empty token after the last comma is
    // skipped by StringTokenizer when onCreate reads it back.
    for (int i : checked) {
      checkedString.append(i);
      checkedString.append(",");
    }
    settings.edit().putString("checked", checkedString.toString()).apply();
    // Positions 0 to 4 are the custom notes because loadNotes adds them first.
    for (int i = 1; i < 6; i++) {
      NoteItem item = noteList.get(i - 1);
      settings.edit().putString("customNoteTag" + i, item.getTag()).apply();
      settings.edit().putString("customNoteTitle" + i, item.getTitle()).apply();
    }
  }

  public class NoteItem {

    private int id;
    private String tag;
    private String title;
    private boolean checked;

    public NoteItem(int id, String tag, String title, boolean checked) {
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

  public class NoteAdapter extends BaseAdapter {

    /**
     * The adapter's own list, filled with the same NoteItem objects as the activity's, so changes
     * to an item's flag are visible through both.
     */
    private final ArrayList<NoteItem> noteList;
    final View.OnClickListener checkListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int position = (Integer) view.getTag();
        NoteItem item = noteList.get(position);
        // Up to 17 ids may be checked: at 16, a tap adds one more; at 17, checked rows can still
        // be cleared, but an unchecked row stays unchecked and a toast appears.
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
            Toast.makeText(LogPresetNotes.this, "Reached max amount of presets", Toast.LENGTH_SHORT).show();
          }
        }
        notifyDataSetChanged();
      }
    };
    final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        int position = (Integer) view.getTag();
        NoteItem item = noteList.get(position);
        // Ids below 11, which include the custom slots 1 to 5, open CustomPreset; the listener
        // returns true for every row, so the long press is always consumed.
        if (item.getId() < 11) {
          Intent dialogIntent = new Intent(LogPresetNotes.this, CustomPreset.class);
          dialogIntent.putExtra("title", "Note");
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
    private NoteViewHolder holder;

    public NoteAdapter(Context context, ArrayList<NoteItem> results) {
      this.context = context;
      noteList = new ArrayList<>();
      noteList.addAll(results);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return noteList.size();
    }

    @Override
    public Object getItem(int position) {
      return noteList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return noteList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      NoteItem item = noteList.get(position);
      if (convertView == null) {
        holder = new NoteViewHolder();
        convertView = inflater.inflate(R.layout.filter_list_row, parent, false);
        holder.checkBox = convertView.findViewById(R.id.checkBox);
        holder.checkBox.setOnClickListener(checkListener);
        holder.checkBox.setOnLongClickListener(longClickListener);
        convertView.setTag(holder);
      } else {
        holder = (NoteViewHolder) convertView.getTag();
      }
      // Rows are recycled, so the position is written again on each bind for the listeners to look
      // up their item.
      holder.checkBox.setTag(position);
      holder.checkBox.setText(item.getTitle());
      if (item.getId() < 11)
        holder.checkBox.setText(item.getTitle() + " (Long-Press to change)");
      // Applied on every bind so a reused checkbox drops the state of the row it showed before.
      holder.checkBox.setChecked(item.isChecked());
      return convertView;
    }

    public final class NoteViewHolder {
      public CheckBox checkBox;
    }
  }
}
