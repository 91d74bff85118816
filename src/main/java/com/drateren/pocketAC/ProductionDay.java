/*
 * Mirrors one production day between the Firebase tree and the local day table behind
 * ProductionContentProvider.CONTENT_URI_2. Firebase fills the fields from a day node.
 * checkIfDayExistsInSQLite finds the local row by local production id and Firebase day id and
 * compares the modified times. It then copies the newer side over the older, or inserts a new
 * local row when none exists.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A production day node, days/<firebase production id>/<day id>, as LogNewProductionDay and
 * ProductionListFragment write it. Its two sync methods do for days what Shot's do for shots.
 */
@IgnoreExtraProperties
public class ProductionDay {

	private String firebase_production_id;
	private long created;
	private String createdUid;
	private String createdUsername;
	private long modified;
	private String modifiedUid;
	private String modifiedUsername;
	private int visible;
	private String month;
	private String day;
	private String year;
	private String daynumber;
	private int setups;
	private String location;
	private String misc4;
	private String misc5;

	/**
	 * Empty constructor for Firebase's class mapping.
	 */
	public ProductionDay() {

	}

	/**
	 * Returns true when the production's local row for this day was left alone or pushed to
	 * Firebase. Returns false when the local row was just written from this day, either as an
	 * update or as a new insert.
	 */
	public boolean checkIfDayExistsInSQLite(Context mContext, String key, long production_id) {

		// Values are read back by position below, so this order fixes the indexes: 0–7 are the
		// editable fields, 8 is modified, 9 is visible and 10 is the Firebase production id.
		String[] columns = new String[]{
				"month",
				"day",
				"year",
				"daynumber",
				"setups",
				"location",
				"misc4",
				"misc5",
				"modified",
				"visible",
				"firebase_production_id"
		};
		String selection = "production_id = ? AND firebase_day_id = ?";

		// When more than one row matches, "_id ASC" makes the oldest one the row that is compared.
		Cursor cursor = mContext.getContentResolver().query(
				ProductionContentProvider.CONTENT_URI_2,
				columns,
				selection,
				new String[]{String.valueOf(production_id), key},
				"_id ASC"
		);

		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			// Index 8 is "modified" in the columns array.
			long local_modified = cursor.getLong(8);

			// The newer copy wins: Firebase is written to SQLite, or SQLite to Firebase.
			if (local_modified < modified) {
				// The cursor is closed before the update, since from here only this object's
				// values are written.
				cursor.close();
				// The update matches on the day id alone, so every local row with this key is
				// overwritten, whatever its production.
				updateDayFromFirebase(mContext, key);
				return false;
			}
			else if (local_modified > modified) {
				// Equal times match neither branch, so nothing is written and true is returned. In
				// this branch the local row is pushed, and modified is set to the server's clock
				// at write time rather than to the local value.
				Map<String, Object> identification = new HashMap<>();
				identification.put("modified", ServerValue.TIMESTAMP);
				identification.put("visible", cursor.getInt(9));
				identification.put("month", cursor.getString(0));
				identification.put("day", cursor.getString(1));
				identification.put("year", cursor.getString(2));
				identification.put("daynumber", cursor.getString(3));
				identification.put("setups", cursor.getInt(4));
				identification.put("location", cursor.getString(5));
				identification.put("misc4", cursor.getString(6));
				identification.put("misc5", cursor.getString(7));

				FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
				// With no signed-in user the modifier fields are left out of the map. The name
				// falls back to the email when the display name is null or empty.
				if (currentUser != null) {
					String modifiedName = currentUser.getDisplayName();
					if ((modifiedName == null) || modifiedName.equals("")) {
						modifiedName = currentUser.getEmail();
					}
					identification.put("modifiedUid", currentUser.getUid());
					identification.put("modifiedUsername", modifiedName);
				}

				// The path uses the local row's Firebase production id, not this object's.
				// updateChildren changes only the keys in the map, so the node's created fields
				// stay as they were.
				FirebaseDatabaseHolder.getDatabase()
						.getReference()
						.child("days")
						.child(cursor.getString(10))
						.child(key)
						.updateChildren(identification);
			}

			cursor.close();
			return true;
		}
		else {
			if (cursor != null) {
				cursor.close();
			}
			// With no local row, this day is inserted under the given local production id.
			logNewDayFromFirebase(mContext, key, production_id);
			return false;
		}
	}

	private void logNewDayFromFirebase(Context mContext, String key, long production_id) {

		// Unlike the update, the insert also copies the created data and both production ids. The
		// key is stored as firebase_day_id so the next sync finds this row.
		ContentValues values = new ContentValues();
		values.put("production_id", production_id);
		values.put("firebase_production_id", firebase_production_id);
		values.put("firebase_day_id", key);
		values.put("created", created);
		values.put("createdUid", createdUid);
		values.put("createdUsername", createdUsername);
		values.put("modified", modified);
		values.put("modifiedUid", modifiedUid);
		values.put("modifiedUsername", modifiedUsername);
		values.put("visible", visible);
		values.put("month", month);
		values.put("day", day);
		values.put("year", year);
		values.put("daynumber", daynumber);
		values.put("setups", setups);
		values.put("location", location);
		values.put("misc4", misc4);
		values.put("misc5", misc5);

		mContext.getContentResolver().insert(ProductionContentProvider.CONTENT_URI_2, values);
		// The Toast is shown once for each inserted day.
		Toast.makeText(mContext, "Synced new day", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Overwrites the editable fields and modified data of every local row with this day id.
	 * created and the production ids are left as they were locally.
	 */
	public void updateDayFromFirebase(Context mContext, String day_key) {

		ContentValues values = new ContentValues();
		values.put("month", month);
		values.put("day", day);
		values.put("year", year);
		values.put("daynumber", daynumber);
		values.put("setups", setups);
		values.put("location", location);
		values.put("misc4", misc4);
		values.put("misc5", misc5);
		values.put("modified", modified);
		values.put("modifiedUid", modifiedUid);
		values.put("modifiedUsername", modifiedUsername);
		values.put("visible", visible);

		mContext.getContentResolver().update(
				ProductionContentProvider.CONTENT_URI_2, values,
				"firebase_day_id = ?", new String[]{day_key});
	}

	public String getFirebase_production_id() {
		return firebase_production_id;
	}

	public long getCreated() {
		return created;
	}

	public String getCreatedUid() {
		return createdUid;
	}

	public String getCreatedUsername() {
		return createdUsername;
	}

	public long getModified() {
		return modified;
	}

	public String getModifiedUid() {
		return modifiedUid;
	}

	public String getModifiedUsername() {
		return modifiedUsername;
	}

	public int getVisible() {
		return visible;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getYear() {
		return year;
	}

	public String getDaynumber() {
		return daynumber;
	}

	public int getSetups() {
		return setups;
	}

	public String getLocation() {
		return location;
	}

	public String getMisc4() {
		return misc4;
	}

	public String getMisc5() {
		return misc5;
	}
}
