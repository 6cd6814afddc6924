/*
 * Stores string key/value pairs in the configs table of the DBOpenHelper database. Every method
 * opens its own connection and closes it before returning. add inserts only when the private find
 * check returns false, delete removes rows by key, and getConfig reads a value back.
 */
package com.zenretro.zhuanjifenbao.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConfigsHelper {

	private DBOpenHelper dbOpenHelper = null;

	public ConfigsHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	// 添加
	public void add(String key, String value) {

		boolean result = this.find();

		if (!result) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

			if (db.isOpen()) {

				db.execSQL(
						"insert into configs (config_key,config_value) values (?,?)",
						new Object[] { key, value });

				// Closed after each write, so every call pays for opening the database again.
				db.close();
			}
		}

	}

	public void delete(String key) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row with this key, not just one.
			db.execSQL("delete from configs where config_key =?",
					new Object[] { key });
			db.close();
		}
	}

	/**
	 * 获取配置 config
	 * 
	 * @return String
	 */
	public String getConfig(String key) {
		// Returned as "" when the database is not open or no row matches.
		String val = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from configs where config_key=? ",
					new String[] { key });
			// If several rows share the key, each pass overwrites val, so the last row read wins.
			while (cursor.moveToNext()) {
				val = cursor.getString(cursor.getColumnIndex("config_value"));
			}
			cursor.close();
			db.close();
			return val;
		}
		return val;
	}

	private boolean find() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from configs", null);
			if (cursor.moveToFirst()) {
			}
			cursor.close();
			db.close();
		}

		return false;
	}

}
