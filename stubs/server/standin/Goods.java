/*
 * Part of the server stand-in (see StandInServer): goods, goods categories and units, kept in the
 * account's Goods, GoodTypes and Units tables (the data file's own), and goods photos under
 * /photos/p<phone>/<number>.png.
 */
package standin;

import java.sql.Connection;
import java.util.Map;

public class Goods {

    /** The price columns each update-goods-<what> code writes, by the field the app sends. */
    private static final String[][] PRICES = {
        {"retailprice", "retailprice", "retailprice"}, {"tradeprice", "tradeprice", "tradeprice"},
        {"buyingprice", "buying_price", "buyingprice"}, {"costprice", "cost_price", "costprice"},
        {"state", "state", "state"},
    };

    static void register(StandInServer server) {
        Store store = server.store;
        server.on("insert-goods", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from Goods where barcode=?", r.get("barcode")) != null) {
                return "error//barcode";
            }
            String number = next(c, "Goods", "g", 5);
            Store.update(c, "insert into Goods (number, barcode, name, helpcode, unit, format, retailprice, tradeprice,"
                    + " lowestprice, loweststock, higheststock, stock, cost_price, buying_price, goodtype, state, info)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", number, r.get("barcode"),
                    r.get("name"), r.get("helpcode"), r.get("unit"), r.get("format"), r.getDouble("retailprice"),
                    r.getDouble("tradeprice"), r.getDouble("lowestprice"), r.getDouble("loweststock"),
                    r.getDouble("higheststock"), r.getDouble("stock"), r.getDouble("price"), r.getDouble("price"),
                    r.get("gtnumber"), r.getInt("state"), r.get("info"));
            photo(store, r, number);
            return number;
        });
        server.on("update-goods", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from Goods where barcode=? and number<>?", r.get("barcode"),
                    r.get("number")) != null) {
                return "error//barcode";
            }
            int n = Store.update(c, "update Goods set barcode=?, name=?, helpcode=?, unit=?, format=?, retailprice=?,"
                    + " tradeprice=?, lowestprice=?, loweststock=?, higheststock=?, goodtype=?, state=?, info=?"
                    + " where number=?", r.get("barcode"), r.get("name"), r.get("helpcode"), r.get("unit"),
                    r.get("format"), r.getDouble("retailprice"), r.getDouble("tradeprice"), r.getDouble("lowestprice"),
                    r.getDouble("loweststock"), r.getDouble("higheststock"), r.get("gtnumber"), r.getInt("state"),
                    r.get("info"), r.get("number"));
            if (n == 0) {
                return "error//number";
            }
            photo(store, r, r.get("number"));
            return "success";
        });
        for (String[] p : PRICES) {
            server.on("update-goods-" + p[0], r -> Store.update(store.account(r.get("phone")),
                    "update Goods set " + p[1] + "=? where number=?", r.getDouble(p[2]), r.get("number")) == 1
                    ? "success" : "error//number");
        }
        server.on("delete-goods", r -> {
            Connection c = store.account(r.get("phone"));
            String number = r.get("number");
            // Bills come with later parts of the stand-in: any of their tables (named like *Bill*)
            // whose goods column holds this number, alone or in a gnumber/count/price/... list, keeps it.
            for (Map<String, Object> t : Store.query(c,
                    "select name from sqlite_master where type='table' and name like '%bill%'")) {
                for (Map<String, Object> col : Store.query(c, "select name from pragma_table_info(?)", t.get("name"))) {
                    String name = col.get("name").toString().toLowerCase();
                    if ((name.contains("goods") || name.equals("gnumber")) && Store.first(c, "select 1 from \""
                            + t.get("name") + "\" where \"" + col.get("name") + "\"=? or \"" + col.get("name")
                            + "\" like ? or \"" + col.get("name") + "\" like ?", number, number + "/%",
                            "%//" + number + "/%") != null) {
                        return "quote";
                    }
                }
            }
            return Store.update(c, "delete from Goods where number=?", number) == 1 ? "success" : "error//number";
        });

        server.on("insert-goodstype", r -> {
            Connection c = store.account(r.get("phone"));
            String number = next(c, "GoodTypes", "gt", 3);
            Store.update(c, "insert into GoodTypes (number, name, parentid, info) values (?, ?, 0, ?)", number,
                    r.get("name"), r.get("info"));
            return number;
        });
        server.on("update-goodstype", r -> Store.update(store.account(r.get("phone")),
                "update GoodTypes set name=?, info=? where number=?", r.get("name"), r.get("info"), r.get("number")) == 1
                ? "success" : "error//number");
        server.on("delete-goodstype", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from Goods where goodtype=?", r.get("number")) != null) {
                return "quote";
            }
            return Store.update(c, "delete from GoodTypes where number=?", r.get("number")) == 1
                    ? "success" : "error//number";
        });

        server.on("insert-unit", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select name from Units where name=?", r.get("name")) != null) {
                return "error//name";
            }
            Store.update(c, "insert into Units (name, state, info) values (?, 0, ?)", r.get("name"), r.get("info"));
            return "success";
        });
        server.on("update-unit", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select name from Units where name=? and name<>?", r.get("name"), r.get("oldname")) != null) {
                return "error//name";
            }
            return Store.update(c, "update Units set name=?, info=? where name=?", r.get("name"), r.get("info"),
                    r.get("oldname")) == 1 ? "success" : "error//name";
        });
        server.on("delete-unit", r -> Store.update(store.account(r.get("phone")),
                "delete from Units where name=?", r.get("name")) == 1 ? "success" : "error//name");
    }

    /** The next number of a table: the prefix and one more than the highest number so far. */
    private static String next(Connection c, String table, String prefix, int digits) throws Exception {
        Map<String, Object> row = Store.first(c, "select max(cast(substr(number, ?) as integer)) as n from " + table
                + " where number like ?", prefix.length() + 1, prefix + "%");
        long n = row.get("n") == null ? 0 : ((Number) row.get("n")).longValue();
        return prefix + String.format("%0" + digits + "d", n + 1);
    }

    private static void photo(Store store, StandInServer.Request r, String number) throws Exception {
        byte[] file = r.files.get("file");
        if (file != null && file.length > 0) {
            store.writeFile("/photos/p" + r.get("phone") + "/" + number + ".png", file);
        }
    }

    /** The goods' number/stock/buying_price/cost_price as the app's nsbc lists read it; null when there is none. */
    static String nsbc(Connection c, String number) throws Exception {
        Map<String, Object> g = Store.first(c, "select stock, buying_price, cost_price from Goods where number=?", number);
        return g == null ? null : number + "/" + g.get("stock") + "/" + g.get("buying_price") + "/" + g.get("cost_price");
    }
}
