/*
 * Opens a SQLite database of delivery contacts and payments, defaulting to schema version 4.
 * onCreate makes a Waimais table with the same columns as in CreateDatabase. It also makes a
 * Payments table holding a phone and a text paystring, a different layout from CreateDatabase's
 * Payments.
 */
package com.dalradex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaymentDatabase extends SQLiteOpenHelper {
	private final static int VERSION = 4;

	public PaymentDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public PaymentDatabase(Context context, String name) {
		this(context,name,VERSION);
	}
	public PaymentDatabase(Context context, String name, int version)
	{
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		//外卖联系人表:主键，电话，姓名，地址，备注
		sql = "create table if not exists Waimais(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"phone\t\t\tvarchar(30),name\t\t\tvarchar(50),address\t\t\t\tvarchar(300),info      \tvarchar(100))";
		db.execSQL(sql);

		sql = "create table if not exists Payments(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"phone\t\t\tvarchar(30),paystring\t\t\ttext,info      \tvarchar(100))";
		db.execSQL(sql);
	}

	/**
	 * Makes no changes, so after a version increase the existing tables keep their layout and only
	 * the stored version moves.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
