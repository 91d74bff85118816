package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

/**
 * Grid of note keys that builds a comma-separated note line and returns it as the result Intent's
 * action. Some keys append a fixed tag. Others open a child keypad and append its result wrapped
 * in the key's prefix and suffix.
 */
public class NoteKeypadv2 extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	/**
	 * One request code serves every child keypad. checkPositive, not the code, marks a result
	 * coming from Negative_Keypad.
	 */
	private final static int GET_CODE = 0;

	private SharedPreferences settings;

	private final ArrayList<NoteEntry> noteList = new ArrayList<NoteEntry>();
	private final ArrayList<Integer> checked = new ArrayList<Integer>();

	private EditText noteField;
	/**
	 * firstWord is true while the field holds no note. It decides whether addNote writes a ", "
	 * separator.
	 */
	private Boolean firstWord = true;
	private boolean checkPositive = false;

	private String prefix = "", suffix = "";

	private boolean feet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences themeSettings = getSharedPreferences("PocketAC", 0);
		boolean isLight = themeSettings.getBoolean("isLight", false);
		if (isLight)
			setTheme(R.style.FullHeightDialog_Light);
		else
			setTheme(R.style.FullHeightDialog);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			firstWord = savedInstanceState.getBoolean("firstWord", true);
			checkPositive = savedInstanceState.getBoolean("checkPositive", false);
			prefix = savedInstanceState.getString("prefix", "");
			suffix = savedInstanceState.getString("suffix", "");
		}

		SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(this);
		// "1" selects feet and "2" metric. Any other value leaves feet at its default of true.
		String units = settings0.getString("units", "1").replace(',', '.');

		if (units.equals("1")) {
			feet = true;
		} else if (units.equals("2")) {
			feet = false;
		}
		
		setContentView(R.layout.preset_keypad);

		noteField = (EditText) findViewById(R.id.field);
		// Prevents typing into the EditText with the soft keyboard
		noteField.setKeyListener(null);

		TextView keypadTitle = (TextView) findViewById(R.id.keypad_title);
		keypadTitle.setText("Notes");
		
		Button doneButton = (Button)findViewById(R.id.done);
		doneButton.setOnClickListener(this);
		doneButton.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
		
		settings = getSharedPreferences("LogPresetNotes", 0);

		// Finds the corresponding button indexes from the preferences and adds
		// it.
		String check = settings.getString("checked",
				"11,12,13,16,17,18,19,20,21,24,25,26,28,29");
		// Each token must be an integer, or parseInt throws NumberFormatException and the activity
		// fails to start. StringTokenizer skips empty tokens, so ",," or a trailing comma is
		// harmless.
		StringTokenizer checkTokens = new StringTokenizer(check, ",");
		while (checkTokens.hasMoreTokens()) {
			checked.add(Integer.parseInt(checkTokens.nextToken()));
		}

		// Notes must be loaded before generateBackspace, which pads the list based on its size.
		loadNotes();
		generateBackspace();

		GridView gridview = (GridView) findViewById(R.id.gridView);
		gridview.setAdapter(new NoteButtonAdapter(this, noteList));
	}

	// Loads values from the settings and from the XML into an array
	private void loadNotes() {

		// Loops through all the custom notes. If they are checked, add it to
		// the array of notes to be loaded.
		for (int i = 1; i < 6; i++) {
			// Custom notes have ids 1 to 5 and are added before the presets, so they appear first
			// in the grid.
			String customNoteTitle = settings.getString("customNoteTitle" + i,
					"Custom");
			String customNoteTag = settings.getString("customNoteTag" + i,
					"CUSTOM");
			if (checked.contains(i)) {
				NoteEntry custom = new NoteEntry(i, customNoteTag,
						customNoteTitle, 0, "");
				noteList.add(custom);
			}
		}

		String[] log_preset_notes = getResources().getStringArray(
				R.array.log_preset_notes);

		// Checks each index of array for a match in the checked list and add to
		// button array if needed
		for (String note : log_preset_notes) {

			// Each entry has the form "index,tag,title,columns,options". StringTokenizer merges
			// consecutive commas, so an empty field would shift the fields after it. A checked
			// entry with fewer than five fields throws NoSuchElementException; unchecked entries
			// need only the index.
			StringTokenizer tokens = new StringTokenizer(note, ",");

			// Stores each comma separated value into a variable
			int index = Integer.parseInt(tokens.nextToken());

			// If the value stored in the checked list matches the one on the
			// resources checked array, add it to the layout
			if (checked.contains(index)) {
				String noteTag = tokens.nextToken();
				String noteTitle = tokens.nextToken();
				int columns = Integer.parseInt(tokens.nextToken());
				String options = tokens.nextToken();

				NoteEntry noteObject = new NoteEntry(index, noteTag, noteTitle,
						columns, options);
				noteList.add(noteObject);
			}
		}
	}

	/**
	 * Pads with invisible keys so the back key always lands in the last slot of a three-wide row.
	 * 6 notes get two blanks, 7 get one and 8 get none; in each case the back key ends up at index
	 * 8.
	 */
	private void generateBackspace() {
		// Gets the number of loaded keys and generates a button for the back
		// button along with a couple of invisible buttons.
		int remainder = noteList.size() % 3;
		// Id 0 marks padding and -1 the back key, so real notes need positive ids. The click
		// handler opens nothing for non-positive ids.
		NoteEntry blank = new NoteEntry(0, "invisible", "invisible", 0, "");
		switch (remainder) {
		case 0:
			noteList.add(blank);
			noteList.add(blank);
			break;
		case 1:
			noteList.add(blank);
			break;
		}

		// Adds the back button to the end of the list
		NoteEntry back = new NoteEntry(-1, "BACK", "BACK", 0, "");
		noteList.add(back);

	}

	// Static class to store the necessary data for each button to know what it must do
	public static class NoteEntry {
		private int id;
		private String tag; // The tag that will be entered or the button name, respectively.
		private String title; // Used to display the tooltips and the message on the keypad.
		/**
		 * A columns value of 1 is neither an options keypad nor a switch case, so such a key adds
		 * nothing when pressed.
		 */
		private final int columns; // 0 adds the tag, -1 opens the feet or metric focus keypad, -2 the focus keypad, -3 the negative keypad, greater than 1 the options keypad with that many columns.
		private final String options; // The options passed to the options keypad.
		private final boolean hasOptions; // Whether or not keypad needs an optionsKeypad

		// Each NoteEntry must have an ID, tag, title, logic to get the keypad, and options.
		public NoteEntry(int id, String tag, String title, int columns, String options) {
			this.id = id;
			this.tag = tag;
			this.title = title;
			this.options = options;
			this.columns = columns;
			this.hasOptions = (columns > 1);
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

		public int getColumns() {
			return columns;
		}

		public boolean hasOptions() {
			return hasOptions;
		}

		public String getOptions() {
			return options;
		}
	}

	public class NoteButtonAdapter extends BaseAdapter {
		private final ArrayList<NoteEntry> noteList;
		private final Context context;

		// Handler to hold references to the views inside each cell view instead
		// of finding the reference everytime.
		private ViewHolder holder;

		public NoteButtonAdapter(Context context, ArrayList<NoteEntry> noteList) {
			this.context = context;
			// The adapter keeps its own copy, so entries added to the activity's list after
			// construction are not shown.
			this.noteList = new ArrayList<NoteEntry>();
			this.noteList.addAll(noteList);
			inflater = LayoutInflater.from(context);
		}

		// Inflater for the button cells of the adapter
		private LayoutInflater inflater;

		// Sets the value of the convertView and collects the references from
		// the handler.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NoteEntry note = noteList.get(position);

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.preset_keypad_button,
						parent, false);
				holder.button = (Button) convertView.findViewById(R.id.button);
				holder.button.setOnClickListener(clickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Stores the position of the note in the button's tag.
			holder.button.setTag(position);

			// Sets the button text and hides the button if the ID is 0
			// (invisible key).
			holder.button.setText(note.getTag());
			if (note.getId() == 0) {
				holder.button.setVisibility(View.INVISIBLE);
			} else {
				holder.button.setVisibility(View.VISIBLE);
			}

			// Sets the custom color for the back button.
			if (note.getId() == -1) {
				holder.button.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.back), PorterDuff.Mode.MULTIPLY);
			} else {
				holder.button.getBackground().clearColorFilter();
			}

			return convertView;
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
			// Ids are not unique: every padding key reports 0.
			return noteList.get(position).getId();
		}

		// Handler class to contain the Button Widget for easier reference to
		// the widget relative the the corresponding convertView/Layout
		public final class ViewHolder {
			public Button button;
		}

		/**
		 * Each button's tag holds its list position, which indexes this adapter's copy of the
		 * list.
		 */
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prefix and suffix are stored in fields before a child keypad starts, because its
				// result arrives later in onActivityResult and reaches addNote through them.
				// checkPositive is reset on every press, so only a Negative_Keypad opened by this
				// press adds a "+".
				checkPositive = false;
				int id = (Integer) v.getTag();
				NoteEntry clickedNote = noteList.get(id);
				prefix = getPrefix(clickedNote);
				suffix = getSuffix(clickedNote);
				if (clickedNote.getId() > 0) {
					if (clickedNote.hasOptions) {
						Intent intent = new Intent(NoteKeypadv2.this, LogPresetOptions.class);
						intent.putExtra("options", clickedNote.getOptions());
						intent.putExtra("columns", clickedNote.getColumns());
						startActivityForResult(intent, GET_CODE);
					} else {
						switch (clickedNote.getColumns()) {
						case -3:
							Intent exposureIntent = new Intent(NoteKeypadv2.this, Negative_Keypad.class);
							exposureIntent.putExtra("keypad_title", clickedNote.getTag());
							exposureIntent.putExtra("keypad_position", "right");
							startActivityForResult(exposureIntent, GET_CODE);
							// Setting the flag after startActivityForResult is fine, since the
							// result is delivered only after this handler returns.
							checkPositive = true;
							break;

						case -2:
							Intent focusIntent = new Intent(NoteKeypadv2.this, FocusKeypad.class);
							focusIntent.putExtra("keypad_title", clickedNote.getTag());
							startActivityForResult(focusIntent, GET_CODE);
							break;
						case -1:
							if (feet) {
								Intent focusFeetIntent = new Intent(NoteKeypadv2.this, FocusFeetKeypad.class);
								focusFeetIntent.putExtra("keypad_title", clickedNote.getTag());
								startActivityForResult(focusFeetIntent, GET_CODE);
							} else {
								Intent focusMeterIntent = new Intent(NoteKeypadv2.this, FocusKeypad.class);
								focusMeterIntent.putExtra("keypad_title", clickedNote.getTag());
								startActivityForResult(focusMeterIntent, GET_CODE);
							}
							break;
						case 0:
							addNote(clickedNote.getTag());
							break;
						}
					}
				}
				// Back removes the last entry by keeping the text up to the final comma; "Pan=10°,
				// Tint=5" becomes "Pan=10°". The search starts at index 1, so a comma in the first
				// character is ignored. With no comma the field is emptied and firstWord restored,
				// so the next note gets no leading separator.
				if (clickedNote.getId() == -1 && !firstWord) {
					String copy = noteField.getText().toString();
					int commaCount = 0;
					int lastCommaIndex = 0;
					for (int i = 1; i < copy.length(); i++) {
						if (copy.charAt(i) == ',') {
							commaCount++;
							lastCommaIndex = i;
						}
					}
					if (commaCount > 0) {
						noteField.setText(copy.substring(0, lastCommaIndex));

					} else {
						noteField.setText("");
						firstWord = true;
					}
				}
			}

		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstWord", firstWord);
		outState.putBoolean("checkPositive", checkPositive);
		outState.putString("prefix", prefix);
		outState.putString("suffix", suffix);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done) {
			int value = noteField.getText().toString().length();
			String checkDecimal = noteField.getText().toString();
			// Empty text or "." finishes with RESULT_CANCELED. Otherwise the note line goes back
			// in the Intent's action.
			if (value == 0 || checkDecimal.equals(".")) {
                finish();
			} else {
				Intent returnIntent = new Intent().setAction(noteField
						.getText().toString());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	// Sets the prefix for each NoteEntry ID.
	private String getPrefix(NoteEntry note) {
		// Keyed by NoteEntry id; unlisted ids get no prefix. Ids 29 and 30 both map to "Tint=".
		switch (note.getId()) {
		case 12:
			return "Mark@";
		case 17:
			return "Pan=";
		case 19:
			return "Roll=";
		case 23:
			return "1/";
		case 28:
			return "Tilt=";
		case 29:
			return "Tint=";
		case 30:
			return "Tint=";
		default:
			return "";
		}
	}

	// Sets the suffix for each NoteEntry ID.
	private String getSuffix(NoteEntry note) {
		switch (note.getId()) {
		case 13: 
		    return "fps";
		case 14:
		    return "fps";
		case 17:
			return "°";
		case 19:
			return "°";
		case 22:
			return "°";
		case 27:
			return "K";
		case 28:
			return "°";
		default:
			return "";
		}
	}

	private void addNote(String note) {
		if (firstWord) {
			noteField.setText(prefix + note + suffix);
			firstWord = false;
		} else {
			// Entries are joined with ", ", which the back key relies on when it cuts at the last
			// comma.
			noteField.append(", " + prefix + note + suffix);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is accepted, as long as it carries an Intent.
		if (requestCode == GET_CODE && resultCode != RESULT_CANCELED
				&& data != null) {
			if (checkPositive) {
				// Negative_Keypad only returns strings containing a digit, so parseDouble
				// succeeds. Positive values get an explicit "+", so "2.5" becomes "+2.5", while
				// "-1" and "0" are added unchanged.
				double dataContent = Double.parseDouble(data.getAction());
				if (dataContent > 0) {
					addNote("+" + data.getAction());
				} else {
					addNote(data.getAction());
				}
				checkPositive = false;
			} else {
				addNote(data.getAction());
			}
		}
	}
}
