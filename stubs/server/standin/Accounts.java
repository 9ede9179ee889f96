/*
 * Part of the server stand-in (see StandInServer): the welcome page, accounts (register, log-in
 * answers, passwords, unregister), the SMS gateway, feedback messages, renewal prices and the
 * WeChat renew orders (billing: never paid), system settings and the worker list read after login,
 * the company details with their logo, the print supplement, the POS settle account, clearing an
 * account's data, and the app upgrade (the announced package is a file under /apk/).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class Accounts {

    /** What the welcome page announces: the newest app version, where to get it, a notice. */
    public static String version = "1.0";
    public static String apkurl = "http://203.0.113.10:8050/apk/inventory.apk";
    public static String info = "";
    /** The maker's contacts and links that every login answer carries in its `help`. */
    public static String tel = "13800000000", mainpage = "http://www.vendor.example", qqhao = "100000000",
            weixinhao = "13800000000", taobaourl = "https://item.taobao.com/item.htm?id=100000000002",
            bluetoothprinturl = "https://item.taobao.com/item.htm?id=100000000001",
            seevideourl = "http://videos.example/learnvideos.htm";

    static void register(StandInServer server) throws Exception {
        Store store = server.store;
        Connection accounts = store.accounts();
        Store.update(accounts, "create table if not exists Sms (id integer primary key autoincrement, phone text,"
                + " content text, sent text default (datetime('now', 'localtime')))");
        Store.update(accounts, "create table if not exists Messages (id integer primary key autoincrement, phone text,"
                + " message text, sent text default (datetime('now', 'localtime')))");
        Store.update(accounts, "create table if not exists RenewPrices (months integer primary key, price real)");
        for (double[] p : new double[][] {{1, 30}, {6, 150}, {12, 260}, {24, 480}, {36, 680}}) {
            Store.update(accounts, "insert or ignore into RenewPrices (months, price) values (?, ?)", (int) p[0], p[1]);
        }
        if (store.readFile("apk/inventory.apk") == null) {
            store.writeFile("apk/inventory.apk", "inventory app package (stand-in)".getBytes("UTF-8"));
        }
        Store.update(accounts, "create table if not exists RenewOrders (id integer primary key autoincrement,"
                + " out_trade_no text unique, phone text, totalfee integer, body text, months integer, money real,"
                + " dt text, state text default 'notpay')");

        // The SMS gateway: keeps what it sends (the app checks the code itself).
        server.on("verifcode", r -> {
            Store.update(accounts, "insert into Sms (phone, content) values (?, ?)", r.get("phone"), r.get("content"));
            return "success";
        });
        server.on("checkpermission", r -> {
            String phone = r.get("phone");
            Map<String, Object> user = Store.first(accounts, "select * from Users where phone=?", phone);
            if (user != null) {
                if (!r.get("password").equals(user.get("password"))) {
                    return error("password");
                }
                return new JSONObject().put("state", "success").put("leftdays", leftDays(accounts, phone))
                        .put("isonemachine", 0).put("oem", user.get("oem")).put("help", help()).toString();
            }
            for (Map<String, Object> owner : Store.query(accounts, "select * from Users order by phone")) {
                String parent = (String) owner.get("phone");
                Map<String, Object> worker = Store.first(store.account(parent), "select * from Workers where phone=?", phone);
                if (worker == null) {
                    continue;
                }
                if (!r.get("password").equals(worker.get("password"))) {
                    return error("password");
                }
                if (((Number) worker.get("isoperator")).intValue() != 1) {
                    return error("isoperator");
                }
                if (((Number) worker.get("state")).intValue() != 1) {
                    return error("state");
                }
                return new JSONObject().put("state", "staffsuccess").put("parent", parent)
                        .put("staffname", worker.get("name")).put("oem", owner.get("oem")).put("power", worker.get("power"))
                        .put("leftdays", leftDays(accounts, parent)).put("help", help()).toString();
            }
            return error("zhanghao");
        });
        server.on("tryconnection", r -> new JSONObject().put("state", "connected").put("type", 0)
                .put("version", version).put("apkurl", apkurl).put("info", info).toString());
        server.on("check-update-self", r -> new JSONObject().put("type", 1).put("version", version)
                .put("apkurl", apkurl).toString());
        server.on("register-user", r -> {
            String phone = r.get("phone");
            if (store.exists(phone)) {
                return "error//phone";
            }
            Store.update(store.accounts(), "insert into Users (phone, password, oem) values (?, ?, ?)",
                    phone, r.get("password"), r.get("oem"));
            Partners.owner(store, phone);
            return "success";
        });
        server.on("unregister-user", r -> {
            String phone = r.get("phone");
            if (!store.exists(phone)) {
                return "error//phone";
            }
            if (Store.first(accounts, "select phone from Users where phone=? and password=?", phone, r.get("password")) == null) {
                return "error//password";
            }
            store.drop(phone);
            return "success";
        });
        server.on("updatepassword", r -> {
            if (!store.exists(r.get("phone"))) {
                return "error//phone";
            }
            Store.update(accounts, "update Users set password=? where phone=?", r.get("newpassword"), r.get("phone"));
            return "success";
        });
        server.on("changepassword", r -> {
            if (!store.exists(r.get("phone"))) {
                return "error//phone";
            }
            if (Store.update(accounts, "update Users set password=? where phone=? and password=?",
                    r.get("newpassword"), r.get("phone"), r.get("oldpassword")) == 0) {
                return "error//password";
            }
            return "success";
        });
        server.on("message", r -> {
            Store.update(accounts, "insert into Messages (phone, message) values (?, ?)", r.get("phone"), r.get("message"));
            return "success";
        });
        server.on("get-renew-price", r -> {
            Map<String, Object> user = Store.first(accounts,
                    "select registered || ' 00:00:00' as usedtodt from Users where phone=?", r.get("phone"));
            if (user == null) {
                return new JSONObject().put("code", "error").toString();
            }
            JSONObject answer = new JSONObject().put("code", "success").put("usedtodt", user.get("usedtodt"));
            String[] names = {"onemonth", "halfyear", "oneyear", "twoyear", "threeyear"};
            int i = 0;
            for (Map<String, Object> p : Store.query(accounts, "select price from RenewPrices order by months")) {
                answer.put(names[i++], p.get("price"));
            }
            return answer.toString();
        });
        // WeChat renew orders: an order and its code URL; nothing here ever pays one.
        server.on("wx-renew", r -> {
            if (!store.exists(r.get("phone")) || r.getInt("totalfee") <= 0) {
                return new JSONObject().put("state", "error").put("errorstring", "订单无效").toString();
            }
            Store.update(accounts, "insert into RenewOrders (phone, totalfee, body, months, money, dt) values (?, ?, ?, ?, ?, ?)",
                    r.get("phone"), r.getInt("totalfee"), r.get("body"), r.getInt("months"), r.getDouble("money"), r.get("dt"));
            Map<String, Object> order = Store.first(accounts, "select max(id) as id from RenewOrders");
            String number = String.format("RN%s%06d", r.get("phone"), ((Number) order.get("id")).intValue());
            Store.update(accounts, "update RenewOrders set out_trade_no=? where id=?", number, order.get("id"));
            // The code_url is made here from the order number alone. A real WeChat Pay native
            // order gets its code_url back from WeChat Pay's unified-order API. So scanning this
            // one starts no real payment.
            return new JSONObject().put("state", "success").put("out_trade_no", number)
                    .put("code_url", "weixin://wxpay/bizpayurl?pr=" + number).toString();
        });
        server.on("wx-renew-judement", r -> {
            Map<String, Object> order = Store.first(accounts, "select state from RenewOrders where out_trade_no=?", r.get("out_trade_no"));
            return order == null ? "error" : (String) order.get("state");
        });
        server.on("wx-renew-quit", r -> {
            if (Store.update(accounts, "update RenewOrders set state='closed' where out_trade_no=?", r.get("out_trade_no")) == 0) {
                return error("订单不存在");
            }
            return new JSONObject().put("state", "success").toString();
        });
        server.on("get-system-setting", r -> {
            Map<String, Object> row = Store.first(store.account(r.get("phone")), "select * from Subject");
            return new JSONObject(row).toString();
        });
        server.on("put-user-information-details", r -> {
            if (!store.exists(r.get("phone"))) {
                return "error//phone";
            }
            Store.update(store.account(r.get("phone")), "update Subject set ztname=?, ztphone=?, ztaddress=?, zturl=?",
                    r.get("ztname"), r.get("ztphone"), r.get("ztaddress"), r.get("zturl"));
            if (r.files.containsKey("file")) {
                store.writeFile("photos/p" + r.get("phone") + "/logo.png", r.files.get("file"));
            }
            return "success";
        });
        server.on("put-print-something", r -> store.exists(r.get("phone")) && Store.update(store.account(r.get("phone")),
                "update Subject set supplement=?", r.get("supplement")) > 0 ? "success" : "error//phone");
        server.on("put-pos-something", r -> {
            if (!store.exists(r.get("phone"))) {
                return "error//phone";
            }
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select number from SettleAccounts where number=?", r.get("settleaccountid")) == null) {
                return "error//settleaccount";
            }
            Store.update(c, "update Subject set settleaccountid=?", r.get("settleaccountid"));
            return "success";
        });
        // 0: the business bills and money movements; 1: the POS bills; 2: the whole account, as new.
        server.on("clear-system-datas", r -> {
            String phone = r.get("phone");
            Map<String, Object> user = Store.first(accounts, "select * from Users where phone=?", phone);
            if (user == null || !r.get("password").equals(user.get("password"))) {
                return "error//password";
            }
            int type = r.getInt("type");
            if (type == 2) {
                store.drop(phone);
                Store.update(accounts, "insert into Users (phone, password, oem, registered) values (?, ?, ?, ?)",
                        phone, user.get("password"), user.get("oem"), user.get("registered"));
                Store.update(accounts, "delete from WorkerIndex where parent=?", phone);
                Partners.owner(store, phone);
                return "success";
            }
            Connection c = store.account(phone);
            String which = type == 1 ? "name like 'Pos%Bills'" : type == 0 ? "(name like '%Bills' or name like '%Backs'"
                    + " or name like '%Lines' or name like '%Waters') and name not like 'Pos%' and name not like 'Hy%'" : null;
            if (which == null) {
                return "error//type";
            }
            for (Map<String, Object> t : Store.query(c, "select name from sqlite_master where type='table' and " + which)) {
                Store.update(c, "delete from \"" + t.get("name") + "\"");
            }
            return "success";
        });
        server.on("query-worker-all", r -> {
            Connection c = store.account(r.get("parent"));
            JSONArray workers = new JSONArray();
            for (Map<String, Object> row : Store.query(c, "select * from Workers order by id")) {
                workers.put(new JSONObject(row).put("parent", r.get("parent")));
            }
            return new JSONObject().put("workers", workers).toString();
        });
    }

    private static String help() throws Exception {
        return new JSONObject().put("tel", tel).put("mainpage", mainpage).put("taobaourl", taobaourl)
                .put("bluetoothprinturl", bluetoothprinturl).put("qqhao", qqhao).put("weixinhao", weixinhao)
                .put("seevideourl", seevideourl).toString();
    }

    private static String error(String word) throws Exception {
        return new JSONObject().put("state", "error").put("errorstring", word).toString();
    }

    /** Days left until the account's used-to date (its registration day: nothing is paid). */
    private static int leftDays(Connection accounts, String phone) throws SQLException {
        Map<String, Object> row = Store.first(accounts, "select max(0, cast(julianday(registered) - julianday(date('now')) as integer))"
                + " as leftdays from Users where phone=?", phone);
        return ((Number) row.get("leftdays")).intValue();
    }
}
