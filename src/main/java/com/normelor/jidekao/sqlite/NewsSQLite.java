/*
 * Keeps a one-column SQLite table of news URLs that were already shown, so NewsSort can tell new
 * entries from old ones. hasNews and addNews open the database on demand through the helper.
 */
package com.normelor.jidekao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能描述:记住已经显示过的新闻链接 <br>
 */
public class NewsSQLite extends SQLiteOpenHelper {

	public NewsSQLite(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so inserting the same URL twice fails; insert reports this by
		// returning -1 instead of throwing.
		db.execSQL("create table news (url text primary key)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 这条新闻是否已经显示过
	 */
	public boolean hasNews(String url) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select url from news where url = ?", new String[] { url });
		// moveToFirst is true only when a row with this url exists.
		boolean has = cursor.moveToFirst();
		cursor.close();
		return has;
	}

	/**
	 * 记住这条新闻
	 */
	public void addNews(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		getWritableDatabase().insert("news", null, values);
	}
}
