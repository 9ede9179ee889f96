/*
 * Loads a per-user SQLite database into shared lists held in GlobalVar. openSqliteData builds the
 * file path from the cache directory and GlobalVar.current_phone, opens the database for reading,
 * calls nine query methods in turn, then closes it. Each query method clears its list, runs select
 * * on one table, copies each row's columns by name into a new item, appends the item, and closes
 * its cursor. Because lists are cleared first, a repeated call replaces their contents instead of
 * appending. GlobalVar.current_phone must be set before the call, since it picks the file.
 */
package com.dalradex.cnetinventory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalradex.db.PaymentDatabase;
import com.dalradex.structs.CTypeItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.GTypeItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.PosPayItem;
import com.dalradex.structs.STypeItem;
import com.dalradex.structs.SettleAccountItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.structs.UnitItem;

public class WrSqliteData
{
	/**
	 * Does nothing, because every method here is static and callers use the class directly.
	 */
	public WrSqliteData()
	{
	}
    /**
     * Path example: a cache directory of /cache and current_phone 138 give /cache/db138.sqlite, so
     * each phone number has its own file.
     */
    public static void openSqliteData(Context cxt) {
        String dbpathstr = GlobalVar.getDiskCacheDir(cxt) + "/db" + GlobalVar.current_phone + ".sqlite";
        PaymentDatabase paymentDatabase = new PaymentDatabase(cxt, dbpathstr);
        // One readable handle is shared by all nine queries and is closed only after the last one.
        SQLiteDatabase db_r = paymentDatabase.getReadableDatabase();
        // The calls do not depend on each other, since each loader touches only its own GlobalVar
        // list.
        query_gtypes(db_r);
        query_goods(db_r);
        query_customertypes(db_r);
        query_customers(db_r);
        query_suppliertypes(db_r);
        query_suppliers(db_r);
        query_settleaccounts(db_r);
        query_pospaytypes(db_r);
        query_units(db_r);
        // Primitive fields and immutable Strings read from the cursor do not depend on the open
        // database, so the lists stay usable after it is closed.
        db_r.close();
    }

    //读取类别信息
    private static void query_gtypes(SQLiteDatabase db_r) {
        // Clearing happens before the query, so a query that throws leaves this list empty rather
        // than holding stale rows.
        GlobalVar._gtypesItems.clear();
        // There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
        Cursor cursor = db_r.rawQuery("select * from GoodTypes", null);
        while (cursor.moveToNext()) {
            // Columns are found by name with getColumnIndex, so their order in the table does not
            // matter, but every named column has to exist.
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            int parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            GTypeItem obj = new GTypeItem();
            obj.name = name;
            obj.number = number;
            obj.parentid = parentid;
            obj.info = info;
            GlobalVar._gtypesItems.add(obj);
        }
        cursor.close();
    }

    private static void query_goods(SQLiteDatabase db_r) {
        // This is the widest loader, copying seventeen columns per row into a GoodsItem.
        GlobalVar._goodsItems.clear();
        Cursor cursor = db_r.rawQuery("select * from Goods", null);
        while (cursor.moveToNext()) {
            String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String helpcode = cursor.getString(cursor.getColumnIndex("helpcode"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String unit = cursor.getString(cursor.getColumnIndex("unit"));
            String format = cursor.getString(cursor.getColumnIndex("format"));
            // Prices and stock quantities are read as float, which keeps about seven significant
            // digits; for example 123456.78 comes back as 123456.78125.
            float retailprice = cursor.getFloat(cursor.getColumnIndex("retailprice"));
            float tradeprice = cursor.getFloat(cursor.getColumnIndex("tradeprice"));
            float lowestprice = cursor.getFloat(cursor.getColumnIndex("lowestprice"));
            float loweststock = cursor.getFloat(cursor.getColumnIndex("loweststock"));
            float higheststock = cursor.getFloat(cursor.getColumnIndex("higheststock"));
            float stock = cursor.getFloat(cursor.getColumnIndex("stock"));
            float cost_price = cursor.getFloat(cursor.getColumnIndex("cost_price"));
            float buying_price = cursor.getFloat(cursor.getColumnIndex("buying_price"));
            // The goodtype column is stored in the gtnumber field, so the column and field names
            // differ here.
            String goodtype = cursor.getString(cursor.getColumnIndex("goodtype"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            GoodsItem obj = new GoodsItem();
            obj.barcode = barcode;
            obj.name = name;
            obj.helpcode = helpcode;
            obj.number = number;
            obj.unit = unit;
            obj.format = format;
            obj.retailprice = retailprice;
            obj.tradeprice = tradeprice;
            obj.lowestprice = lowestprice;
            obj.loweststock = loweststock;
            obj.higheststock = higheststock;
            obj.stock = stock;
            obj.cost_price = cost_price;
            obj.buying_price = buying_price;
            obj.gtnumber = goodtype;
            obj.state = state;
            obj.info = info;
            GlobalVar._goodsItems.add(obj);
        }
        cursor.close();
    }

    /**
     * This has the same shape as the goods-type and supplier-type loaders, reading name, number,
     * parentid and info into _ctypesItems.
     */
    private static void query_customertypes(SQLiteDatabase db_r) {
        GlobalVar._ctypesItems.clear();
        Cursor cursor = db_r.rawQuery("select * from CustomerTypes", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            int parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            CTypeItem obj = new CTypeItem();
            obj.name = name;
            obj.number = number;
            obj.parentid = parentid;
            obj.info = info;
            GlobalVar._ctypesItems.add(obj);
        }
        cursor.close();
    }

    /**
     * Reads the same sixteen columns as query_suppliers, with customertype in place of
     * suppliertype. A column added to one of these two loaders does not reach the other.
     */
    private static void query_customers(SQLiteDatabase db_r) {
        GlobalVar._customerItems.clear();
        Cursor cursor = db_r.rawQuery("select * from Customers", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String helpcode = cursor.getString(cursor.getColumnIndex("helpcode"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String linkman = cursor.getString(cursor.getColumnIndex("linkman"));
            String linkphone = cursor.getString(cursor.getColumnIndex("linkphone"));
            String linkaddress = cursor.getString(cursor.getColumnIndex("linkaddress"));
            String qq = cursor.getString(cursor.getColumnIndex("qq"));
            String weixin = cursor.getString(cursor.getColumnIndex("weixin"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String fax = cursor.getString(cursor.getColumnIndex("fax"));
            String post = cursor.getString(cursor.getColumnIndex("post"));
            float debt = cursor.getFloat(cursor.getColumnIndex("debt"));
            // isdefault is kept as the raw integer from the column, not turned into a boolean.
            int isdefault = cursor.getInt(cursor.getColumnIndex("isdefault"));
            String customertype = cursor.getString(cursor.getColumnIndex("customertype"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            CustomerItem obj = new CustomerItem();
            obj.name = name;
            obj.helpcode = helpcode;
            obj.number = number;
            obj.linkman = linkman;
            obj.linkphone = linkphone;
            obj.linkaddress = linkaddress;
            obj.qq = qq;
            obj.weixin = weixin;
            obj.email = email;
            obj.fax = fax;
            obj.post = post;
            obj.debt = debt;
            obj.isdefault = isdefault;
            // The customertype column lands in ctnumber.
            obj.ctnumber = customertype;
            obj.state = state;
            obj.info = info;
            GlobalVar._customerItems.add(obj);
        }
        cursor.close();
    }

    /**
     * This fills _stypesItems from SupplierTypes with the same four columns as the other type
     * loaders.
     */
    private static void query_suppliertypes(SQLiteDatabase db_r) {
        GlobalVar._stypesItems.clear();
        Cursor cursor = db_r.rawQuery("select * from SupplierTypes", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            int parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            STypeItem obj = new STypeItem();
            obj.name = name;
            obj.number = number;
            obj.parentid = parentid;
            obj.info = info;
            GlobalVar._stypesItems.add(obj);
        }
        cursor.close();
    }

    private static void query_suppliers(SQLiteDatabase db_r) {
        GlobalVar._supplierItems.clear();
        Cursor cursor = db_r.rawQuery("select * from Suppliers", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String helpcode = cursor.getString(cursor.getColumnIndex("helpcode"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String linkman = cursor.getString(cursor.getColumnIndex("linkman"));
            String linkphone = cursor.getString(cursor.getColumnIndex("linkphone"));
            String linkaddress = cursor.getString(cursor.getColumnIndex("linkaddress"));
            String qq = cursor.getString(cursor.getColumnIndex("qq"));
            String weixin = cursor.getString(cursor.getColumnIndex("weixin"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String fax = cursor.getString(cursor.getColumnIndex("fax"));
            String post = cursor.getString(cursor.getColumnIndex("post"));
            // debt is a float, with the same precision limit as the goods prices.
            float debt = cursor.getFloat(cursor.getColumnIndex("debt"));
            int isdefault = cursor.getInt(cursor.getColumnIndex("isdefault"));
            String suppliertype = cursor.getString(cursor.getColumnIndex("suppliertype"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            SupplierItem obj = new SupplierItem();
            obj.name = name;
            obj.helpcode = helpcode;
            obj.number = number;
            obj.linkman = linkman;
            obj.linkphone = linkphone;
            obj.linkaddress = linkaddress;
            obj.qq = qq;
            obj.weixin = weixin;
            obj.email = email;
            obj.fax = fax;
            obj.post = post;
            obj.debt = debt;
            obj.isdefault = isdefault;
            // The suppliertype column is stored as stnumber.
            obj.stnumber = suppliertype;
            obj.state = state;
            obj.info = info;
            GlobalVar._supplierItems.add(obj);
        }
        cursor.close();
    }

    /**
     * SettleAccounts rows carry a text number column, which is stored in the item's id field.
     */
    private static void query_settleaccounts(SQLiteDatabase db_r) {
        GlobalVar._settleaccountslist.clear();
        Cursor cursor = db_r.rawQuery("select * from SettleAccounts", null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // money is read as float, with the same precision limit as the goods prices.
            float money = cursor.getFloat(cursor.getColumnIndex("money"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            SettleAccountItem obj = new SettleAccountItem();
            obj.id = number;
            obj.name = name;
            obj.money = money;
            obj.state = state;
            obj.info = info;
            GlobalVar._settleaccountslist.add(obj);
        }
        cursor.close();
    }

    /**
     * Unlike the other loaders, this one reads an integer id column and stores both alias and
     * name.
     */
    private static void query_pospaytypes(SQLiteDatabase db_r) {
        GlobalVar._pospayItems.clear();
        Cursor cursor = db_r.rawQuery("select * from PosPayTypes", null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String alias = cursor.getString(cursor.getColumnIndex("alias"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            PosPayItem obj = new PosPayItem();
            obj.id = id;
            obj.name = name;
            obj.alias = alias;
            obj.state = state;
            obj.info = info;
            GlobalVar._pospayItems.add(obj);
        }
        cursor.close();
    }

    /**
     * Only name, state and info are read from Units.
     */
    private static void query_units(SQLiteDatabase db_r) {
        GlobalVar._unitItems.clear();
        Cursor cursor = db_r.rawQuery("select * from Units", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            UnitItem obj = new UnitItem();
            obj.name = name;
            obj.state = state;
            obj.info = info;
            GlobalVar._unitItems.add(obj);
        }
        // The cursor is closed after its loop, before openSqliteData runs the next loader or
        // closes the database.
        cursor.close();
    }
}
