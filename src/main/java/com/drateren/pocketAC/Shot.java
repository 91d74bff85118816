/*
 * A film shot record that the Firebase Realtime Database maps into through the no-argument
 * constructor and getter/setter pairs, or that ShotBuilder assembles field by field.
 * checkIfShotExistsInSQLite reconciles one remote shot with the local row in
 * ProductionContentProvider.CONTENT_URI_3. It finds that row by production day and Firebase shot
 * key, then compares modified timestamps. A newer remote copy overwrites the local row, a newer
 * local copy is pushed to shots/<production>/<day>/<key>, and a missing row is inserted. The two
 * private-path helpers write SQLite from this object's fields, so those fields must already hold
 * the remote values.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in a remote node that match no property here are skipped instead of causing a mapping
 * warning.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class Shot {

	// Shots data fields
	private String firebase_production_id;
	private String firebase_day_id;
	private long created;
	/**
	 * Compared with the local row's modified column to choose the sync direction; the created
	 * fields take no part in that choice.
	 */
	private long modified;
	private String modifiedUsername;
	private String createdUsername;
	private String modifiedUid;
	private String createdUid;
	private int visible;
	private int camera;
	private String roll;
	private String scene;
	private String description;
	private String lens;
	private String aperture;
	private String focus;
	private String height;
	private String stock;
	private String filters;
	private String remarks;
	private String misc6;
	private String misc7;
	private String misc8;
	private String take;
	private String pickup;
	private String footage;
	private String good;
	private String ser;
	private int row;

	/**
	 * The Firebase mapper needs this empty constructor to create an instance before filling
	 * properties through the setters.
	 */
	public Shot(){

	}

	/**
	 * Use the shot builder to construct a shot for Firebase
	 * @param builder
	 */
	public Shot(ShotBuilder builder) {

		// Copies every builder field one to one. A field never set on the builder keeps its Java
		// default, null for strings and 0 for numbers.
		this.firebase_production_id = builder.firebase_production_id;
		this.firebase_day_id = builder.firebase_day_id;
		this.created = builder.created;
		this.createdUid = builder.createdUid;
		this.createdUsername = builder.createdUsername;
		this.modified = builder.modified;
		this.modifiedUid = builder.modifiedUid;
		this.modifiedUsername = builder.modifiedUsername;
		this.visible = builder.visible;
		this.camera = builder.camera;
		this.roll = builder.roll;
		this.scene = builder.scene;
		this.description = builder.description;
		this.lens = builder.lens;
		this.aperture = builder.aperture;
		this.focus = builder.focus;
		this.height = builder.height;
		this.stock = builder.stock;
		this.filters = builder.filters;
		this.remarks = builder.remarks;
		this.misc6 = builder.misc6;
		this.misc7 = builder.misc7;
		this.misc8 = builder.misc8;
		this.take = builder.take;
		this.pickup = builder.pickup;
		this.footage = builder.footage;
		this.good = builder.good;
		this.ser = builder.ser;
		this.row = builder.row;
	}

	/**
	 * Returns true only when the local row exists and was not overwritten from Firebase, meaning
	 * the timestamps were equal or the local copy was pushed. Returns false when the row was
	 * updated or newly inserted locally.
	 */
	public boolean checkIfShotExistsInSQLite(Context mContext, String key, long production_day_id) {

		// Check if this row exists in the local contentprovider

		String[] columns = new String[]{
				"roll",
				"scene",
				"description",
				"lens",
				"aperture",
				"focus",
                "height",
				"stock",
				"filters",
				"remarks",
				"take",
				"misc6",
				"misc7",
				"misc8",
				"pickup",
				"ser",
				"row",
				"firebase_day_id",
				"modified",
				"footage",
				"good",
				"visible",
				"firebase_production_id"
		};
		// The day id is concatenated as a number while the shot key is bound as a parameter. The
		// getters below read by position in columns, so 17 is firebase_day_id, 18 modified, 21
		// visible and 22 firebase_production_id. Reordering that array shifts every index.
		String selection = "production_day_id" + " = " + production_day_id + " AND "
				+ "firebase_shot_id" + " = ?";

		// Sorted by row, but only the first matching row is examined.
		Cursor cursor = mContext.getContentResolver().query(
				ProductionContentProvider.CONTENT_URI_3,
				columns,
				selection,
				new String[]{key},
				"row" + " ASC"
		);

		// If it does, we want to check if this row is identical to the one I have in SQLite
		if ((cursor != null) && (cursor.getCount() > 0)){
			cursor.moveToFirst();
			// Index 18 is the modified column in the projection above.
			long local_modified = cursor.getLong(18);

			// If what I have in Firebase is newer than SQLite, write from Firebase to SQLite
			if (local_modified < modified) {
				// The cursor is closed before the update because this branch returns without
				// reaching the later close.
				cursor.close();
				updateShotFromFirebase(mContext, key);
				return false;
			}
			// If SQLite is newer than Firebase, write to Firebase
			else if (local_modified > modified) {
				// Only the listed keys are sent, so updateChildren leaves created, createdUid,
				// createdUsername and camera on the remote node as they were. The modified key
				// takes the server's write time rather than local_modified.
				Map<String, Object> identification = new HashMap<>();
				identification.put("modified", ServerValue.TIMESTAMP);
				identification.put("visible", cursor.getInt(21));
				identification.put("roll", cursor.getString(0));
				identification.put("scene", cursor.getString(1));
				identification.put("description", cursor.getString(2));
				identification.put("lens", cursor.getString(3));
				identification.put("aperture", cursor.getString(4));
				identification.put("focus", cursor.getString(5));
                identification.put("height", cursor.getString(6));
				identification.put("stock", cursor.getString(7));
				identification.put("filters", cursor.getString(8));
				identification.put("remarks", cursor.getString(9));
				// misc6 to misc8 sit at 11 to 13 and take at 10, following the projection order
				// rather than the order of these puts.
				identification.put("misc6", cursor.getString(11));
				identification.put("misc7", cursor.getString(12));
				identification.put("misc8", cursor.getString(13));
				identification.put("take", cursor.getString(10));
				identification.put("pickup", cursor.getString(14));
				identification.put("footage", cursor.getString(19));
				identification.put("good", cursor.getString(20));
				// row is read as an int to match the int field; every other text column is sent as
				// a string.
				identification.put("row", cursor.getInt(16));
				identification.put("ser", cursor.getString(15));

				// Attribution is added only for a signed-in user; without one, modifiedUid and
				// modifiedUsername are not sent. A null or empty display name falls back to the
				// account email.
				FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
				if (currentUser != null) {
					String modifiedUid = currentUser.getUid();
					String modifiedName = currentUser.getDisplayName();
					if ((modifiedName == null) || modifiedName.equals("")){
						modifiedName = currentUser.getEmail();
					}
					identification.put("modifiedUid", modifiedUid);
					identification.put("modifiedUsername", modifiedName);
				}

				// Get a reference to the shot you are trying to edit
				FirebaseDatabaseHolder.getDatabase()
						.getReference()
						.child("shots")
						.child(cursor.getString(22))
						.child(cursor.getString(17))
						.child(key)
						.updateChildren(identification);
			}

			// Reached both when the local copy was pushed and when the timestamps are equal, in
			// which case nothing is written. The cursor stays open until here because the remote
			// path above reads columns 22 and 17 from it.
			cursor.close();
			return true;
		}
		else {
			// A null cursor is handled like an empty one, so the shot is inserted as new.
			if (cursor != null) {
				cursor.close();
			}
			logNewShotFromFirebase(mContext, key, production_day_id);
			return false;
		}
	}

	/**
	 * Unlike the update path, this writes the creation fields, camera and both Firebase ids, so a
	 * freshly synced row is complete. A toast is shown for every insert.
	 */
	private void logNewShotFromFirebase(Context mContext, String key, long prod_day_id){

		ContentValues values = new ContentValues();
		values.put("production_day_id", prod_day_id);
		values.put("firebase_production_id", firebase_production_id);
		values.put("firebase_day_id", firebase_day_id);
		values.put("firebase_shot_id", key);
		values.put("created", created);
		values.put("createdUid", createdUid);
		values.put("createdUsername", createdUsername);
		values.put("modified", modified);
		values.put("modifiedUid", modifiedUid);
		values.put("modifiedUsername", modifiedUsername);
		values.put("visible", visible);
		values.put("camera", camera);
		values.put("roll", roll);
		values.put("scene", scene);
		values.put("description", description);
		values.put("lens", lens);
		values.put("aperture", aperture);
		values.put("focus", focus);
        values.put("height", height);
		values.put("stock", stock);
		values.put("filters", filters);
		values.put("remarks", remarks);
		values.put("misc6", misc6);
		values.put("misc7", misc7);
		values.put("misc8", misc8);
		values.put("take", take);
		values.put("pickup", pickup);
		values.put("footage", footage);
		values.put("good", good);
		values.put("row", row);
		values.put("ser", ser);

		// production_day_id comes from the caller, while firebase_shot_id is the remote key and
		// not a field of this object.
		mContext.getContentResolver().insert(ProductionContentProvider.CONTENT_URI_3, values);
		Toast.makeText(mContext, "Synced new shot", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Matches rows by firebase_shot_id alone, without the production day filter used in the
	 * lookup. Creation fields, camera and the Firebase ids in the local row are left unchanged.
	 */
	public void updateShotFromFirebase(Context mContext, String shot_key){

		ContentValues values = new ContentValues();
		values.put("roll", roll);
		values.put("scene", scene);
		values.put("modified", modified);
		values.put("modifiedUsername", modifiedUsername);
		values.put("modifiedUid", modifiedUid);
		values.put("row", row);
		values.put("description", description);
		values.put("lens", lens);
		values.put("aperture", aperture);
		values.put("focus", focus);
        values.put("height", height);
		values.put("stock", stock);
		values.put("filters", filters);
		values.put("remarks", remarks);
		values.put("take", take);
		values.put("ser", ser);
		values.put("pickup", pickup);
		values.put("footage", footage);
		values.put("good", good);
		values.put("misc6", misc6);
		values.put("misc7", misc7);
		values.put("misc8", misc8);
		values.put("visible", visible);

		String where = "firebase_shot_id" + " = ?";

		mContext.getContentResolver().update(
				ProductionContentProvider.CONTENT_URI_3, values,
				where, new String[]{shot_key});
	}

	/**
	 * The getter and setter names fix the remote property names; getFirebase_production_id maps to
	 * firebase_production_id, matching the local column names.
	 */
	public String getRoll() {
		return roll;
	}

	public String getScene() {
		return scene;
	}

	public long getModified() {
		return modified;
	}

	public String getFirebase_production_id() {
		return firebase_production_id;
	}

	public void setFirebase_production_id(String prod_id) {
		this.firebase_production_id = prod_id;
	}

	public String getFirebase_day_id() {
		return firebase_day_id;
	}

	public void setFirebase_day_id(String day_id) {
		this.firebase_day_id = day_id;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getCamera() {
		return camera;
	}

	public void setCamera(int camera) {
		this.camera = camera;
	}

	public void setRoll(String roll) {
		this.roll = roll;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLens() {
		return lens;
	}

	public void setLens(String lens) {
		this.lens = lens;
	}

	public String getAperture() {
		return aperture;
	}

	public void setAperture(String aperture) {
		this.aperture = aperture;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getFilters() {
		return filters;
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getMisc6() {
		return misc6;
	}

	public void setMisc6(String misc6) {
		this.misc6 = misc6;
	}

	public String getMisc7() {
		return misc7;
	}

	public void setMisc7(String misc7) {
		this.misc7 = misc7;
	}

	public String getMisc8() {
		return misc8;
	}

	public void setMisc8(String misc8) {
		this.misc8 = misc8;
	}

	public String getTake() {
		return take;
	}

	public void setTake(String take) {
		this.take = take;
	}

	public String getPickup() {
		return pickup;
	}

	public void setPickup(String pickup) {
		this.pickup = pickup;
	}

	public String getFootage() {
		return footage;
	}

	public void setFootage(String footage) {
		this.footage = footage;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getSer() {
		return ser;
	}

	public void setSer(String ser) {
		this.ser = ser;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getCreatedUsername() {
		return createdUsername;
	}

	public void setCreatedUsername(String createdUsername) {
		this.createdUsername = createdUsername;
	}

	public String getCreatedUid() {
		return createdUid;
	}

	public void setCreatedUid(String createdUid) {
		this.createdUid = createdUid;
	}

	public String getModifiedUsername() {
		return modifiedUsername;
	}

	public void setModifiedUsername(String modifiedUsername) {
		this.modifiedUsername = modifiedUsername;
	}

	public String getModifiedUid() {
		return modifiedUid;
	}

	public void setModifiedUid(String modifiedUid) {
		this.modifiedUid = modifiedUid;
	}



    /**
     * Fluent builder: each setter stores one value and returns the same builder so calls can be
     * chained before build. Some names differ from Shot's own setters, such as setCreatedDate,
     * setModifiedDate and setSER.
     */
    public static class ShotBuilder{

		private String firebase_production_id;
		private String firebase_day_id;
		private long created;
		private long modified;
		private String modifiedUsername;
		private String createdUsername;
		private String modifiedUid;
		private String createdUid;
		private int visible;
		private int camera;
		private String roll;
		private String scene;
		private String description;
		private String lens;
		private String aperture;
		private String focus;
        private String height;
		private String stock;
		private String filters;
		private String remarks;
		private String misc6;
		private String misc7;
		private String misc8;
		private String take;
		private String pickup;
		private String footage;
		private String good;
		private String ser;
		private int row;

		public ShotBuilder setFirebaseProductionId(String firebase_production_id){
			this.firebase_production_id = firebase_production_id;
			return this;
		}

		public ShotBuilder setFirebaseDayId(String firebase_day_id){
			this.firebase_day_id = firebase_day_id;
			return this;
		}

		public ShotBuilder setCreatedDate(long created){
			this.created = created;
			return this;
		}

		public ShotBuilder setModifiedDate(long modified){
			this.modified = modified;
			return this;
		}

		public ShotBuilder setVisible(int visible){
			this.visible = visible;
			return this;
		}

		public ShotBuilder setCamera(int camera){
			this.camera = camera;
			return this;
		}

		public ShotBuilder setRoll(String roll){
			this.roll = roll;
			return this;
		}

		public ShotBuilder setScene(String scene){
			this.scene = scene;
			return this;
		}

		public ShotBuilder setDescription(String description){
			this.description = description;
			return this;
		}

		public ShotBuilder setLens(String lens){
			this.lens = lens;
			return this;
		}

		public ShotBuilder setAperture(String aperture){
			this.aperture = aperture;
			return this;
		}

		public ShotBuilder setFocus(String focus){
			this.focus = focus;
			return this;
		}

        public ShotBuilder setHeight(String height){
            this.height = height;
            return this;
        }

		public ShotBuilder setStock(String stock){
			this.stock = stock;
			return this;
		}

		public ShotBuilder setFilters(String filters){
			this.filters = filters;
			return this;
		}

		public ShotBuilder setRemarks(String remarks){
			this.remarks = remarks;
			return this;
		}

		public ShotBuilder setMisc6(String misc6){
			this.misc6 = misc6;
			return this;
		}

		public ShotBuilder setMisc7(String misc7){
			this.misc7 = misc7;
			return this;
		}

		public ShotBuilder setMisc8(String misc8){
			this.misc8 = misc8;
			return this;
		}

		public ShotBuilder setTake(String take){
			this.take = take;
			return this;
		}

		public ShotBuilder setPickup(String pickup){
			this.pickup = pickup;
			return this;
		}

		public ShotBuilder setFootage(String footage){
			this.footage = footage;
			return this;
		}

		public ShotBuilder setGood(String good){
			this.good = good;
			return this;
		}

		public ShotBuilder setSER(String ser){
			this.ser = ser;
			return this;
		}

		public ShotBuilder setRow(int row){
			this.row = row;
			return this;
		}

		public ShotBuilder setCreatedUsername(String createdUsername){
			this.createdUsername = createdUsername;
			return this;
		}

		public ShotBuilder setCreatedUid(String createdUid){
			this.createdUid = createdUid;
			return this;
		}

		public ShotBuilder setModifiedUsername(String modifiedUsername){
			this.modifiedUsername = modifiedUsername;
			return this;
		}

		public ShotBuilder setModifiedUid(String modifiedUid){
			this.modifiedUid = modifiedUid;
			return this;
		}

		/**
		 * Each call produces a new Shot from the current values, so one builder can yield several
		 * shots, each reflecting the setters called so far.
		 */
		public Shot build(){
			return new Shot(this);
		}
	}
}
