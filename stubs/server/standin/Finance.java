/*
 * Part of the server stand-in (see StandInServer): settle accounts and their balances (account page),
 * customer receipts and supplier payments with the debts they settle (recepay page), income and
 * expense projects and entries (notepad page).
 *
 *   Customers.debt       - paid money and 优惠 of a receipt
 *   Suppliers.debt       - paid money and 优惠 of a payment
 *   SettleAccounts.money + paid money of a receipt and an income entry, - of a payment and an expense entry
 * A void (state -1) moves them back. Bills of the sales and purchase pages move the same columns.
 */
package standin;

import org.json.JSONObject;

import java.sql.Connection;
import java.util.Map;

public class Finance {

    /** Receipts (customers, money in) and payments (suppliers, money out). */
    enum Kind {
        RECEIVABLE("ReceivableBills", "Customers", "customernumber", "SK", 1, "receivable"),
        PAYMENT("PaymentBills", "Suppliers", "suppliernumber", "FK", -1, "payment");

        final String table, partners, partner, prefix, name;
        final int money;

        Kind(String table, String partners, String partner, String prefix, int money, String name) {
            this.table = table;
            this.partners = partners;
            this.partner = partner;
            this.prefix = prefix;
            this.money = money;
            this.name = name;
        }
    }

    static void register(StandInServer server) {
        Store store = server.store;
        for (Kind k : Kind.values()) {
            store.schema("create table " + k.table + " (id integer primary key autoincrement, number text unique,"
                    + " " + k.partner + " text, paymoney real default 0, youhui real default 0, paytype integer default 0,"
                    + " settleaccountid text default '', dt text default '', businessman text default '',"
                    + " workerid text default '', state integer default 0, info text default '')");
        }
        store.schema("create table InTypes (id integer primary key autoincrement, name text, info text default '')",
                "create table OutTypes (id integer primary key autoincrement, name text, info text default '')",
                "create table NotepadWaters (id integer primary key autoincrement, type integer default 0, money real default 0,"
                        + " project integer, workerid text default '', settleaccountid text default '', waterdt text default '',"
                        + " info text default '')");

        // Settle accounts: the cash account sa001 comes with every account and stays.
        server.on("query-account-moneys", r -> new JSONObject().put("contents", Store.rows(store.account(r.get("phone")),
                "select number, round(money, 2) as money from SettleAccounts order by number")).toString());
        server.on("insert-settle-account", r -> {
            Connection c = store.account(r.get("phone"));
            synchronized (Finance.class) {
                Map<String, Object> last = Store.first(c, "select max(cast(substr(number, 3) as integer)) as n from SettleAccounts"
                        + " where number like 'sa%'");
                String number = String.format("sa%03d", last.get("n") == null ? 1 : ((Number) last.get("n")).intValue() + 1);
                Store.update(c, "insert into SettleAccounts (number, name, money, state, info) values (?, ?, ?, ?, ?)",
                        number, r.get("name"), r.getDouble("money"), r.getInt("state"), r.get("info"));
                return number;
            }
        });
        server.on("update-settle-account", r -> Store.update(store.account(r.get("phone")),
                "update SettleAccounts set name=?, money=?, state=?, info=? where number=?", r.get("name"),
                r.getDouble("money"), r.getInt("state"), r.get("info"), r.get("number")) == 1 ? "success" : "error//number");
        server.on("delete-settle-account", r -> {
            Connection c = store.account(r.get("phone"));
            String number = r.get("number");
            if (number.equals("sa001")) {
                return "error//sa001";
            }
            for (String table : new String[] {"ReceivableBills", "PaymentBills", "NotepadWaters", "SaleBills", "SaleBacks",
                    "BuyBills", "BuyBacks", "PosBills", "HyWaters"}) {
                if (Store.first(c, "select id from " + table + " where settleaccountid=?", number) != null) {
                    return "quote";
                }
            }
            return Store.update(c, "delete from SettleAccounts where number=?", number) == 1 ? "success" : "error//number";
        });

        // Receipts and payments.
        for (Kind k : Kind.values()) {
            server.on("get-all-" + (k == Kind.RECEIVABLE ? "customer" : "supplier") + "-debt", r -> new JSONObject()
                    .put("contents", Store.rows(store.account(r.get("phone")), "select number, round(debt, 2) as debt from "
                            + k.partners + " order by number")).toString());
            server.on("put-" + k.name + "-bill", r -> put(store.account(r.get("phone")), k, r));
            server.on("query-" + k.name + "-bills-by-dt", r -> new JSONObject().put(k.name + "bills",
                    Store.rows(store.account(r.get("phone")), "select * from " + k.table + " where dt between ? and ?"
                            + " and (? = 'true' or state = 0) and (number like ? or " + k.partner + " like ? or info like ?)"
                            + " order by dt, id", r.get("startdt"), r.get("stopdt"), r.get("blankout"),
                            "%" + r.get("search") + "%", "%" + r.get("search") + "%", "%" + r.get("search") + "%")).toString());
            server.on("black-out-" + k.name + "bill", r -> blackOut(store.account(r.get("phone")), k, r.get("number")));
        }

        // Income and expense projects and entries.
        server.on("query-in-out-types", r -> {
            Connection c = store.account(r.get("phone"));
            return new JSONObject().put("ins", Store.rows(c, "select * from InTypes order by id"))
                    .put("outs", Store.rows(c, "select * from OutTypes order by id")).toString();
        });
        for (String side : new String[] {"in", "out"}) {
            String table = side.equals("in") ? "InTypes" : "OutTypes";
            server.on("insert-" + side + "-type", r -> {
                Connection c = store.account(r.get("phone"));
                if (r.get("name").trim().isEmpty()) {
                    return "";
                }
                synchronized (Finance.class) {
                    Store.update(c, "insert into " + table + " (name, info) values (?, ?)", r.get("name"), r.get("info"));
                    return String.valueOf(Store.first(c, "select max(id) as id from " + table).get("id"));
                }
            });
            server.on("update-" + side + "-type", r -> Store.update(store.account(r.get("phone")),
                    "update " + table + " set name=?, info=? where id=?", r.get("name"), r.get("info"), r.getInt("id")) == 1
                    ? "success" : "error//id");
            server.on("delete-" + side + "-type", r -> {
                Connection c = store.account(r.get("phone"));
                if (Store.first(c, "select id from NotepadWaters where type=? and project=?", side.equals("in") ? 0 : 1,
                        r.getInt("id")) != null) {
                    return "quote";
                }
                return Store.update(c, "delete from " + table + " where id=?", r.getInt("id")) == 1 ? "success" : "error//id";
            });
        }
        server.on("put-water-item", r -> {
            Connection c = store.account(r.get("phone"));
            int type = r.getInt("type");
            if (r.getDouble("money") <= 0 || Store.first(c, "select id from " + (type == 0 ? "InTypes" : "OutTypes")
                    + " where id=?", r.getInt("project")) == null) {
                return "";
            }
            synchronized (Finance.class) {
                Store.update(c, "insert into NotepadWaters (type, money, project, workerid, settleaccountid, waterdt, info)"
                        + " values (?, ?, ?, ?, ?, ?, ?)", type, r.getDouble("money"), r.getInt("project"), r.get("workerid"),
                        r.get("settleaccountid"), r.get("waterdt"), r.get("info"));
                Store.update(c, "update SettleAccounts set money=money+? where number=?",
                        (type == 0 ? 1 : -1) * r.getDouble("money"), r.get("settleaccountid"));
                return String.valueOf(Store.first(c, "select max(id) as id from NotepadWaters").get("id"));
            }
        });
        server.on("query-notepad-waters-bydt", r -> new JSONObject().put("waters", Store.rows(store.account(r.get("phone")),
                "select * from NotepadWaters where waterdt between ? and ? order by waterdt, id", r.get("startdt"),
                r.get("stopdt"))).toString());
    }

    /** Stores a receipt or payment and settles it; answers its number, or nothing when refused. */
    private static synchronized String put(Connection c, Kind k, StandInServer.Request r) throws Exception {
        String partner = r.get(k.partner);
        double paid = r.getDouble("paymoney"), youhui = r.getDouble("youhui");
        Map<String, Object> row = Store.first(c, "select debt from " + k.partners + " where number=?", partner);
        if (row == null || paid <= 0 || paid > ((Number) row.get("debt")).doubleValue() + 0.005) {
            return "";
        }
        Store.update(c, "insert into " + k.table + " (" + k.partner + ", paymoney, youhui, settleaccountid, dt, businessman,"
                + " workerid, info) values (?, ?, ?, ?, ?, ?, ?, ?)", partner, paid, youhui, r.get("settleaccountid"),
                r.get("dt"), r.get("businessman"), r.get("workerid"), r.get("info"));
        Object id = Store.first(c, "select max(id) as id from " + k.table).get("id");
        String number = k.prefix + String.format("%06d", ((Number) id).intValue());
        Store.update(c, "update " + k.table + " set number=? where id=?", number, id);
        move(c, k, partner, paid, youhui, r.get("settleaccountid"), 1);
        return number;
    }

    private static synchronized String blackOut(Connection c, Kind k, String number) throws Exception {
        Map<String, Object> bill = Store.first(c, "select * from " + k.table + " where number=? and state=0", number);
        if (bill == null) {
            return "error//number";
        }
        Store.update(c, "update " + k.table + " set state=-1 where number=?", number);
        move(c, k, (String) bill.get(k.partner), ((Number) bill.get("paymoney")).doubleValue(),
                ((Number) bill.get("youhui")).doubleValue(), (String) bill.get("settleaccountid"), -1);
        return "success";
    }

    /** Settles (way 1) or unsettles (way -1) the partner's debt and moves the account. */
    private static void move(Connection c, Kind k, String partner, double paid, double youhui, String account, int way)
            throws Exception {
        Store.update(c, "update " + k.partners + " set debt=debt-? where number=?", way * (paid + youhui), partner);
        Store.update(c, "update SettleAccounts set money=money+? where number=?", way * k.money * paid, account);
    }
}
