/*
 * Serves the productions, production_days and shots SQLite tables through content URIs. A static
 * UriMatcher turns each URI into an integer code, and query, insert and update switch on that code
 * to pick a table, an id restriction or a join. Each operation first reloads pId and dayId from
 * two SharedPreferences files into fields before touching the database. Query cursors register the
 * request URI, and successful inserts and updates notify that URI, so observers of a path refresh
 * after writes to it.
 */
package com.drateren.pocketAC.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drateren.pocketAC.CameraLogDatabaseHelper;

// content provider to serve the productions, production_days and camera logs
public class ProductionContentProvider extends ContentProvider {

    /**
     * Created in onCreate; every operation asks it for a writable database on each call, so the
     * fields hold no open connection between calls.
     */
    private CameraLogDatabaseHelper database;

    //The content provider needs a aouthority, next to that we need one basepath for every table in the DB
    private static final String AUTHORITY = "com.drateren.pocketAC.contentprovider.ProductionContentProvider";
    /**
     * Each base path equals the table name that its switch cases use as a string literal, so
     * renaming one without the other splits the URI from its table.
     */
    private static final String BASE_PATH_1 = "productions";
    private static final String BASE_PATH_2 = "production_days";
    private static final String BASE_PATH_3 = "shots";

    //Content Uri for every database table
    public static final Uri CONTENT_URI_1 = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_1);
    /**
     * The CONTENT_URI constants also serve as the prefix for the row URIs that insert returns.
     */
    public static final Uri CONTENT_URI_2 = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_2);
    public static final Uri CONTENT_URI_3 = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_3);

    //MIME types for every database table
    public static final String CONTENT_TYPE_1 = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-production";
    public static final String CONTENT_TYPE_2 = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-production-days";
    public static final String CONTENT_TYPE_3 = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-camera-logs";
    public static final String CONTENT_ITEM_TYPE_1 = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-production";
    public static final String CONTENT_ITEM_TYPE_2 = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-production-days";
    public static final String CONTENT_ITEM_TYPE_3 = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-camera-logs";

    /**
     * Only distinctness matters for these codes: each must differ from the others and from
     * UriMatcher.NO_MATCH, which is -1.
     */
    private static final int PRODUCTIONS = 10;
    private static final int PRODUCTION_ID = 20;
    private static final int PRODUCTION_DAYS = 30;
    private static final int PRODUCTION_DAYS_ID = 40;
    private static final int LOGS = 50;
    private static final int LOGS_ID = 60;
    /**
     * The two firebase codes are handled only by query; insert and update reach their default
     * branch for them and throw IllegalArgumentException.
     */
    private static final int LOGS_FIREBASE_SYNC = 65;
    private static final int PRODUCTION_DAYS_FIREBASE_SYNC = 45;

    //The UriMatcher is used based on the defined Uris to match URI requests to the datbase e.g.
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_1, PRODUCTIONS);
        // "#" matches a numeric segment only, so productions/12 gives PRODUCTION_ID while
        // productions/abc gives NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_1 + "/#", PRODUCTION_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_2, PRODUCTION_DAYS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_2 + "/#", PRODUCTION_DAYS_ID);
        // The literal "firebase" segment never collides with the "#" route, because "firebase" is
        // not numeric.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_2 + "/firebase", PRODUCTION_DAYS_FIREBASE_SYNC);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_3, LOGS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_3 + "/#", LOGS_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_3 + "/firebase", LOGS_FIREBASE_SYNC);
    }

    /**
     * Log tag used by the insert and update error handlers.
     */
    private static final String TAG = "ContentProvider";

    /**
     * Reassigned at the start of query, insert, delete and update rather than once in onCreate.
     */
    private SharedPreferences pSettings;
    private SharedPreferences dSettings;

    /**
     * Default to 1 when the preference key is absent or when no context is available.
     */
    private long pId;
    private long dayId;

    //Starting the content provider
    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is obtained later through
        // getWritableDatabase inside each operation.
        database = new CameraLogDatabaseHelper(getContext());

        return false;
    }

    //Query methode is used to get data from the provider and pass Q an cursor with requested data.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        Context context = getContext();

        // With no context the ids take the same fallback of 1 that getLong uses for a missing key.
        if (context != null) {
            pSettings = context.getSharedPreferences("Productions", Context.MODE_PRIVATE);
            dSettings = context.getSharedPreferences("Production_Days_Fragment", Context.MODE_PRIVATE);
            // "pId" is read from the "Productions" file and "dayId" from
            // "Production_Days_Fragment"; these keys and file names must match whatever writes
            // them.
            pId = pSettings.getLong("pId", 1);
            dayId = dSettings.getLong("dayId", 1);
        } else {
            pId = 1;
            dayId = 1;
        }

        //find out which type of URI has to be queried
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        // A new builder per call keeps an id restriction appended by one request from leaking into
        // the next.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        //based on type, get query and return requested data
        switch (uriType) {
            case PRODUCTIONS:
            case PRODUCTION_ID:
                    // For PRODUCTION_ID the builder ANDs the appended _id term with the caller's
                    // selection, e.g. productions/5 with "name=?" gives roughly "(_id=5) AND
                    // (name=?)".
                    queryBuilder.setTables("productions");
                    if (uriType == PRODUCTION_ID) {
                        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                    }
                // The writable database is used for reads as well.
                sqlDB = database.getWritableDatabase();
                cursor = queryBuilder.query(sqlDB, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;


            case PRODUCTION_DAYS:
            case PRODUCTION_DAYS_ID:
            case PRODUCTION_DAYS_FIREBASE_SYNC:
                    // The firebase branch below calls setTables again, which replaces this plain
                    // table name with the join.
                    queryBuilder.setTables("production_days");
                    if (uriType == PRODUCTION_DAYS_ID) {
                        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                    }
                    if (uriType == PRODUCTION_DAYS_FIREBASE_SYNC) {
                        // The join lets the caller's projection and selection name productions
                        // columns; columns present in both tables, such as _id, must then be
                        // qualified with the table name.
                        queryBuilder.setTables("production_days INNER JOIN productions ON "
                                + "production_days.production_id=productions._id");
                    }
                sqlDB = database.getWritableDatabase();
                cursor = queryBuilder.query(sqlDB, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;


            case LOGS:
            case LOGS_ID:
            case LOGS_FIREBASE_SYNC:
                    queryBuilder.setTables("shots");
                    if (uriType == LOGS_ID) {
                        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                    }
                    if (uriType == LOGS_FIREBASE_SYNC) {
                        // Joins each shot to its production day through shots.production_day_id,
                        // with the same rule about qualifying shared column names.
                        queryBuilder.setTables("shots INNER JOIN production_days ON shots.production_day_id=production_days._id");
                    }
                sqlDB = database.getWritableDatabase();
                cursor = queryBuilder.query(sqlDB, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;


            default:
                // Reached for NO_MATCH and for any code without a case here; the exception reaches
                // the caller uncaught.
                throw new IllegalArgumentException("Unknown URI3: " + uri);
        }
        return cursor;
    }


    // insert a value into the database
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Context context = getContext();

        if (context != null) {
            pSettings = context.getSharedPreferences("Productions", Context.MODE_PRIVATE);
            dSettings = context.getSharedPreferences("Production_Days_Fragment", Context.MODE_PRIVATE);
            pId = pSettings.getLong("pId", 1);
            dayId = dSettings.getLong("dayId", 1);
        } else {
            pId = 1;
            dayId = 1;
        }

        int uriType = sURIMatcher.match(uri);
        long id = 0;
        // The database is opened before the switch, so even an unsupported URI opens it before
        // throwing.
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        try {
            switch (uriType) {
                case PRODUCTIONS:
                    // insertOrThrow raises SQLException on a constraint failure instead of
                    // returning -1; the catch below handles it.
                    id = sqlDB.insertOrThrow("productions", null, values);
                    break;

                case PRODUCTION_DAYS:
                    id = sqlDB.insertOrThrow("production_days", null, values);
                    break;

                case LOGS:
                    id = sqlDB.insertOrThrow("shots", null, values);
                    break;

                default:
                    // Item and firebase URIs land here; IllegalArgumentException is not caught by
                    // either handler below and propagates.
                    throw new IllegalArgumentException("Unknown URI during Insert: " + uri);
            }

            // Runs only when the insert succeeded, since any exception skips straight to a catch.
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (SQLException e) {
            // After a caught failure no row exists, so no URI is returned.
            Log.e(TAG, "Error during Insert: " + e.toString());
            return null;
        } catch (NullPointerException e) {
            // Unlike the SQLException branch this one does not return, so execution continues to
            // the URI building below.
            Log.e(TAG, "Null Pointer Error during Insert: " + e.toString());
        }

        //return a path to the inserted row based on the table
        if (uriType == PRODUCTIONS) {
            return Uri.withAppendedPath(CONTENT_URI_1, String.valueOf(id));
        } if (uriType == PRODUCTION_DAYS) {
            return Uri.withAppendedPath(CONTENT_URI_2, String.valueOf(id));
        }
            // Only LOGS can reach this line after a successful switch, since every other code
            // threw in the default branch.
            return Uri.withAppendedPath(CONTENT_URI_3, String.valueOf(id));

    }

    //no rows are deleted; 0 is returned
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Context context = getContext();

        if (context != null) {
            pSettings = context.getSharedPreferences("Productions", Context.MODE_PRIVATE);
            dSettings = context.getSharedPreferences("Production_Days_Fragment", Context.MODE_PRIVATE);
            pId = pSettings.getLong("pId", 1);
            dayId = dSettings.getLong("dayId", 1);
        } else {
            pId = 1;
            dayId = 1;
        }

        sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();

        return 0;
    }

    //update the rows of the table matched by the URI
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        Context context = getContext();

        if (context != null) {
            pSettings = context.getSharedPreferences("Productions", Context.MODE_PRIVATE);
            dSettings = context.getSharedPreferences("Production_Days_Fragment", Context.MODE_PRIVATE);
            pId = pSettings.getLong("pId", 1);
            dayId = dSettings.getLong("dayId", 1);
        } else {
            pId = 1;
            dayId = 1;
        }

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        // Stays 0 if an exception is caught, so the caller then sees no rows updated.
        int rowsUpdated = 0;
        try {
            switch (uriType) {
                case PRODUCTIONS:
                    // Table-wide cases pass the selection straight through; a null selection
                    // updates every row of the table.
                    rowsUpdated = sqlDB.update("productions", values, selection, selectionArgs);
                    break;
                case PRODUCTION_ID:
                    String idProduction = uri.getLastPathSegment();
                    // With no selection only the id restricts the update; otherwise e.g. id 7 and
                    // selection "scene=?" give "_id=7 and (scene=?)". The selection is wrapped
                    // in parentheses, so any OR it contains stays within the id restriction.
                    if (TextUtils.isEmpty(selection)) {
                        rowsUpdated = sqlDB.update("productions",
                                values,
                                "_id=" + idProduction,
                                null);
                    } else {
                        rowsUpdated = sqlDB.update("productions",
                                values,
                                "_id=" + idProduction
                                        + " and ("
                                        + selection + ")",
                                selectionArgs);
                    }

                    break;

                case PRODUCTION_DAYS:
                    rowsUpdated = sqlDB.update("production_days", values, selection, selectionArgs);
                    break;
                case PRODUCTION_DAYS_ID:
                    // Uses the same id-plus-parenthesised-selection scheme as the production id
                    // case.
                    String idProductionDay = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        rowsUpdated = sqlDB.update("production_days",
                                values,
                                "_id=" + idProductionDay,
                                null);
                    } else {
                        rowsUpdated = sqlDB.update("production_days",
                                values,
                                "_id=" + idProductionDay
                                        + " and ("
                                        + selection + ")",
                                selectionArgs);
                    }

                    break;

                case LOGS:
                    rowsUpdated = sqlDB.update("shots", values, selection, selectionArgs);
                    break;
                case LOGS_ID:
                    String idLog = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        rowsUpdated = sqlDB.update("shots",
                                values,
                                "_id=" + idLog,
                                null);
                    } else {
                        rowsUpdated = sqlDB.update("shots",
                                values,
                                "_id=" + idLog
                                        + " and ("
                                        + selection + ")",
                                selectionArgs);
                    }

                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Notifies even when rowsUpdated is 0, as long as update did not throw.
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (SQLException e) {
            // SQL and null pointer failures are logged and swallowed; only the
            // IllegalArgumentException from the default branch reaches the caller.
            e.printStackTrace();
            Log.e(TAG, "Error during update: " + e.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Null Pointer Error during update: " + e.toString());
        }

        return rowsUpdated;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
