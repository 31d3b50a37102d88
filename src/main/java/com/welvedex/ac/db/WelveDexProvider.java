/*
 * Exposes the trip_record table through a content provider. A static UriMatcher maps three URI
 * shapes to codes: the whole table, one row by _id, and rows by recordid. query, insert, update
 * and delete switch on that code to choose the table and any extra WHERE term, and throw
 * IllegalArgumentException for other URIs. All operations share the one DataBaseOpenHelper created
 * in onCreate. query registers its cursor on the URI; insert notifies only on success, while
 * update and delete always notify, so observers of the cursor are told to reload.
 */
package com.welvedex.ac.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import me.valvanix.framework.util.DebugLog;

public class WelveDexProvider extends ContentProvider {

    public static final String AUTHORITY = "com.welvedex.ac.provider";

    /**
     * These match the patterns registered below. A numeric record id is appended to the recordId
     * URI.
     */
    public static final Uri TRIP_RECORD_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/" + "trip_record");
    public static final Uri TRIP_RECORD_RECORDID_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/" + "trip_record" + "/recordId");

    /**
     * Codes returned by sUriMatcher; each method switches on them.
     */
    private static final int TBTripRecord = 1;
    private static final int TBTripRecord_Id = 2;
    private static final int TBTripRecordRecordId = 3;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "trip_record", TBTripRecord);
        // "#" matches only a numeric segment, so "trip_record/7" lands here and
        // "trip_record/recordId/7" matches the third pattern. Record ids must be numeric to match.
        sUriMatcher.addURI(AUTHORITY, "trip_record/#", TBTripRecord_Id);
        sUriMatcher.addURI(AUTHORITY, "trip_record/recordId/#", TBTripRecordRecordId);
    }

    private DataBaseOpenHelper mDataBase;

    public WelveDexProvider() {
    }

    @Override
    public boolean onCreate() {
        mDataBase = new DataBaseOpenHelper(getContext());
        // Returning true reports a successful start. The database file is opened only on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Passes null for groupBy and having; the static query supplies the default order.
        Cursor c = query(mDataBase, uri, projection, selection, selectionArgs,
                null, null, sortOrder);
        // A notifyChange on this URI then reaches anyone observing the returned cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        String table = null;
        // Only the whole-table URI accepts inserts; id-based URIs throw.
        switch (sUriMatcher.match(uri)) {
            case TBTripRecord:
                table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values; a null argument becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        Uri url = null;
        SQLiteDatabase db = mDataBase.getWritableDatabase();

        // insert returns -1 on failure, and then this method logs and returns null without
        // notifying. For example, new row 12 yields the table URI with /12 appended.
        long rowId = db.insert(table, null, values);
        if (rowId > 0) {
            url = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            DebugLog.loge("Failed to insert row into " + uri);
        }
        return url;
    }

    /**
     * @function 根据不同的URI条件删除，返回影响的记录数
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDataBase.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
            case TBTripRecord: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                count = db.delete(table, selection, selectionArgs);
                break;
            }
            case TBTripRecord_Id: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                // Path segments are [trip_record, id], so index 1 holds the id. A caller selection
                // is ANDed in inside parentheses. For example, id 5 with selection "type=?" gives
                // _id=5 AND (type=?).
                String id = uri.getPathSegments().get(1);
                count = db.delete(
                        table,
                        "_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            }
            case TBTripRecordRecordId: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                // Path segments are [trip_record, recordId, value], so index 2 holds the record
                // id.
                String recordId = uri.getPathSegments().get(2);
                count = db.delete(
                        table,
                        "recordid"
                                + "="
                                + recordId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * @function 更新数据库
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDataBase.getWritableDatabase();

        // The cases mirror delete: the whole table, a row by _id, or rows by recordid, each with
        // the caller selection ANDed in.
        switch (sUriMatcher.match(uri)) {
            case TBTripRecord: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                count = db.update(table, values, selection, selectionArgs);
                break;
            }
            case TBTripRecord_Id: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                String id = uri.getPathSegments().get(1);
                count = db.update(
                        table,
                        values,
                        "_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            }
            case TBTripRecordRecordId: {
                String table = DataBaseOpenHelper.TABLE_TRIP_RECORD;
                String recordId = uri.getPathSegments().get(2);
                count = db.update(
                        table,
                        values,
                        "recordid"
                                + "="
                                + recordId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A static entry point, so code holding a DataBaseOpenHelper gets the same URI handling and
     * default order without a ContentResolver. An empty sortOrder falls back to create_time DESC,
     * newest first.
     */
    public static Cursor query(DataBaseOpenHelper database, Uri uri,
                               String[] projection, String selection, String[] selectionArgs,
                               String groupBy, String having, String sortOrder) {
        SQLiteDatabase db;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrder;

        switch (sUriMatcher.match(uri)) {
            case TBTripRecord:
                qb.setTables(DataBaseOpenHelper.TABLE_TRIP_RECORD);
                defaultOrder = TextUtils.isEmpty(sortOrder) ? "create_time DESC" : sortOrder;
                break;
            case TBTripRecord_Id:
                qb.setTables(DataBaseOpenHelper.TABLE_TRIP_RECORD);
                // The three appendWhere calls join with no spaces into _id=<id>.
                // SQLiteQueryBuilder then combines this with the caller's selection using AND.
                qb.appendWhere("_id");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                defaultOrder = TextUtils.isEmpty(sortOrder) ? "create_time DESC" : sortOrder;
                break;
            case TBTripRecordRecordId:
                qb.setTables(DataBaseOpenHelper.TABLE_TRIP_RECORD);
                qb.appendWhere("recordid");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(2));
                defaultOrder = TextUtils.isEmpty(sortOrder) ? "create_time DESC" : sortOrder;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The database is opened only after the URI has matched, so an unknown URI throws without
        // touching the file.
        db = database.getReadableDatabase();
        return qb.query(db, projection, selection, selectionArgs, groupBy,
                having, defaultOrder);
    }

}
