/*
 * Lists either the gel modes or the temperature entries held in static MiredFragment fields,
 * choosing which by MiredFragment.miredKeypadType. A tap writes the chosen position back into the
 * matching static field and finishes with RESULT_OK. The result intent carries no data, so the
 * caller has to read that field itself.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Mired_List extends AppCompatActivity implements
  AdapterView.OnItemClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (getSharedPreferences("PocketAC", MODE_PRIVATE).getBoolean("isLight", false))
      setTheme(R.style.Theme_ApertureList_Light);
    else
      setTheme(R.style.Theme_ApertureList_Dark);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.listview);
    ListView formatList = this.findViewById(R.id.listview);
    formatList.setAdapter(new FormatAdapter(this));
    formatList.setOnItemClickListener(this);
    // Type 4 means the list shows gel modes and the selection comes from filterMode; every other
    // type shows tempList and uses filterPos.
    if (MiredFragment.miredKeypadType == 4)
      formatList.setSelection(MiredFragment.filterMode);
    else
      formatList.setSelection(MiredFragment.filterPos);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    // The list and the field written here follow the same type check as in onCreate and the
    // adapter, so a position always indexes the list it was picked from.
    if (MiredFragment.miredKeypadType == 4) {
      MiredFragment.filterMode = position;
    } else {
      MiredFragment.filterPos = position;
    }
    setResult(RESULT_OK, (new Intent()));
    finish();
  }

  private static class FormatAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    public FormatAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // In gel mode, the whole gel_mode_array is shown.
      if (MiredFragment.miredKeypadType == 4)
        return MiredFragment.gel_mode_array.length;
      // tempList is treated as filled up to its first null: with 10 slots and a null at index 3,
      // only 3 rows appear.
      for (int i = 0; i < MiredFragment.tempList.length; i++) {
        if (MiredFragment.tempList[i] == null)
          return i;
      }
      return MiredFragment.tempList.length;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      FormatViewHolder holder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.film_format_list_row, parent, false);
        holder = new FormatViewHolder();
        holder.format = convertView
          .findViewById(R.id.film_format);
        convertView.setTag(holder);
      } else {
        holder = (FormatViewHolder) convertView.getTag();
      }
      // Uses the same type check as getCount, so the position stays within the array being
      // counted.
      if (MiredFragment.miredKeypadType == 4)
        holder.format.setText(MiredFragment.gel_mode_array[position]);
      else
        holder.format.setText(MiredFragment.tempList[position]);
      return convertView;
    }

    static class FormatViewHolder {
      TextView format;
    }
  }
}
