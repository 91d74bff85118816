/*
 * Defines and maintains the app's local SQLite schema: three tables hold productions, the days of
 * each production and the shots logged on each day. They are linked by integer ids:
 * production_days.production_id holds a production _id, and shots.production_day_id holds a day
 * _id. Android's SQLiteOpenHelper calls onCreate to build all three tables on a fresh database,
 * and calls onUpgrade to move an older database forward through a series of steps, each guarded by
 * the stored oldVersion. The version 4 step copies data out of older per-production and per-day
 * tables, whose names are stored in a file column, into the shared tables through consolidateDb
 * and its two copy helpers. The public table and column name constants are the names other code
 * uses to query these tables.
 */
package com.drateren.pocketAC;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs only when a caller
 * first asks for a readable or writable database and the stored version differs from
 * DATABASE_VERSION.
 */
public class CameraLogDatabaseHelper extends SQLiteOpenHelper{
    /**
     * Read only by onUpgrade, which takes the default SharedPreferences from it to fill the report
     * column in the version 5 step and the columns default in the version 7 step.
     */
    private final Context appContext;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. A schema change needs both a new guarded block in onUpgrade and the same change
     * in the CREATE statements, because a fresh install goes through onCreate only and never runs
     * the upgrade steps.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * The file name of the database; changing it makes the helper open a new, empty database
     * instead of upgrading the existing one.
     */
    private static final String DATABASE_NAME = "CameraLog";

    //Primary keys
    public static final String KEY_ROWID = "_id";

    public static final String FIREBASE_USERS = "users";
    public static final String FIREBASE_GROUPS = "groups";
    public static final String FIREBASE_PRODUCTIONS = "productions";
    public static final String FIREBASE_PRODUCTION_DAYS = "days";
    public static final String FIREBASE_SHOTS = "shots";

    /** PRODUCTIONS */
    public static final String DATABASE_PRODUCTIONS = "productions";
    public static final String KEY_PRODUCTION_FIREBASE_ID = "firebase_id";
    public static final String KEY_PRODUCTION_IS_OWNER = "is_owner";
    public static final String KEY_PRODUCTION_CREATED = "created";
    public static final String KEY_PRODUCTION_CREATED_UID = "createdUid";
    public static final String KEY_PRODUCTION_CREATED_USERNAME = "createdUsername";
    public static final String KEY_PRODUCTION_MODIFIED = "modified";
    public static final String KEY_PRODUCTION_VISIBLE = "visible";
    public static final String KEY_PRODUCTION_NAME = "title";
    public static final String KEY_PRODUCTION_CAMERA = "camera";
    public static final String KEY_PRODUCTION_REPORT = "report";
    public static final String KEY_PRODUCTION_ASPECT = "aspect";
    /**
     * In databases from before version 4, each production row's file value is the name of a
     * separate table holding that production's days; consolidateDb reads it as a table name.
     */
    public static final String KEY_PRODUCTION_FILE = "file";
    public static final String KEY_PRODUCTION_DIRECTOR = "director";
    public static final String KEY_PRODUCTION_DP = "dp";
    public static final String KEY_PRODUCTION_COMPANY = "company";
    public static final String KEY_PRODUCTION_LENSES = "lenses";
    public static final String KEY_PRODUCTION_FPS = "fps";
    public static final String KEY_PRODUCTION_FILM_SHOOT = "film";
    public static final String KEY_PRODUCTION_NUM_CAM = "num_cam";
    public static final String KEY_PRODUCTION_OPERATOR = "operator";
    public static final String KEY_PRODUCTION_FIRST_AC = "firstac";
    public static final String KEY_PRODUCTION_SECOND_AC = "secondac";
    public static final String KEY_PRODUCTION_LOADER = "loader";
    public static final String KEY_PRODUCTION_FIRMWARE = "firmware";
    public static final String KEY_PRODUCTION_RESOLUTION = "resolution";
    public static final String KEY_PRODUCTION_NOTES = "notes";
    /**
     * Holds twelve comma-separated 0/1 flags. The version 7 upgrade fills it from preferences in
     * the same order as the default in DATABASE_CREATE.
     */
    public static final String KEY_PRODUCTION_COLUMNS = "columns";
    public static final String KEY_PRODUCTION_MISC1 = "misc1";
    public static final String KEY_PRODUCTION_MISC2 = "misc2";
    public static final String KEY_PRODUCTION_MISC3 = "misc3";

    /**
     * NOT NULL text columns have no default, so every insert must supply them. created and
     * modified default to the current Unix time in milliseconds, because strftime('%s','now')
     * yields seconds and is multiplied by 1000; at 1,700,000,000 seconds the stored value is
     * 1,700,000,000,000.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_PRODUCTIONS + " (" +
                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_PRODUCTION_FIREBASE_ID + " TEXT DEFAULT '', " +
                    KEY_PRODUCTION_IS_OWNER + " INTEGER DEFAULT 1, " +
                    KEY_PRODUCTION_CREATED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                    KEY_PRODUCTION_CREATED_UID + " TEXT DEFAULT '', " +
                    KEY_PRODUCTION_CREATED_USERNAME + " TEXT DEFAULT '', " +
                    KEY_PRODUCTION_MODIFIED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                    KEY_PRODUCTION_VISIBLE + " INTEGER DEFAULT 1, " +
                    KEY_PRODUCTION_NAME + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_CAMERA + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_REPORT + " INTEGER DEFAULT 1, " +
                    KEY_PRODUCTION_ASPECT + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_FILE + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_DIRECTOR + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_DP + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_COMPANY + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_LENSES + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_FPS + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_FILM_SHOOT + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_NUM_CAM + " INTEGER DEFAULT 1, " +
                    KEY_PRODUCTION_OPERATOR + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_FIRST_AC + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_SECOND_AC + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_LOADER + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_FIRMWARE + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_RESOLUTION + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_NOTES + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_COLUMNS + " TEXT DEFAULT '0,1,1,1,1,1,1,1,0,0,0,1', " +
                    KEY_PRODUCTION_MISC1 + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_MISC2 + " TEXT NOT NULL, " +
                    KEY_PRODUCTION_MISC3 + " TEXT NOT NULL" +
                    ");";

    /** PRODUCTION DAYS */
    public static final String DATABASE_PRODUCTION_DAYS = "production_days";
    /**
     * Holds the _id of the owning row in productions; the schema has no foreign key, so nothing
     * checks that the row exists.
     */
    public static final String KEY_PRODUCTION_DAY_PRODUCTION_ID = "production_id";
    public static final String KEY_PRODUCTION_DAY_FIREBASE_PRODUCTION_ID = "firebase_production_id";
    public static final String KEY_PRODUCTION_DAY_FIREBASE_DAY_ID = "firebase_day_id";
    public static final String KEY_PRODUCTION_DAY_CREATED = "created";
    public static final String KEY_PRODUCTION_DAY_CREATED_UID = "createdUid";
    public static final String KEY_PRODUCTION_DAY_CREATED_USERNAME = "createdUsername";
    public static final String KEY_PRODUCTION_DAY_MODIFIED = "modified";
    public static final String KEY_PRODUCTION_DAY_MODIFIED_UID = "modifiedUid";
    public static final String KEY_PRODUCTION_DAY_MODIFIED_USERNAME = "modifiedUsername";
    public static final String KEY_PRODUCTION_DAY_VISIBLE = "visible";
    public static final String KEY_PRODUCTION_DAY_MONTH = "month";
    public static final String KEY_PRODUCTION_DAY_DAY = "day";
    public static final String KEY_PRODUCTION_DAY_YEAR = "year";
    public static final String KEY_PRODUCTION_DAY_NUMBER = "daynumber";
    public static final String KEY_PRODUCTION_DAY_SETUPS = "setups";
    public static final String KEY_PRODUCTION_DAY_LOCATION = "location";
    /**
     * Private because the new production_days table has no file column. The name is used only to
     * read the first column of the older per-production day tables during consolidation, where
     * each value names that day's shot table.
     */
    private static final String KEY_PRODUCTION_DAY_FILE = "file";
    public static final String KEY_PRODUCTION_DAY_MISC4 = "misc4";
    public static final String KEY_PRODUCTION_DAY_MISC5 = "misc5";

    /**
     * Creates the shared production_days table in its current form. It is called from onCreate and
     * from the version 4 upgrade step, and execSQL throws if the table already exists because the
     * statement has no IF NOT EXISTS.
     */
    private void createProductionFile(SQLiteDatabase sqLiteDatabase) {
        String DATABASE_CREATE =
                "CREATE TABLE " + DATABASE_PRODUCTION_DAYS + " ("+
                KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                KEY_PRODUCTION_DAY_PRODUCTION_ID + " INTEGER NOT NULL, "+
                KEY_PRODUCTION_DAY_FIREBASE_PRODUCTION_ID + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_FIREBASE_DAY_ID + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_CREATED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                KEY_PRODUCTION_DAY_CREATED_UID + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_CREATED_USERNAME + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_MODIFIED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                KEY_PRODUCTION_DAY_MODIFIED_UID + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_MODIFIED_USERNAME + " TEXT DEFAULT '', " +
                KEY_PRODUCTION_DAY_VISIBLE + " INTEGER DEFAULT 1, " +
                KEY_PRODUCTION_DAY_MONTH + " TEXT NOT NULL, "+
                KEY_PRODUCTION_DAY_DAY + " TEXT NOT NULL, "+
                KEY_PRODUCTION_DAY_YEAR + " TEXT NOT NULL, "+
                KEY_PRODUCTION_DAY_NUMBER + " TEXT NOT NULL, "+
                KEY_PRODUCTION_DAY_SETUPS + " INTEGER DEFAULT 0, "+
                KEY_PRODUCTION_DAY_LOCATION + " TEXT NOT NULL, " +
                KEY_PRODUCTION_DAY_MISC4 + " TEXT NOT NULL, " +
                KEY_PRODUCTION_DAY_MISC5 + " TEXT NOT NULL" +
                ");";
        sqLiteDatabase.execSQL(DATABASE_CREATE);
    }

    /** LOG */
    public static final String DATABASE_SHOTS = "shots";
    /**
     * Holds the _id of the production_days row this shot belongs to; consolidateDb fills it with
     * the id returned when the matching day was inserted.
     */
    public static final String KEY_LOG_PRODUCTION_DAY_ID = "production_day_id";
    public static final String KEY_LOG_FIREBASE_PRODUCTION_ID = "firebase_production_id";
    public static final String KEY_LOG_FIREBASE_DAY_ID = "firebase_day_id";
    public static final String KEY_LOG_FIREBASE_SHOT_ID = "firebase_shot_id";
    public static final String KEY_LOG_CREATED = "created";
    public static final String KEY_LOG_CREATED_UID = "createdUid";
    public static final String KEY_LOG_CREATED_USERNAME = "createdUsername";
    public static final String KEY_LOG_MODIFIED = "modified";
    public static final String KEY_LOG_MODIFIED_UID = "modifiedUid";
    public static final String KEY_LOG_MODIFIED_USERNAME = "modifiedUsername";
    public static final String KEY_LOG_VISIBLE = "visible";
    public static final String KEY_LOG_CAMERA = "camera";
    public static final String KEY_LOG_ROLL = "roll";
    public static final String KEY_LOG_SCENE = "scene";
    public static final String KEY_LOG_TAKE = "take";
    public static final String KEY_LOG_PU = "pickup";
    public static final String KEY_LOG_DESCRIPTION = "description";
    public static final String KEY_LOG_LENS = "lens";
    public static final String KEY_LOG_APERTURE = "aperture";
    public static final String KEY_LOG_FOCUS = "focus";
    public static final String KEY_LOG_FOOTAGE = "footage";
    public static final String KEY_LOG_HEIGHT = "height";
    public static final String KEY_LOG_STOCK = "stock";
    public static final String KEY_LOG_FILTERS = "filters";
    public static final String KEY_LOG_REMARKS = "remarks";
    public static final String KEY_LOG_MISC6 = "misc6";
    public static final String KEY_LOG_MISC7 = "misc7";
    public static final String KEY_LOG_MISC8 = "misc8";
    public static final String KEY_LOG_GOOD = "good";
    public static final String KEY_LOG_SER = "ser";
    /**
     * The shot's ordering position; the version 3 upgrade seeded it from _id so that existing
     * shots kept their insertion order.
     */
    public static final String KEY_LOG_ROW = "row";

    /**
     * Creates the shared shots table with every current column. It is called from onCreate and
     * from the version 4 step, so the version 6 step must not add its firebase and audit columns
     * again to a table made here.
     */
    private void createLog(SQLiteDatabase sqLiteDatabase) {
        String DATABASE_CREATE =
                "CREATE TABLE "+ DATABASE_SHOTS + " ("+
                KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_LOG_PRODUCTION_DAY_ID + " INTEGER NOT NULL, " +
                KEY_LOG_FIREBASE_PRODUCTION_ID + " TEXT DEFAULT '', " +
                KEY_LOG_FIREBASE_DAY_ID + " TEXT DEFAULT '', " +
                KEY_LOG_FIREBASE_SHOT_ID + " TEXT DEFAULT '', " +
                KEY_LOG_CREATED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                KEY_LOG_CREATED_UID + " TEXT DEFAULT '', " +
                KEY_LOG_CREATED_USERNAME + " TEXT DEFAULT '', " +
                KEY_LOG_MODIFIED + " DATETIME DEFAULT (strftime('%s','now') * 1000), " +
                KEY_LOG_MODIFIED_UID + " TEXT DEFAULT '', " +
                KEY_LOG_MODIFIED_USERNAME + " TEXT DEFAULT '', " +
                KEY_LOG_VISIBLE + " INTEGER DEFAULT 1, " +
                KEY_LOG_CAMERA + " INTEGER DEFAULT 1, " +
                KEY_LOG_ROLL + " TEXT NOT NULL, " +
                KEY_LOG_SCENE + " TEXT NOT NULL, " +
                KEY_LOG_DESCRIPTION + " TEXT NOT NULL, " +
                KEY_LOG_LENS + " TEXT NOT NULL, " +
                KEY_LOG_APERTURE + " TEXT NOT NULL, " +
                KEY_LOG_FOCUS + " TEXT NOT NULL, " +
                KEY_LOG_HEIGHT + " TEXT NOT NULL, " +
                KEY_LOG_STOCK + " TEXT NOT NULL, " +
                KEY_LOG_FILTERS + " TEXT NOT NULL, " +
                KEY_LOG_REMARKS + " TEXT NOT NULL, " +
                KEY_LOG_MISC6 + " TEXT NOT NULL, " +
                KEY_LOG_MISC7 + " TEXT NOT NULL, " +
                KEY_LOG_MISC8 + " TEXT NOT NULL, " +
                KEY_LOG_TAKE + " TEXT NOT NULL, " +
                KEY_LOG_PU + " TEXT NOT NULL, " +
                KEY_LOG_FOOTAGE + " TEXT NOT NULL, " +
                KEY_LOG_GOOD + " TEXT NOT NULL, " +
                KEY_LOG_ROW + " INTEGER NOT NULL, " +
                KEY_LOG_SER + " TEXT NOT NULL" +
                ");";
        sqLiteDatabase.execSQL(DATABASE_CREATE);
    }

    /**
     * Only calls the superclass and stores the context; no database is opened until
     * getReadableDatabase or getWritableDatabase is called on this helper.
     */
    public CameraLogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
        this.appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds the current schema directly. A fresh install therefore never runs onUpgrade and
        // starts at version 7 with every column that the upgrade steps add.
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        createProductionFile(sqLiteDatabase);
        createLog(sqLiteDatabase);
    }

    /**
     * Applies every step whose guard matches oldVersion, in ascending order: oldVersion 1 runs all
     * six blocks, while oldVersion 4 runs the <5, <6 (including its oldVersion > 3 branch) and <7
     * blocks. newVersion is only logged. SQLiteOpenHelper runs this method inside a transaction,
     * so an exception that escapes rolls the whole upgrade back and leaves the stored version
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 takes this block; a version 2 database skips it and goes straight to the
        // <3 step.
        if(oldVersion == 1){
            //Update the log tables
            //Get a list of all the logs from old nomenclature
            Cursor c = db.rawQuery("SELECT name FROM sqlite_sequence WHERE name LIKE '%L%'", null);
            //Scroll through all current logs
            if (c.moveToFirst()) {
                // Each matched name is treated as an older shot table. LIKE in SQLite ignores case
                // for ASCII, so any sqlite_sequence entry whose name contains l or L matches.
                // sqlite_sequence lists only AUTOINCREMENT tables that have received a row.
                do {
                    // The table name is concatenated into the ALTER statements because SQL
                    // parameters cannot bind identifiers.
                    String tname = c.getString(0); //The 0 is the column index, we only have 1 column, so the index is 0

                    //Add the colums
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN take TEXT DEFAULT '1'");
                    // Existing rows read the column defaults: take and footage become '1', pickup
                    // becomes '' and good becomes '0'.
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN pickup TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN footage TEXT DEFAULT '1'");
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN good TEXT DEFAULT '0'");
                }while (c.moveToNext());
            }
            c.close();
        }

        // Runs for versions 1 and 2, so a version 1 database reaches this block after the block
        // above has already added its four columns.
        if(oldVersion < 3){
            //Update the log tables
            //Get a list of all the logs from old nomenclature
            Cursor c = db.rawQuery("SELECT name FROM sqlite_sequence WHERE name LIKE '%L%'", null);
            //Scroll through all current logs
            if (c.moveToFirst()) {
                do {
                    String tname = c.getString(0); //The 0 is the column index, we only have 1 column, so the index is 0

                    //Add the colums
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN row INTEGER DEFAULT '0'");
                    // Setting row from _id after adding the column keeps the existing order. A
                    // table whose rows have ids 1, 2 and 5 gets row values 1, 2 and 5 instead of
                    // the default 0 for all of them.
                    db.execSQL("ALTER TABLE " + tname + " ADD COLUMN ser TEXT DEFAULT ''");
                    //Update the row position to be same as row id
                    db.execSQL("UPDATE " + tname + " SET row = _id");
                }while (c.moveToNext());
            }
            c.close();
        }

        // Logged on every upgrade, whatever the versions.
        Log.w("DBA", "Entered onUpgrades, old version = "+ String.valueOf(oldVersion) + " and new version ="+ String.valueOf(newVersion));

        // This step creates the two shared tables and copies the old per-production and per-day
        // data into them; the old tables are not dropped. created is added with DEFAULT 0 and then
        // set by an UPDATE, because SQLite's ADD COLUMN rejects a parenthesised expression such as
        // the strftime call as a default.
        if(oldVersion < 4){
            // Any exception in this block is only logged. The upgrade then continues with the
            // version 5 step, and statements that already succeeded stay in the transaction; if
            // consolidation throws partway, the new tables keep the rows copied so far.
            try {
                //Add created column to productions
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN created DATETIME DEFAULT 0");
                //Set the created of all the current productions to the current time in epoch milliseconds
                db.execSQL("UPDATE " + DATABASE_PRODUCTIONS + " SET created = strftime('%s','now') * 1000");
                //Add visible
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN visible INTEGER DEFAULT 1");
                //Add num_cam
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN num_cam INTEGER DEFAULT 1");

                //Making new table structure for production days
                createProductionFile(db);
                //Making new table structure for logs
                createLog(db);

                //Consolidate the data!
                Log.w("DBA", "Entered consolidation");
                // Must follow createProductionFile and createLog, because it inserts into both new
                // tables.
                consolidateDb(db);
            }catch(Exception e){
                Log.w("DBA", "Something happened: "+e.getMessage());
            }

        }

        // The column default applies only to rows inserted later; the UPDATE overwrites every
        // existing row with 1 or 0 from the cameraReport preference. That preference reads as
        // false when never saved, so in that case every existing production gets report 0.
        if(oldVersion < 5){
            //Add the column
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN report INTEGER DEFAULT '1'");
            //Set the reeport equal to last value
            //Get the saved prefereneces
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            //Whether the camera report was enabled
            boolean reportExport = prefs.getBoolean("cameraReport", false);

            //Update all current prod values
            db.execSQL("UPDATE " + DATABASE_PRODUCTIONS + " SET report = "+(reportExport ? 1 : 0));
        }

        // Adds the firebase ids and the created and modified audit columns. In upgraded tables
        // modified defaults to 0 rather than the current time, for the same ADD COLUMN reason as
        // in the version 4 step. The productions columns after the inner block are added for every
        // oldVersion below 6, including 1 to 3.
        if(oldVersion < 6){
            // Only versions 4 and 5 need the shots and production_days columns. A database from
            // version 3 or below had those tables created by the version 4 step with these columns
            // already present, and adding an existing column makes execSQL throw outside any try,
            // which aborts the whole upgrade.
            if(oldVersion > 3){
                //Firebase shot id
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN firebase_shot_id TEXT DEFAULT ''");
                //Firebase day id
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN firebase_day_id TEXT DEFAULT ''");
                //Firebase production id
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN firebase_production_id TEXT DEFAULT ''");
                //Add modified
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN modified DATETIME DEFAULT 0");
                //modified IUD
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN modifiedUid TEXT DEFAULT ''");
                //modified username
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN modifiedUsername TEXT DEFAULT ''");
                //created UId
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN createdUid TEXT DEFAULT ''");
                //created username
                db.execSQL("ALTER TABLE " + DATABASE_SHOTS + " ADD COLUMN createdUsername TEXT DEFAULT ''");

                //Firebase production id
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN firebase_production_id TEXT DEFAULT ''");

                //Firebase day id
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN firebase_day_id TEXT DEFAULT ''");

                //Add modified
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN modified DATETIME DEFAULT 0");
                //modified IUD
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN modifiedUid TEXT DEFAULT ''");
                //modified username
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN modifiedUsername TEXT DEFAULT ''");
                //created UId
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN createdUid TEXT DEFAULT ''");
                //created username
                db.execSQL("ALTER TABLE " + DATABASE_PRODUCTION_DAYS + " ADD COLUMN createdUsername TEXT DEFAULT ''");

            }
            //Owner
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN is_owner INTEGER DEFAULT '1'");
            //Firebase ID
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN firebase_id TEXT DEFAULT ''");
            //createdUid
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN createdUid TEXT DEFAULT ''");
            //createdUsername
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN createdUsername TEXT DEFAULT ''");
            //modified
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN modified DATETIME DEFAULT 0");
        }

        // Builds one 0/1 flag per column preference in a fixed order and uses the string as the
        // new column's default, so every existing production takes the user's current choices
        // without an UPDATE. Only the characters 0, 1 and comma can appear, so placing the string
        // inside the quotes of the SQL needs no escaping.
        if(oldVersion < 7){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            //Comma separated visibility flags of the columns
            String columnsLength = prefs.getBoolean("saveClip", false) ? "1" : "0";
            columnsLength += prefs.getBoolean("saveDescription", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveLens", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveStop", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveFocus", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveHeight", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveStock", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveFilters", true) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveTilt", false) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("savePan", false) ? ",1" : ",0";
            columnsLength += prefs.getBoolean("saveRoll", false) ? ",1" : ",0";
            // The twelfth and last flag. The order of these lines must match the DATABASE_CREATE
            // default so that fresh and upgraded databases hold each flag in the same position.
            columnsLength += prefs.getBoolean("saveNotes", true) ? ",1" : ",0";

            //Add the preference saving columns
            db.execSQL("ALTER TABLE " + DATABASE_PRODUCTIONS + " ADD COLUMN columns TEXT DEFAULT '" + columnsLength+"'");
        }
    }

    /**
     * Drops the named table and does nothing if it is absent. The name is placed directly into the
     * SQL, so it must be a plain identifier.
     */
    private void deleteTable (SQLiteDatabase db, String tname){
        String command = "DROP TABLE IF EXISTS "+ tname;
        db.execSQL(command);
    }

    /**
     * Walks three levels of older tables: each production row's file value names its day table,
     * and each day row's file value names its shot table. Every day is copied into production_days
     * with the production's _id, and every shot into shots with the new day's id, so integer links
     * replace the table names. Day and shot tables that checkTableExists does not find are
     * skipped, and each cursor is closed in its own finally block even when a copy throws.
     */
    private void consolidateDb(SQLiteDatabase sqLiteDatabase){
        //Create the reference for the productions

        String[] projection = {
                KEY_PRODUCTION_FILE,
                KEY_ROWID
        };

        // No filter, all rows are returned
        String selection = null;
        // The same null filter and _id ascending sort are reused for the day and shot tables.
        // Those older tables must therefore have an _id column for the queries to succeed, and
        // rows are copied in their original _id order.
        String[] selectionArgs = null;

        // How you want the results sorted in the resulting Cursor
        String sortOrder = KEY_ROWID + " ASC";

        //Get all the productions
        Cursor c = sqLiteDatabase.query(
                DATABASE_PRODUCTIONS,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        //Create reference to the day file
        String[] projection2 = {
                KEY_PRODUCTION_DAY_FILE,
                KEY_PRODUCTION_DAY_MONTH,
                KEY_PRODUCTION_DAY_DAY,
                KEY_PRODUCTION_DAY_YEAR,
                KEY_PRODUCTION_DAY_NUMBER,
                KEY_PRODUCTION_DAY_SETUPS,
                KEY_PRODUCTION_DAY_LOCATION,
                KEY_PRODUCTION_DAY_MISC4,
                KEY_PRODUCTION_DAY_MISC5
        };

        //Create reference to log file
        String[] projection3 = {
                KEY_LOG_ROLL,
                KEY_LOG_SCENE,
                KEY_LOG_DESCRIPTION,
                KEY_LOG_LENS,
                KEY_LOG_APERTURE,
                KEY_LOG_FOCUS,
                KEY_LOG_HEIGHT,
                KEY_LOG_STOCK,
                KEY_LOG_FILTERS,
                KEY_LOG_REMARKS,
                KEY_LOG_MISC6,
                KEY_LOG_MISC7,
                KEY_LOG_MISC8,
                KEY_LOG_TAKE,
                KEY_LOG_PU,
                KEY_LOG_FOOTAGE,
                KEY_LOG_GOOD,
                KEY_LOG_ROW,
                KEY_LOG_SER
        };

        //Scroll through all the productions
        try {
        if (c.moveToFirst()) {
            do {
                // Index 0 is file and index 1 is _id because that is the order of projection; the
                // indices must change together with it.
                String tname = c.getString(0);
                long prodId = c.getLong(1);

                // A production whose day table is not found gets no rows in production_days.
                if (checkTableExists(sqLiteDatabase, tname)) {
                    //Get all the days
                    Cursor c2 = sqLiteDatabase.query(
                            tname,   // The table to query
                            projection2,             // The array of columns to return (pass null to get all)
                            selection,              // The columns for the WHERE clause
                            selectionArgs,          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            sortOrder               // The sort order
                    );

                    try {
                    if (c2.moveToFirst()) {
                        do {
                            // The day's file value is read here; copyProductionDayToNewTable reads
                            // indices 1 to 8 and ignores index 0.
                            String tname2 = c2.getString(0);
                            // The day row is inserted before its shot table is checked, so a day
                            // whose shot table is missing is still copied, with no shots.
                            long prodDayId = copyProductionDayToNewTable(sqLiteDatabase, c2, prodId);

                            if(checkTableExists(sqLiteDatabase, tname2)){
                                Cursor c3 = sqLiteDatabase.query(
                                        tname2,   // The table to query
                                        projection3,             // The array of columns to return (pass null to get all)
                                        selection,              // The columns for the WHERE clause
                                        selectionArgs,          // The values for the WHERE clause
                                        null,                   // don't group the rows
                                        null,                   // don't filter by row groups
                                        sortOrder               // The sort order
                                );
                                // Inner cursors are closed in finally blocks so that all three are
                                // released if a query or insert throws, before the version 4 step
                                // catches the exception.
                                try {
                                if (c3.moveToFirst()) {
                                    do {
                                        // Each old shot row becomes one new row linked to
                                        // prodDayId; duplicate rows in the old table are copied as
                                        // separate rows.
                                        copyShotsToNewTable(sqLiteDatabase, c3, prodDayId);
                                    }while (c3.moveToNext());
                                }
                                } finally {
                                    c3.close();
                                }
                            }
                        } while (c2.moveToNext());
                    }
                    } finally {
                        c2.close();
                    }
                }
            }while (c.moveToNext());
        }
        } finally {
            c.close();
        }
        // Reached only if no exception escaped the loops; otherwise the version 4 step logs the
        // exception message instead.
        Log.w("DBA", "Database consolidated!");
    }

    /**
     * Inserts one production_days row from the current row of c2, whose columns must be in
     * projection2 order. It returns the row id that SQLiteDatabase.insert reports, which is -1 if
     * the insert fails. Columns not set here, such as created, modified and visible, take their
     * table defaults.
     */
    private long copyProductionDayToNewTable(SQLiteDatabase sqLiteDatabase, Cursor c2, long idProd) {
        //Create the values for what needs to be added
        ContentValues values = new ContentValues();
        //Production ID
        values.put(KEY_PRODUCTION_DAY_PRODUCTION_ID, idProd);
        //Month
        values.put(KEY_PRODUCTION_DAY_MONTH, c2.getString(1));
        //Day
        values.put(KEY_PRODUCTION_DAY_DAY, c2.getString(2));
        //Year
        values.put(KEY_PRODUCTION_DAY_YEAR, c2.getString(3));
        //Daynumber
        values.put(KEY_PRODUCTION_DAY_NUMBER, c2.getString(4));
        //Setups
        String setups = c2.getString(5);
        if(setups == null || setups.equals("")){
            // An empty or missing setups text becomes 0, as does any value that does not parse
            // as an int.
            values.put(KEY_PRODUCTION_DAY_SETUPS, 0);
        }else {
            try {
                // Integer.parseInt does not trim, so "12" stores 12, while " 12" or "12a" falls to
                // the catch below and stores 0.
                values.put(KEY_PRODUCTION_DAY_SETUPS, Integer.parseInt(setups));
            } catch (NumberFormatException e) {
                values.put(KEY_PRODUCTION_DAY_SETUPS, 0);
            }
        }

        //Location
        values.put(KEY_PRODUCTION_DAY_LOCATION, c2.getString(6));
        //Misc4
        values.put(KEY_PRODUCTION_DAY_MISC4, c2.getString(7));
        //Misc5
        values.put(KEY_PRODUCTION_DAY_MISC5, c2.getString(8));

        //Insert into production days table
        return sqLiteDatabase.insert(DATABASE_PRODUCTION_DAYS, null, values);

    }

    /**
     * Copies one shot from the current row of c3, read by index in projection3 order, into shots
     * under idProdDay. camera, visible and the firebase and audit columns are not set, so a copied
     * shot gets camera 1, visible 1, created and modified at the copy time, and empty ids. The
     * insert result is discarded.
     */
    private void copyShotsToNewTable(SQLiteDatabase sqLiteDatabase, Cursor c3, long idProdDay){
        //Create the values for what needs to be added
        ContentValues values = new ContentValues();
        //Production day ID
        values.put(KEY_LOG_PRODUCTION_DAY_ID, idProdDay);
        //Roll
        values.put(KEY_LOG_ROLL, c3.getString(0));
        //Scene
        values.put(KEY_LOG_SCENE, c3.getString(1));
        //Description
        values.put(KEY_LOG_DESCRIPTION, c3.getString(2));
        //Lens
        values.put(KEY_LOG_LENS, c3.getString(3));
        //Aperture
        values.put(KEY_LOG_APERTURE, c3.getString(4));
        //Focus
        values.put(KEY_LOG_FOCUS, c3.getString(5));
        //Height
        values.put(KEY_LOG_HEIGHT, c3.getString(6));
        //Stock
        values.put(KEY_LOG_STOCK, c3.getString(7));
        //Filters
        values.put(KEY_LOG_FILTERS, c3.getString(8));
        //Remarks
        values.put(KEY_LOG_REMARKS, c3.getString(9));

        //Misc6
        values.put(KEY_LOG_MISC6, c3.getString(10));
        //Misc7
        values.put(KEY_LOG_MISC7, c3.getString(11));
        //Misc8
        values.put(KEY_LOG_MISC8, c3.getString(12));

        //take
        values.put(KEY_LOG_TAKE, c3.getString(13));
        //pickup
        values.put(KEY_LOG_PU, c3.getString(14));
        //footage
        values.put(KEY_LOG_FOOTAGE, c3.getString(15));
        //good
        values.put(KEY_LOG_GOOD, c3.getString(16));

        //row
        values.put(KEY_LOG_ROW, c3.getInt(17));
        //Ser
        values.put(KEY_LOG_SER, c3.getString(18));

        //Insert into shots table
        sqLiteDatabase.insert(DATABASE_SHOTS, null, values);

    }

    /**
     * Check to see if a table exists in an Android database
     *
     * @param checkTableName - Table name to check for
     * @return boolean value based on whether the table exists or not
     */
    private boolean checkTableExists(SQLiteDatabase db, String checkTableName) {
        boolean result;
        //Define
        String myTable = "sqlite_sequence";
        // sqlite_sequence has a row only for tables declared AUTOINCREMENT that have received at
        // least one insert. A table that exists but never held a row, or has no AUTOINCREMENT key,
        // therefore reads as absent.
        String myColumn = "name";
        // The table name is bound as a parameter rather than concatenated, so it is compared
        // literally, quotes included.
        String selection = myColumn + " = ?";

        // Query the count
        Cursor cursor = db.query(
                myTable,
                new String[]{myColumn},
                selection,
                new String[]{checkTableName},
                null,
                null,
                null,
                null );

        // Calculate 'result' before closing the cursor
        result = cursor.getCount() > 0;

        // Clean up
        cursor.close();
        return result;

        // Notes:
        //  The above code could throw a SQLiteException if the table did not exist,
        //    but that will never happen here because we're passing in a string that
        //    refers to the Android system table of DB tables.

    }
}
