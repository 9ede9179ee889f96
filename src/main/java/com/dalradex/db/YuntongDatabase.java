/*
 * Opens a SQLite database at schema version 1 by default without defining any tables. onCreate and
 * onUpgrade are both empty, so a newly created file has no tables, and any tables must already be
 * in the file or be added by callers.
 */
package com.dalradex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YuntongDatabase extends SQLiteOpenHelper {
	private final static int VERSION = 1;

	public YuntongDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public YuntongDatabase(Context context, String name) {
		this(context,name,VERSION);
	}
	public YuntongDatabase(Context context, String name, int version)
	{
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
