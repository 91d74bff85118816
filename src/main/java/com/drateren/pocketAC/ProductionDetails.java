/*
 * Shows a read-only summary of one production, plus statistics computed from its days and takes.
 * onCreate picks a dialog theme, binds the text views and reads the "editRow" extra, then calls
 * fillData to copy the production record into the fields and calculateStats to total its days and
 * setups. For each visible day, calculateStats calls retrieveLenses, which adds up the lens values
 * of that day's takes and counts them in the shared setupsWithLenses field. The Done button just
 * closes the activity.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;

import java.util.StringTokenizer;

public class ProductionDetails extends AppCompatActivity implements OnClickListener {

	private TextView productionField;
	private TextView cameraField;
	private TextView aspectField;
	private TextView directorField;
	private TextView dpField;
	private TextView companyField;
	private TextView lensesField;
	private TextView fpsField;
	private TextView operatorField;
	private TextView firstacField;
	private TextView secondacField;
	private TextView loaderField;
	private TextView resolutionField;
	private TextView firmwareField;
	private TextView codecField;
	private TextView notesField;
	private TextView setups_field;
	private TextView avg_lens_field;
	private TextView days_field;
	private TextView avg_setups_field;
	private TextView most_setups_field;
	private TextView loaderLabel;
	private TextView firmwareLabel;
	private TextView resolutionLabel;
	private TextView codecLabel;
	/**
	 * Counts non-empty lens values across every retrieveLenses call; it starts at 0 and is never
	 * reset, so it only holds a correct count for a single calculateStats run per instance.
	 */
	private int setupsWithLenses = 0;
	/**
	 * Row id of the production shown; it stays 1 when the intent has no extras, and Bundle.getLong
	 * yields 0 when extras exist but lack "editRow".
	 */
	private long editRow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sharedPref = getSharedPreferences(
				"PocketAC", Context.MODE_PRIVATE);			
		if (sharedPref.getBoolean("isLight", false))
			setTheme(R.style.FullHeightDialog_Light);
		else
			setTheme(R.style.FullHeightDialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.production_details);

		productionField = (TextView) findViewById(R.id.production_title_field);
		cameraField = (TextView) findViewById(R.id.camera_field);
		aspectField = (TextView) findViewById(R.id.aspect_field);
		directorField = (TextView) findViewById(R.id.director_field);
		dpField = (TextView) findViewById(R.id.dp_field);
		companyField = (TextView) findViewById(R.id.company_field);
		lensesField = (TextView) findViewById(R.id.lens_field);
		fpsField = (TextView) findViewById(R.id.fps_field);
		operatorField = (TextView) findViewById(R.id.operator_field);
		firstacField = (TextView) findViewById(R.id.firstac_field);
		secondacField = (TextView) findViewById(R.id.secondac_field);
		loaderField = (TextView) findViewById(R.id.loader_field);
		firmwareField = (TextView) findViewById(R.id.firmware_field);
		resolutionField = (TextView) findViewById(R.id.resolution_field);
		codecField = (TextView) findViewById(R.id.codec_field);
		notesField = (TextView) findViewById(R.id.notes_field);
		setups_field = (TextView) findViewById (R.id.setups_field);
		avg_lens_field = (TextView) findViewById (R.id.avg_lens_field);
		days_field = (TextView) findViewById (R.id.days_field);
		avg_setups_field = (TextView) findViewById (R.id.avg_setups_field);
		most_setups_field = (TextView) findViewById (R.id.most_setups_field);
		loaderLabel = (TextView) findViewById (R.id.loader_label);
		firmwareLabel = (TextView) findViewById (R.id.firmware_label);
		resolutionLabel = (TextView) findViewById (R.id.resolution_label);
		codecLabel = (TextView) findViewById (R.id.codec_label);
		final Button doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			editRow = extras.getLong("editRow");
		}

		fillData (editRow);
		calculateStats ();

		int color = ContextCompat.getColor(this, R.color.done);
		doneButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

	}


	private void fillData(long row) {

		// The fields below are read by position, so this order is binding: index 8 is "film", 15
		// is "notes" and 16 is "misc1", which fills the codec field.
		String[] PROJECTION = new String[] {
				"title",
				"camera",
				"aspect",
				"director",
				"dp",
				"company",
				"lenses",
				"fps",
				"film",
				"operator",
				"firstac",
				"secondac",
				"loader",
				"firmware",
				"resolution",
				"notes",
				"misc1"
		};

		// Addresses a single row by appending its id, for example row 7 becomes CONTENT_URI_1
		// followed by "/7".
		Uri uri = Uri.withAppendedPath(ProductionContentProvider.CONTENT_URI_1, 
				String.valueOf(row));
		Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, null);

		if (cursor != null) {
			try {
			// Only the first row is used; if there is none, the fields keep their layout text.
			if (cursor.moveToFirst()) {

				productionField.setText(cursor.getString(0));
				cameraField.setText(cursor.getString(1));
				aspectField.setText(cursor.getString(2));
				directorField.setText(cursor.getString(3));
				dpField.setText(cursor.getString(4));
				companyField.setText(cursor.getString(5));
				lensesField.setText(cursor.getString(6));
				fpsField.setText(cursor.getString(7));
				// People columns hold comma-separated names, which parsePeople re-joins with a
				// comma and a space.
				operatorField.setText(parsePeople(cursor.getString(9)));
				firstacField.setText(parsePeople(cursor.getString(10)));
				secondacField.setText(parsePeople(cursor.getString(11)));
				loaderField.setText(parsePeople(cursor.getString(12)));
				firmwareField.setText(cursor.getString(13));
				resolutionField.setText(cursor.getString(14));
				codecField.setText(cursor.getString(16));
				notesField.setText(cursor.getString(15));
				// The "film" column is parsed as an integer: 1 selects the loader label and hides
				// the firmware, resolution and codec rows, and any other number selects the DIT
				// label and shows those rows.
				if (Integer.parseInt(cursor.getString(8)) == 1) {
					loaderLabel.setText(R.string.loader_colon);
					firmwareLabel.setVisibility(View.GONE);
					resolutionLabel.setVisibility(View.GONE);
					firmwareField.setVisibility(View.GONE);
					resolutionField.setVisibility(View.GONE);

					codecField.setVisibility(View.GONE);
					codecLabel.setVisibility(View.GONE);
				} else {
					loaderLabel.setText(R.string.dit_colon);
					firmwareLabel.setVisibility(View.VISIBLE);
					resolutionLabel.setVisibility(View.VISIBLE);
					firmwareField.setVisibility(View.VISIBLE);
					resolutionField.setVisibility(View.VISIBLE);
					codecField.setVisibility(View.VISIBLE);
					codecLabel.setVisibility(View.VISIBLE);
				}
			}
			} finally {
				// Sits in finally, so the cursor is closed even if parsing throws.
				cursor.close();
			}
		}
	}
	/**
	 * Re-joins comma-separated names with ", " between them. StringTokenizer skips empty tokens
	 * but does not trim spaces, so "Ann,,Bob" becomes "Ann, Bob" and an empty string gives "".
	 */
	private String parsePeople(String people) {
		String output = "";
		StringTokenizer tokens = new StringTokenizer (people, ",");
		if (tokens.hasMoreTokens()) {
			output += (tokens.nextToken());
		}
		while (tokens.hasMoreTokens()) {
			output += ", "+(tokens.nextToken());
		}
		return output;		
	}


	private void calculateStats () {
		String[] PROJECTION = new String[] {
				"_id",
				"setups",
				"production_id"
		};
		// editRow is inserted directly into the selection, which keeps only the visible days of
		// this production.
		String where = "visible = 1 AND production_id = "+editRow;
		Cursor cursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_2, PROJECTION, where, null, null);
		if (cursor != null) {
			// move to the first row
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				// The day count is the number of matching rows.
				days_field.setText(""+cursor.getCount());
				// big starts at the first day's setups and is raised to the largest value seen in
				// the loop.
				int big = Integer.parseInt(cursor.getString(1));
				int setups = 0;
				float lenses = 0;
				do {
					setups += cursor.getInt(1);
					// Each day's lens sum is added here; setupsWithLenses grows as a side effect
					// of the same call.
					lenses += retrieveLenses(cursor.getLong(0));
					if (big < cursor.getInt(1)) {
						big = cursor.getInt(1);
					}
				} while (cursor.moveToNext());
				most_setups_field.setText(""+big);
				setups_field.setText(""+setups);
				// The guard avoids dividing by zero when no take has a lens. For example, lens
				// values summing to 150 over 3 takes give "50.0"; if there are none, the field
				// keeps its layout text.
				if (setupsWithLenses > 0){
					avg_lens_field.setText(""+lenses/setupsWithLenses);
				}
				// Float division, so 25 setups over 2 days gives "12.5". The count is at least 1
				// here because moveToFirst succeeded.
				avg_setups_field.setText(""+(float)setups/(float)cursor.getCount());
			}
			cursor.close();
		}		
	}

	/**
	 * Returns the sum of the lens column for one day's rows where take and visible are both 1, and
	 * adds one to setupsWithLenses for each non-empty value. For example, values "50", "" and "35"
	 * return 85 and add 2.
	 */
	private float retrieveLenses(long productionDayId) {
		String[] PROJECTION = new String[] {
				"lens"
		};
		String where = "take = 1 AND visible = 1 AND production_day_id = "+productionDayId;
		Cursor cursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3, PROJECTION, where, null, null);
		float lenses = 0;
		if (cursor != null) {
			// move to the first row
			if (cursor.moveToFirst()) {
				do {
					if(cursor.getString(0).length()>0){
						// Each lens string is parsed as a float, so "35" adds 35.0.
						lenses += Float.valueOf(cursor.getString(0));
						setupsWithLenses++;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return lenses;
	}

	@Override
	public void onClick(View view) {
		// Done is the only view wired to this listener, so any click closes the screen.
		finish();
	}

}
