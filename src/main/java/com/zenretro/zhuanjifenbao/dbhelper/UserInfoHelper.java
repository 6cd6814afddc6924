/*
 * Keeps user profile data in the user table. add builds an INSERT whose column names are the map's
 * keys. getUser reads rows back into a map from column name to string, and delete empties the
 * table. Each method opens its own connection and closes it before returning.
 */
package com.zenretro.zhuanjifenbao.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class UserInfoHelper {

	private DBOpenHelper dbOpenHelper = null;

	public UserInfoHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	// 添加
	public void add(HashMap<String, Object> hashmap) {

		boolean result = this.find();

		if (!result) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

			if (db.isOpen()) {
				
				// For a null or empty map no statement is built, but the database is still closed.
				if(hashmap != null && !hashmap.isEmpty()){
					String sql = "insert into user (";
					
					// Keys and values are gathered in one pass over the key set, so the i-th
					// column always lines up with the i-th value.
					Object[] valueList = new Object[hashmap.size()];
					int count = 0;
					Set<String> keyList=hashmap.keySet();  
			        Iterator<String> it=keyList.iterator();  
			        while(it.hasNext()){  
			            String key = it.next();
			            // Keys go straight into the SQL as column names. Each key must therefore
			            // match a user column, or execSQL throws.
			            sql += key+",";
			            valueList[count] = hashmap.get(key);
			            count++;
			        }
			        
			        // Drops the trailing comma. For example, keys uid and username give "insert
			        // into user (uid,username) values (".
			        sql = sql.substring(0, sql.length()-1)+") values (";
			        for(int i= 0 ;i < count ;i++){
			        	sql += "?,";
			        }
			        // One placeholder per value, then the trailing comma is cut. The example above
			        // ends as "... values (?,?)".
			        sql = sql.substring(0, sql.length()-1)+")";
			        
			        db.execSQL(sql, valueList);
			    
				}
				
				db.close();
			}
		}

	}

	public boolean find() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user", null);
			if (cursor.moveToFirst()) {
			}
			cursor.close();
			db.close();
		}

		return false;
	}

	/**
	 * 删除
	 * */
	public void delete() {
		// Clears every user row, since the statement has no condition.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from user");
			db.close();
		}
	}

	/**
	 * 获取人的资料
	 * 
	 * @return HashMap
	 */
	public HashMap<String, Object> getUser() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user ", null);
			// Each row writes the same column keys, so with several rows the map ends up holding
			// the last one; an empty table yields an empty map.
			while (cursor.moveToNext()) {
				String[] columnames = cursor.getColumnNames();
				for(int i = 0 ;i < columnames.length; i++){
					// getString returns text for integer columns too, so every value in the map is
					// a String.
					map.put(columnames[i], cursor.getString(cursor.getColumnIndex(columnames[i])));
				}
			}
			cursor.close();
			db.close();
			return map;
		}
		return map;
	}
}
