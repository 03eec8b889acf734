/*
 * Caches API ads locally in SQLite. newDB opens one database file per adapterId, such as
 * dbtapi_7.db for adapter 7, and creating it makes identical ban, itst and splash tables. The
 * other methods query, delete or build rows for one of those tables.
 */
package com.weltaria.adsapi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存的API广告：每个adapterId一个数据库，每种广告位（ban、itst、splash）一张表
 */
public class DBManageUtils {

	private static DBManageUtils instance;

	/**
	 * Created on first use; synchronized so that concurrent first calls get the same instance.
	 */
	public static synchronized DBManageUtils getInstance() {
		if (instance == null) {
			instance = new DBManageUtils();
		}
		return instance;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context, int adapterId, int version) {
			super(context, "dbtapi_" + adapterId + ".db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : new String[] { "ban", "itst", "splash" }) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " adsReleaseTiem INTEGER, adsTimeRange INTEGER, changeTime INTEGER,"
						+ " status TEXT, errMsg TEXT, positionType TEXT, data TEXT)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Each call builds a new helper and opens a writable connection, which nothing here closes.
	 */
	public SQLiteDatabase newDB(Context context, int adapterId, int version) {
		return new Helper(context, adapterId, version).getWritableDatabase();
	}

	/** 某种广告位的缓存，先存的在前 */
	public Cursor getVData(Context context, String positionType, SQLiteDatabase db) {
		// positionType is used as the table name, so it must be ban, itst or splash, or the query
		// fails on a missing table.
		return db.query(positionType, null, null, null, null, null, "_id ASC");
	}

	public void setVdelete(Context context, String positionType, String data, SQLiteDatabase db) {
		// Removes every row whose data text matches, so duplicates of one ad are removed together.
		db.delete(positionType, "data = ?", new String[] { data });
	}

	/**
	 * Only builds the column values for one row; nothing is written to the database here.
	 */
	public ContentValues setVsaveData(Context context, long adsReleaseTiem, long adsTimeRange, int changeTime,
			String status, String errMsg, String positionType, String data) {
		ContentValues values = new ContentValues();
		values.put("adsReleaseTiem", adsReleaseTiem);
		values.put("adsTimeRange", adsTimeRange);
		values.put("changeTime", changeTime);
		values.put("status", status);
		values.put("errMsg", errMsg);
		values.put("positionType", positionType);
		values.put("data", data);
		return values;
	}
}
