/*
 * Opens the app's index.db, whose single table, indexhelper, holds a path, a begin offset and a
 * word per row; Read.loadBegins reads its begin column. An upgrade drops the table, with every row
 * in it, and then recreates it empty.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndexHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "index.db";
	private static final int DB_VERSION = 1;

	public IndexHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table indexhelper (path text, begin integer, word text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists indexhelper");
		onCreate(db);
	}
}
