/*
 * Stores push messages per user in the SQLite table lorlara_pushmessage, one row per message with
 * user id, type, content and a timestamp string. insert stamps each row with the current local
 * time. query, count and delete select by user id, and query and delete also filter by type unless
 * the type is empty. query returns the rows as a JSON array, newest first.
 */
package com.lorlara.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBController {
	private LorlaRaDBOpenHelper dbOpenHelper;

	public DBController(Context Acontext) {
		// Every public method gets its database from this helper, opened here at schema version 1.
		dbOpenHelper = new LorlaRaDBOpenHelper(Acontext, "kdianwyld.db", null, 1);
	}

	/*
	 * 查询消息
	 */
	public JSONArray query(String userid, String type)
			throws JSONException {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String strWhere = "";
		String[] whereArgs;
		// type must not be null, and the empty string drops the type filter so every type for the
		// user is returned. String.valueOf turns a null userid into the text "null", which is then
		// matched literally.
		if (type.equals("")) {
			strWhere = "userid=?";
			whereArgs = new String[] { String.valueOf(userid) };
		} else {
			strWhere = "userid=? and type=?";
			whereArgs = new String[] { String.valueOf(userid), type };
		}
		// Sorting on the date text gives newest first because insert writes zero-padded fields
		// from year down to second, so text order is time order.
		Cursor cursor = db.query("lorlara_pushmessage", new String[] {
				"id", "type", "content", "date" }, strWhere, whereArgs, null, null,
				"date desc");
		int Index_type = cursor.getColumnIndexOrThrow("type");
		int Index_content = cursor.getColumnIndexOrThrow("content");
		int Index_id = cursor.getColumnIndexOrThrow("id");
		int Index_date = cursor.getColumnIndexOrThrow("date");
		JSONArray serArr = new JSONArray();
		while (cursor.moveToNext()) {
			// The type and content columns are renamed to the keys mailTyp and mailContent, and
			// every row is marked isshow true. With no matching rows the array is empty.
			JSONObject SerObject = new JSONObject();
			SerObject.put("id", cursor.getString(Index_id));
			SerObject.put("mailTyp", cursor.getString(Index_type));
			SerObject.put("mailContent", cursor.getString(Index_content));
			SerObject.put("date", cursor.getString(Index_date));
			SerObject.put("isshow", true);
			serArr.put(SerObject);
		}
		cursor.close();
		return serArr;
	}

	/*
	 * 消息的条数
	 */
	public int count(String userid) {
		int num = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.query("lorlara_pushmessage", new String[] {
				"type", "content" }, "userid=?",
				new String[] { String.valueOf(userid) }, null, null, null);
		// Counts the user's rows across all types. The two columns are fetched only to run the
		// query.
		num = cursor.getCount();
		cursor.close();
		return num;
	}

	/*
	 * 删除消息
	 */
	public int delete(String userid, String type) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Log.d("tag-------------id", "getMessage---" + userid + "getMessage---"
				+ type);
		String strWhere = "";
		String[] whereArgs;
		if (type.equals("")) {
			strWhere = "userid=?";
			whereArgs = new String[] { String.valueOf(userid) };
		} else {
			strWhere = "userid=? and type=?";
			whereArgs = new String[] { String.valueOf(userid), type };
		}
		// Returns how many rows were removed, 0 when none matched. The type rule is the same as in
		// query.
		int num = db.delete("lorlara_pushmessage", strWhere, whereArgs);
		return num;
	}

	/*
	 * 增加新的消息
	 */
	public void insert(String userid, String type, String content) {
		ContentValues newValues = new ContentValues();
		newValues.put("type", type);
		newValues.put("userid", userid);
		newValues.put("content", content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//实例化一个Date对象
		Date date = new Date();
		//将当前时间按指定模式格式化。
		newValues.put("date", sdf.format(date));
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.insert("lorlara_pushmessage", null, newValues);
	}
}
