/*
 * Defines the SQLite file zhuanjifenbao.db at schema version 2, holding the user table used by
 * UserInfoHelper and the configs table used by ConfigsHelper.
 */
package com.zenretro.zhuanjifenbao.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{

	public DBOpenHelper(Context context){
		// A higher version number makes SQLiteOpenHelper call onUpgrade on existing installs the
		// next time the database is opened.
		super(context, "zhuanjifenbao.db",null,2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (id integer primary key autoincrement,uid varchar(20),utype integer,  username varchar(50),  figureurl_qq varchar(50),password varchar(50),qqkey varchar(50),avatar varchar(100),email varchar(50),registertime varchar(50),registerip varchar(50),loginip varchar(50),invite varchar(50),jifenbao varchar(50),alipay varchar(50),alipay_name varchar(50),lastlogintime varchar(50),weixin_uid varchar(50),is_uz integer,is_block integer,is_del integer,yaoqing_count integer,renwu_count integer,is_hongbao integer)");
		
		// SQLite does not enforce varchar lengths, so values longer than 50 characters are still
		// stored.
		db.execSQL("CREATE TABLE configs (id integer primary key autoincrement,config_key varchar(50),config_value varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and rebuilds them empty, losing all stored user and
		// config rows.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS configs");
		this.onCreate(db);
	}
}
