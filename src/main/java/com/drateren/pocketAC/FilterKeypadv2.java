/*
 * Builds a grid keypad of log filter tags and assembles a comma-separated text from the taps,
 * returned as the action of a RESULT_OK intent when Done is pressed. onCreate reads the enabled
 * ids from the "LogPresetFilters" preferences, loadFilters turns them into FilterItems,
 * generateBackspace pads the list and appends a BACK key, and FilterAdapter renders it. Tapping a
 * tag either appends it directly or, when it has several options, first opens LogPresetOptions and
 * appends the returned choice after a saved prefix. The fields firstWord and prefix carry that
 * state between taps, the options result and activity recreation.
 */
package com.drateren.pocketAC;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FilterKeypadv2 extends AppCompatActivity implements View.OnClickListener {
	
	private static final int GET_CODE = 0;
	
	/**
	 * Keypad items in display order: enabled custom filters, then enabled resource presets, then
	 * padding and BACK.
	 */
	private final ArrayList <FilterItem> filterList = new ArrayList <FilterItem>();
	/**
	 * Ids the user has enabled; both passes in loadFilters test membership in this list.
	 */
	private final ArrayList <Integer> checked = new ArrayList <Integer>();
	private EditText filterField;
	private SharedPreferences settings;
	
	/**
	 * True until the first tag is written, so addFilter knows whether to insert a ", " separator.
	 */
	private Boolean firstWord = true;
	private String prefix = "";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences themePrefs = getSharedPreferences("PocketAC", 0);
		final boolean LightTheme = themePrefs.getBoolean("isLight", false);
		if (LightTheme) setTheme(R.style.FullHeightDialog_Light);
		else setTheme(R.style.FullHeightDialog);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored so that an options result arriving after recreation is still prefixed and
			// separated correctly.
			firstWord = savedInstanceState.getBoolean("firstWord", true);
			prefix = savedInstanceState.getString("prefix", "");
		}
		
		setContentView(R.layout.preset_keypad);
		
		filterField = (EditText) findViewById(R.id.field);
		// With no key listener the field cannot be typed into; only the keypad changes its text.
		filterField.setKeyListener(null);
		final TextView keypadTitle = (TextView) findViewById(R.id.keypad_title);
		keypadTitle.setText(R.string.filters);
		final Button doneButton = (Button) findViewById(R.id.done);
		doneButton.setOnClickListener(this);
		doneButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
		
		settings = getSharedPreferences("LogPresetFilters", 0);
		// The stored value is a comma-separated id list; each token must parse as an int or
		// parseInt throws.
		final String checkedList = settings.getString("checked", "11,12,22,36,44,57,75,83,91,108,126");
		final StringTokenizer strTok = new StringTokenizer(checkedList, ",");
		while (strTok.hasMoreTokens())
			checked.add(Integer.parseInt(strTok.nextToken()));
			
		loadFilters();
		generateBackspace();

		final GridView list = (GridView) findViewById(R.id.gridView);
		list.setAdapter(new FilterAdapter(this, filterList));
	}
	
	private void loadFilters() {
		// Ids 1 to 5 are reserved for custom filters, whose tag and title come from preferences
		// with fallbacks; they get an empty options string, so they never open the options screen.
		for (int i = 1; i < 6; i++) {
			final String customTitle = settings.getString("customFilterTitle" + i, "Custom");
			final String customTag = settings.getString("customFilterTag" + i, "CUSTOM");
			if (checked.contains(i)) {
				final FilterItem theItem = new FilterItem(i, customTag, customTitle, "");
				filterList.add(theItem);
			}
		}

		final String filterArray[] = getResources().getStringArray(R.array.log_preset_filters);
		for (final String element : filterArray) {
			// Each resource entry is id,tag,title,options; the remaining tokens are read only for
			// enabled ids, and an enabled entry with fewer than four fields throws.
			final StringTokenizer st = new StringTokenizer(element, ",");
			final int id = Integer.parseInt(st.nextToken());
			if (checked.contains(id)) {
				final String tag = st.nextToken();
				final String title = st.nextToken();
				final String options = st.nextToken();
				final FilterItem theItem = new FilterItem(id, tag, title, options);
				filterList.add(theItem);
			}
		}
	}
	
	// Use dummy items to fill the blank cells
	private void generateBackspace() {
		final int length = filterList.size();
		// Id 0 marks a dummy; the adapter hides it and the click handler ignores it.
		final FilterItem dummyItem = new FilterItem(0, "invisible", "invisible", "");
		// Pads so the total including BACK is a multiple of three: 6 items get two dummies (9), 7
		// get one (9), 8 get none (9).
		switch (length % 3) {
			case 0:
				filterList.add(dummyItem);
				filterList.add(dummyItem);
				break;
			case 1:
				filterList.add(dummyItem);
				break;
		}
		
		final FilterItem backspace = new FilterItem(-1, "BACK", "BACK", "");
		filterList.add(backspace);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstWord", firstWord);
		outState.putString("prefix", prefix);
	}

	@Override
	public void onClick(final View v) {
		// An empty field or a lone "." closes without setting a result, so the caller gets the
		// default canceled result.
		if (v.getId() == R.id.done)
			if (filterField.getText().toString().length() == 0 || filterField.getText().toString().equals(".")) finish();
			else {
				setResult(Activity.RESULT_OK, new Intent().setAction(filterField.getText().toString()));
				finish();
			}
	}
	
	public class FilterAdapter extends BaseAdapter {
		
		private final Context context;
		private final ArrayList <FilterItem> filterList;
		private LayoutInflater inflater;
		private ButtonHolder holder;
		
		public FilterAdapter(final Context context, final ArrayList <FilterItem> list) {
			this.context = context;
			// Keeps its own copy, so items added to the activity's list after construction do not
			// appear.
			filterList = new ArrayList <FilterItem>();
			filterList.addAll(list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			final FilterItem item = filterList.get(position);
			if (view == null) {
				holder = new ButtonHolder();
				view = inflater.inflate(R.layout.preset_keypad_button, parent, false);
				holder.button = (Button) view.findViewById(R.id.button);
				holder.button.setOnClickListener(clickListener);
				view.setTag(holder);
			} else holder = (ButtonHolder) view.getTag();
			
			// The position tag lets the shared click listener look up the item for whichever
			// recycled button was tapped.
			holder.button.setTag(position);
			holder.button.setText(item.getTag());
			
			// Visibility and tint are both set in each branch because a recycled button may
			// previously have shown a dummy or the BACK key.
			if (item.getId() == 0) holder.button.setVisibility(View.INVISIBLE);
			else holder.button.setVisibility(View.VISIBLE);
			if (item.getId() == -1) holder.button.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.back), PorterDuff.Mode.MULTIPLY);
			else holder.button.getBackground().clearColorFilter();
			
			return view;
		}
		
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final int position = (Integer) v.getTag();
				final FilterItem item = filterList.get(position);
				// Only real filters (id above zero) add text; for items with options the prefix is
				// the tag plus a space, applied when onActivityResult calls addFilter with the
				// chosen option.
				if (item.getId() > 0) if (item.hasOptions) {
					prefix = item.getTag() + " ";
					final Intent optionsIntent = new Intent(FilterKeypadv2.this, LogPresetOptions.class);
					optionsIntent.putExtra("options", item.getOptions());
					optionsIntent.putExtra("columns", 3);
					startActivityForResult(optionsIntent, GET_CODE);
				} else {
					prefix = "";
					addFilter(item.getTag());
				}
				// Removes the last entry by cutting at the final comma, e.g. "A, B, C" becomes "A,
				// B" since the substring stops before that comma. With no comma the field is
				// emptied and firstWord reset, so the next tag gets no separator.
				if (item.getId() == -1 && !firstWord) {
					final String filterString = filterField.getText().toString();
					int commaCount = 0;
					int lastComma = 0;
					for (int i = 1; i < filterString.length(); i++)
						if (filterString.charAt(i) == ',') {
							commaCount++;
							lastComma = i;
						}
					if (commaCount > 0) filterField.setText(filterString.substring(0, lastComma));
					else {
						filterField.setText("");
						firstWord = true;
					}
				}
			}
		};

		public final class ButtonHolder {
			public Button button;
		}

		@Override
		public int getCount() {
			return filterList.size();
		}

		@Override
		public Object getItem(final int position) {
			return filterList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return filterList.get(position).getId();
		}
	}
	
	private void addFilter(final String text) {
		// The first tag replaces the field's text; later ones are appended after ", ", each with
		// the current prefix.
		if (firstWord) {
			filterField.setText(prefix + text);
			firstWord = false;
		} else filterField.append(", " + prefix + text);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case GET_CODE:
				// A canceled or data-less result adds nothing; the chosen option arrives as the
				// intent's action.
				if (resultCode != Activity.RESULT_CANCELED) if (data != null) addFilter(data.getAction());
				break;
		}
	}
	
	public static class FilterItem {
		private int id;
		private String tag;
		private String title;
		private final String options;
		private final boolean hasOptions;
		
		public FilterItem(final int id, final String tag, final String title, final String options) {
			this.id = id;
			this.tag = tag;
			this.title = title;
			this.options = options;
			final StringTokenizer st = new StringTokenizer(options, ";");
			// An item counts as having options only when the options string splits on ';' into two
			// or more parts; a single value or an empty string gives false.
			hasOptions = st.countTokens() > 1;
		}
		
		public void setId(final int id) {
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
		
		public void setTag(final String tag) {
			this.tag = tag;
		}
		
		public String getTag() {
			return tag;
		}
		
		public void setTitle(final String title) {
			this.title = title;
		}
		
		public String getTitle() {
			return title;
		}
		
		public boolean hasOptions() {
			return hasOptions;
		}
		
		public String getOptions() {
			return options;
		}
	}
}
