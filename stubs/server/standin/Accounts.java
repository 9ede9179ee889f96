/*
 * Part of the server stand-in (see StandInServer): the welcome page, accounts, system settings
 * and the worker list that the app reads after login.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.util.Map;

public class Accounts {

    /** What the welcome page announces: the newest app version, where to get it, a notice. */
    public static String version = "1.0";
    public static String apkurl = "http://203.0.113.10:8050/apk/inventory.apk";
    public static String info = "";

    static void register(StandInServer server) {
        Store store = server.store;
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
            store.account(phone);
            return "success";
        });
        server.on("get-system-setting", r -> {
            Map<String, Object> row = Store.first(store.account(r.get("phone")), "select * from Subject");
            return new JSONObject(row).toString();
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
}
