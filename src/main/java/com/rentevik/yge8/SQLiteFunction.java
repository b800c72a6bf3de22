/*
 * Every static accessor goes through db(), which keeps one helper and returns its writable
 * database. Values are stored one key per row, so the server profile takes three rows, and a write
 * replaces any row with the same key.
 */
package com.rentevik.yge8;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentevik.yge8.CommonCls.TSettingItem;

/**
 * The app's own small store: one key and value table in a SQLite database on the application's
 * context (the server profile, the client's token, the page shown last).
 */
public class SQLiteFunction extends SQLiteOpenHelper {
	private static SQLiteFunction instance = null;
	private final Context context;

	private SQLiteFunction(Context context) {
		super(context, "yge8.db", null, 1);
		this.context = context;
	}

	private static synchronized SQLiteDatabase db() {//打开当前Application的数据库
		// The helper is rebuilt when the application instance it was made with is no longer the
		// current one; otherwise the same helper is reused.
		if (instance == null || instance.context != MyApplication.getInstance()) {
			instance = new SQLiteFunction(MyApplication.getInstance());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sys_keyvalue (keyname TEXT PRIMARY KEY, keyvalue TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static String getValue(String keyName) {//没有时返回""
		Cursor c = db().rawQuery("SELECT keyvalue FROM sys_keyvalue WHERE keyname = ?", new String[]{keyName});
		try {
			// A missing key and a stored empty value both read as ""; a stored SQL NULL would read
			// as null.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static void setValue(String keyName, String keyValue) {
		ContentValues cv = new ContentValues();
		cv.put("keyname", keyName);
		cv.put("keyvalue", keyValue);
		// CONFLICT_REPLACE on the keyname primary key makes this insert replace an existing row.
		db().insertWithOnConflict("sys_keyvalue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void setMainViewCurrent(String currentView) {//保存当前页面
		setValue("mainview_current", currentView);
	}

	public static String getMainViewCurrent() {
		return getValue("mainview_current");
	}

	public static TSettingItem getSettingItem() {//服务器方案
		TSettingItem item = new TSettingItem();
		// Before any save each field reads as "", so a fresh install has an empty host.
		item.server_scheme = getValue("server_scheme");
		item.server_host = getValue("server_host");
		item.server_port = getValue("server_port");
		return item;
	}

	public static void setSettingItem(TSettingItem item) {
		setValue("server_scheme", item.server_scheme);
		setValue("server_host", item.server_host);
		setValue("server_port", item.server_port);
	}
}
