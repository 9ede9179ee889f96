/*
 * Opens a SQLite database for ordering and billing data, defaulting to schema version 5 when built
 * from just a context and name. onCreate writes the complete current schema in one pass and seeds
 * sample rows: dish categories, dishes, floors, seats, payments, delivery contacts, kitchen
 * printers and cooking styles. A freshly created database therefore never goes through onUpgrade.
 * onUpgrade brings an older file forward step by step through a switch whose cases fall through,
 * each case adding what one schema version introduced. Any schema change has to be made in both
 * methods so that new and upgraded files match.
 */
package com.dalradex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalradex.utils.SimbolUtils;

public class CreateDatabase extends SQLiteOpenHelper {
	/**
	 * Schema version used by the two-argument constructor. Raising it makes SQLiteOpenHelper call
	 * onUpgrade with the stored version as oldVersion.
	 */
	private final static int VERSION = 5;

	public CreateDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public CreateDatabase(Context context, String name) {
		// Chains to the four-argument constructor with VERSION and no cursor factory.
		this(context,name,VERSION);
	}
	public CreateDatabase(Context context, String name, int version)
	{
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		//菜谱分类表，主键，名称，打印类型，打印机id，信息
		sql = "create table if not exists Ftypes(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"name\t\t\tvarchar(50),printtype\tint,printerid    int,info      \tvarchar(100))";
		db.execSQL(sql);
		// As the first row in an empty table, this category gets id 1, which the seed dishes below
		// reference through type_id 1.
		sql = "insert into Ftypes(name, printtype, printerid, info) values('荤菜', 0, -1, '')";
		db.execSQL(sql);
		//菜谱表,主键，编号，名称，分类,价格,单位(份/斤等),打折(百分比)，助记符,附加图片,推荐(0:不是/1：是)
		//创建日期(年-月-日 时：分：秒),备注
		sql = "create table if not exists Foods(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
		"code\t\t\tvarchar(10),name\t\t\tvarchar(50),type_id\t\t\tint,"+
		"price\t\t\tfloat,unit  \t\tvarchar(10),rebate\t\tint,helpcode\t\tvarchar(10),photo\t\tblob,"+
				"recommend       int,buildtime   varchar(30),info      \tvarchar(300))";
		db.execSQL(sql);
		// Every seed dish gets the current time text from SimbolUtils as its buildtime, spliced
		// into the SQL between quotes.
		sql = "insert into Foods(code, name, type_id, price, unit, rebate, helpcode, recommend, buildtime, info) values('1001'," +
				" '水煮牛肉', 1, 20.5, '份', 100, 'sznr', 0, '"+SimbolUtils.getCurrentDataTimeString()+"', '')";
		db.execSQL(sql);
		sql = "insert into Foods(code, name, type_id, price, unit, rebate, helpcode, recommend, buildtime, info) values('1002'," +
				" '小鸡炖蘑菇', 1, 15, '份', 100, 'xjdmg', 0, '"+SimbolUtils.getCurrentDataTimeString()+"', '')";
		db.execSQL(sql);
		sql = "insert into Foods(code, name, type_id, price, unit, rebate, helpcode, recommend, buildtime, info) values('1003'," +
				" '夫妻肺片', 1, 30, '份', 100, 'fqfp', 0, '"+SimbolUtils.getCurrentDataTimeString()+"', '')";
		db.execSQL(sql);
		
		//区域表:主键，名称，信息
		sql = "create table if not exists Floors(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"name\t\t\tvarchar(50),info      \tvarchar(100))";
		db.execSQL(sql);
		sql = "insert into Floors(name, info) values('大厅', '')";
		db.execSQL(sql);

		//座位表: 主键， 编码，名称，区域，座位数，服务费，备注
		sql = "create table if not exists Seats(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"code\t\t\tvarchar(10),name\t\t\tvarchar(50),floor_id\t\t\tint,sites\t\t\tint,"+
			"servicemoney\t\t\tfloat,info      \tvarchar(100))";
		db.execSQL(sql);
		// The seats reference floor_id 1, which is the single floor row inserted just above.
		sql = "insert into Seats(code, name, floor_id, sites, servicemoney, info) values('1001', '台001', 1, 8, 0, '')";
		db.execSQL(sql);
		sql = "insert into Seats(code, name, floor_id, sites, servicemoney, info) values('1002', '台002', 1, 8, 0, '')";
		db.execSQL(sql);
		sql = "insert into Seats(code, name, floor_id, sites, servicemoney, info) values('1003', '台003', 1, 8, 0, '')";
		db.execSQL(sql);		
		
		//结算表：主键,流水单号,菜单列表,数量,支付金额,服务费，抹零，扣除提成，实收款，付款时间,台名,信息
		sql = "create table if not exists Payments(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"billid\t\t\tvarchar(30),foodlist\t\t\ttext,foodcounts\t\tint,"+
				"paymoney\t\t\tfloat,servicemoney\t\t\tfloat,clearmoney\t\t\tfloat,"+
				"kouchumoney\t\t\tfloat,realpaymoney\t\t\tfloat,paydt\t\t\t\tvarchar(30),"+
				"seatname\t\t\t\tvarchar(30),info      \tvarchar(100))";
		db.execSQL(sql);
		
		//外卖联系人表:主键，电话，姓名，地址，备注
		sql = "create table if not exists Waimais(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"phone\t\t\tvarchar(30),name\t\t\tvarchar(50),address\t\t\t\tvarchar(300),info      \tvarchar(100))";
		db.execSQL(sql);
		
		//厨房打印机表:主键,名称,网络打印ip地址,网络打印端口,宽度,是否开启,备注
		sql = "create table if not exists KPrinters(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"name\t\t\t\tvarchar(30),netip\t\t\tvarchar(30),netport\t\t\tint,width    \t\tint,"+
				"online\t\t\tint,info      \tvarchar(100))";
		db.execSQL(sql);
		
		//做法表:主键,名称,备注
		sql = "create table if not exists Zuofas(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"name\t\t\t\tvarchar(30),info      \tvarchar(100))";
		db.execSQL(sql);
		sql = "insert into Zuofas(name, info) values('微辣', '')";
		db.execSQL(sql);
		sql = "insert into Zuofas(name, info) values('中辣', '')";
		db.execSQL(sql);
		sql = "insert into Zuofas(name, info) values('大辣', '')";
		db.execSQL(sql);
		sql = "insert into Zuofas(name, info) values('少盐', '')";
		db.execSQL(sql);
		sql = "insert into Zuofas(name, info) values('少油', '')";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		// 各版本依次向下执行升级
		switch (oldVersion)
		{
		// No case ends with break, so execution starts at the stored version and runs every later
		// step. For example, oldVersion 2 runs cases 2, 3 and 4, while oldVersion 4 runs only case
		// 4. A version with no case runs nothing.
		case 1:
			//增加外卖联系人表
			sql = "create table if not exists Waimais(id\t INTEGER PRIMARY KEY AUTOINCREMENT,phone\t\t\tvarchar(30),"+
					"name\t\t\tvarchar(50),address\t\t\t\tvarchar(300),info      \tvarchar(100))";
			db.execSQL(sql);
			
		case 2:
			//更改菜谱分类表(添加打印机id)
			sql = "alter table Ftypes add column printerid int";
			db.execSQL(sql);
			//增加厨房打印机表
			sql = "create table if not exists KPrinters(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"name\t\t\t\tvarchar(30),netip\t\t\tvarchar(30),netport\t\t\tint,"+
					"online\t\t\tint,info      \tvarchar(100))";
			db.execSQL(sql);
		case 3:	
			//增加做法表
			sql = "create table if not exists Zuofas(id\t INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"name\t\t\t\tvarchar(30),info      \tvarchar(100))";
			db.execSQL(sql);
			// These are the same five seed styles as in onCreate, so new and upgraded databases
			// list them alike.
			sql = "insert into Zuofas(name, info) values('微辣', '')";
			db.execSQL(sql);
			sql = "insert into Zuofas(name, info) values('中辣', '')";
			db.execSQL(sql);
			sql = "insert into Zuofas(name, info) values('大辣', '')";
			db.execSQL(sql);
			sql = "insert into Zuofas(name, info) values('少盐', '')";
			db.execSQL(sql);
			sql = "insert into Zuofas(name, info) values('少油', '')";
			db.execSQL(sql);
		case 4:		
			//更改厨房打印机表(添加打印机宽度)
			sql = "alter table KPrinters add column width int";
			db.execSQL(sql);
		}
	}
}
