/*
 * Opens the app's SQLite database. On first creation it makes the push message table, with an
 * autoincrement id and text columns for user, type, content and date; upgrades leave the schema
 * unchanged.
 */
package com.lorlara.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class LorlaRaDBOpenHelper extends SQLiteOpenHelper {

	public LorlaRaDBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/*
	 * 推送消息表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table lorlara_pushmessage (id integer primary key autoincrement,"
				+ " userid text, type text, content text, date text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
