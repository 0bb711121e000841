/*
 * Stores license usage records in a local SQLite database and reads them back as JSON. The
 * constructor wraps an SQLiteOpenHelper that creates the single license_usage table the first time
 * the database is opened. writeValues inserts one row, deleteValue removes matching rows and
 * queryUsages turns matching rows into a JSONArray. Each method opens the database, does one
 * operation and closes it, so no connection is kept between calls.
 */
package com.renrolia.mobblicense;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDbHelper {

    private static final String TAG = "LicenseUtils";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MobbLicense.db";

    /**
     * Created once per helper; the database file is only opened when one of the methods asks for a
     * database.
     */
    SQLiteOpenHelper openHelper;

    public LicenseDbHelper (Context context ) {
        openHelper = new SQLiteOpenHelper(context,DATABASE_NAME,null,DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet; _id is an INTEGER PRIMARY
                // KEY, so SQLite assigns it as the row id that insert returns.
                db.execSQL("CREATE TABLE " + "license_usage" + " (" +
                        "_id" + " INTEGER PRIMARY KEY," +
                        "license_id" + " TEXT," +
                        "usage_date" + " TEXT," +
                        "ip_address" + " TEXT," +
                        "product_version" + " TEXT," +
                        "deviceInfo" + " TEXT," +
                        "success" + " TEXT" +
                        " )");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
    }

    public long writeValues(ContentValues values, String tableName) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails.
        long id = db.insert(tableName,null,values);
        db.close();
        return  id;
    }


    public void deleteValue(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db= openHelper.getReadableDatabase();
        // Rows matching whereClause, with its ? placeholders filled from whereArgs, are removed
        // from license_usage.
        db.delete("license_usage", whereClause, whereArgs);

        db.close();
    }


    public JSONArray queryUsages(String tableName, String[] columns, String selection,
                                 String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db= openHelper.getReadableDatabase();
        JSONArray usages = new JSONArray();



        Cursor cursor = db.query(
                tableName,   // The table to query
                columns,             // The columns to return
                selection,               // The columns for the WHERE clause
                selectionArgs,           // The values for the WHERE clause
                groupBy,
                having,
                orderBy               // The sort order
        );


        if (cursor != null) {
            while(cursor.moveToNext()) {
                try {
                    JSONObject usage = new JSONObject();
                    // The four columns are looked up by name, so the columns passed to the query
                    // must include usage_date, product_version, deviceInfo and success; a missing
                    // one throws IllegalArgumentException, which the JSONException handler does
                    // not catch.
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("usage_date"));
                    String productVersion = cursor.getString(cursor.getColumnIndexOrThrow("product_version"));
                    String deviceInfo = cursor.getString(cursor.getColumnIndexOrThrow("deviceInfo"));
                    String success = cursor.getString(cursor.getColumnIndexOrThrow("success"));
                    usage.put("date", date);
                    usage.put("product_version", productVersion);
                    usage.put("device_info", deviceInfo);
                    usage.put("success", success);

                    usages.put(usage);
                } catch (JSONException e){
                    // A row that cannot be put into JSON is skipped, and the remaining rows are
                    // still returned.
                    Log.d(TAG,"Problem adding usage to the report, ignoring it");
                }
            }
        }

        db.close();
        return usages;

    }


}
