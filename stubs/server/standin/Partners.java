/*
 * Part of the server stand-in (see StandInServer): customers, suppliers and their categories
 * (tablet-customer-page, tablet-supplier-page) and the account's workers (tablet-role-worker-page).
 * Customers, suppliers and categories are kept in the account's data-file tables; workers in its
 * Workers table, under ids taken from one index over all accounts (update-worker names no account).
 * A new account's first worker is its owner (see owner), so the bill forms' 业务员 list is never empty.
 * A customer or supplier that a bill names is not deleted.
 */
package standin;

import org.json.JSONObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class Partners {

    static void register(StandInServer server) throws SQLException {
        Store store = server.store;
        partners(server, "customer", "Customers", "CustomerTypes", "customertype", "ctnumber", "c");
        partners(server, "supplier", "Suppliers", "SupplierTypes", "suppliertype", "stnumber", "s");
        Store.update(store.accounts(), "create table if not exists WorkerIndex (id integer primary key autoincrement,"
                + " parent text, phone text)");
        server.on("insert-worker", r -> {
            String parent = r.get("parent");
            if (phoneTaken(store, r.get("phone"), -1)) {
                return "error//phone";
            }
            Object id = workerId(store, parent, r.get("phone"));
            Store.update(store.account(parent), "insert into Workers (id, phone, isoperator, power, password, name, sex,"
                    + " birthday, state, info) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, r.get("phone"),
                    r.getInt("isoperator"), r.get("power"), r.get("password"), r.get("name"), r.getInt("sex"),
                    r.get("birthday"), r.getInt("state"), r.get("info"));
            return worker(store, parent, id);
        });
        server.on("update-worker", r -> {
            int id = r.getInt("workerid");
            Map<String, Object> index = Store.first(store.accounts(), "select parent, phone from WorkerIndex where id=?", id);
            if (index == null) {
                return "error//workerid";
            }
            if (!r.get("phone").equals(index.get("phone")) && phoneTaken(store, r.get("phone"), id)) {
                return "error//phone";
            }
            String parent = (String) index.get("parent");
            Store.update(store.accounts(), "update WorkerIndex set phone=? where id=?", r.get("phone"), id);
            Store.update(store.account(parent), "update Workers set phone=?, isoperator=?, power=?, password=?, name=?,"
                    + " sex=?, birthday=?, state=?, info=? where id=?", r.get("phone"), r.getInt("isoperator"),
                    r.get("power"), r.get("password"), r.get("name"), r.getInt("sex"), r.get("birthday"),
                    r.getInt("state"), r.get("info"), id);
            return worker(store, parent, id);
        });
    }

    /** Adds the account's owner as its first worker: his phone, a plain name, no staff login. */
    static void owner(Store store, String phone) throws Exception {
        Store.update(store.account(phone), "insert into Workers (id, phone, isoperator, name) values (?, ?, 0, ?)",
                workerId(store, phone, phone), phone, "店主");
    }

    /** A new worker's id from the index over all accounts. */
    private static Object workerId(Store store, String parent, String phone) throws Exception {
        synchronized (Store.class) {
            Store.update(store.accounts(), "insert into WorkerIndex (parent, phone) values (?, ?)", parent, phone);
            return Store.first(store.accounts(), "select last_insert_rowid() as id").get("id");
        }
    }

    /** A worker's phone is its login: no other worker of any account and no account may have it. */
    private static boolean phoneTaken(Store store, String phone, int id) throws Exception {
        return store.exists(phone) || Store.first(store.accounts(), "select w.id from WorkerIndex w join Users u"
                + " on u.phone = w.parent where w.phone=? and w.id<>?", phone, id) != null;
    }

    private static String worker(Store store, String parent, Object id) throws Exception {
        Map<String, Object> row = Store.first(store.account(parent), "select * from Workers where id=?", id);
        return new JSONObject(row).put("parent", parent).toString();
    }

    /** The codes of one kind of partner (customer or supplier) and of its categories. */
    private static void partners(StandInServer server, String kind, String table, String types, String typeColumn,
            String typeField, String prefix) {
        Store store = server.store;
        String columns = "name=?, helpcode=?, linkman=?, linkphone=?, linkaddress=?, qq=?, weixin=?, email=?, fax=?,"
                + " post=?, isdefault=?, " + typeColumn + "=?, state=?, info=?";
        server.on("insert-" + kind, r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from " + table + " where name=?", r.get("name")) != null) {
                return "error//name";
            }
            String number = nextNumber(c, table, prefix);
            Store.update(c, "insert into " + table + " (number, debt) values (?, ?)", number, r.getDouble("debt"));
            Store.update(c, "update " + table + " set " + columns + " where number=?", fields(r, typeField, number));
            return number;
        });
        server.on("update-" + kind, r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from " + table + " where name=? and number<>?", r.get("name"),
                    r.get("number")) != null) {
                return "error//name";
            }
            int n = Store.update(c, "update " + table + " set " + columns + " where number=?",
                    fields(r, typeField, r.get("number")));
            return n == 1 ? "success" : "error//number";
        });
        server.on("delete-" + kind, r -> {
            Connection c = store.account(r.get("phone"));
            // every bill table with a <kind>number column: sales and returns with receipts, or purchases with payments
            for (Map<String, Object> t : Store.query(c, "select m.name from sqlite_master m join pragma_table_info(m.name) p"
                    + " where m.type='table' and p.name=?", kind + "number")) {
                if (Store.first(c, "select 1 from " + t.get("name") + " where " + kind + "number=?", r.get("number")) != null) {
                    return "quote";
                }
            }
            return Store.update(c, "delete from " + table + " where number=?", r.get("number")) == 1 ? "success" : "error//number";
        });
        server.on("insert-" + kind + "type", r -> {
            Connection c = store.account(r.get("phone"));
            String number = nextNumber(c, types, prefix + "t");
            Store.update(c, "insert into " + types + " (number, name) values (?, ?)", number, r.get("name"));
            return number;
        });
        server.on("update-" + kind + "type", r -> Store.update(store.account(r.get("phone")),
                "update " + types + " set name=? where number=?", r.get("name"), r.get("number")) == 1
                ? "success" : "error//number");
        server.on("delete-" + kind + "type", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from " + table + " where " + typeColumn + "=?", r.get("number")) != null) {
                return "quote";
            }
            return Store.update(c, "delete from " + types + " where number=?", r.get("number")) == 1
                    ? "success" : "error//number";
        });
    }

    private static Object[] fields(StandInServer.Request r, String typeField, String number) {
        return new Object[] {r.get("name"), r.get("helpcode"), r.get("linkman"), r.get("linkphone"),
            r.get("linkaddress"), r.get("qq"), r.get("weixin"), r.get("email"), r.get("fax"), r.get("post"),
            r.getInt("isdefault"), r.get(typeField), r.getInt("state"), r.get("info"), number};
    }

    /** The prefix and the next free serial, e.g. c0003 after c0002. */
    private static String nextNumber(Connection c, String table, String prefix) throws Exception {
        int max = 0;
        for (Map<String, Object> row : Store.query(c, "select number from " + table)) {
            String number = (String) row.get("number");
            if (number.startsWith(prefix) && number.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(number.substring(prefix.length())));
            }
        }
        return String.format("%s%04d", prefix, max + 1);
    }
}
