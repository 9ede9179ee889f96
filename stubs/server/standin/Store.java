/*
 * Part of the server stand-in (see StandInServer): the accounts and, per account, one SQLite file
 * that holds everything the account's screens wrote. The same file is served as the data file
 * /datas/sqlites/db<phone>.sqlite, with the tables and columns the app's WrSqliteData reads.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The data file's tables, as the app reads them, then the stand-in's own. */
    private static final String[] SCHEMA = {
        "create table GoodTypes (number text primary key, name text, parentid integer default 0, info text default '')",
        "create table Goods (number text primary key, barcode text default '', name text, helpcode text default '',"
            + " unit text default '', format text default '', retailprice real default 0, tradeprice real default 0,"
            + " lowestprice real default 0, loweststock real default 0, higheststock real default 0, stock real default 0,"
            + " cost_price real default 0, buying_price real default 0, goodtype text default '', state integer default 1,"
            + " info text default '')",
        "create table CustomerTypes (number text primary key, name text, parentid integer default 0, info text default '')",
        "create table Customers (number text primary key, name text, helpcode text default '', linkman text default '',"
            + " linkphone text default '', linkaddress text default '', qq text default '', weixin text default '',"
            + " email text default '', fax text default '', post text default '', debt real default 0,"
            + " isdefault integer default 0, customertype text default '', state integer default 1, info text default '')",
        "create table SupplierTypes (number text primary key, name text, parentid integer default 0, info text default '')",
        "create table Suppliers (number text primary key, name text, helpcode text default '', linkman text default '',"
            + " linkphone text default '', linkaddress text default '', qq text default '', weixin text default '',"
            + " email text default '', fax text default '', post text default '', debt real default 0,"
            + " isdefault integer default 0, suppliertype text default '', state integer default 1, info text default '')",
        "create table SettleAccounts (number text primary key, name text, money real default 0, state integer default 1,"
            + " info text default '')",
        "create table PosPayTypes (id integer primary key, alias text default '', name text, state integer default 0,"
            + " info text default '')",
        "create table Units (name text primary key, state integer default 1, info text default '')",
        "create table Subject (ztname text default '', ztphone text default '', ztaddress text default '',"
            + " zturl text default '', settleaccountid text default 'sa001', supplement text default '')",
        "create table Workers (id integer primary key autoincrement, phone text unique, isoperator integer default 0,"
            + " power text default '', password text default '', type integer default 0, name text default '',"
            + " sex integer default 0, birthday text default '', state integer default 1, info text default '')",
    };

    private final File dir;
    private final Connection accounts;
    private final Map<String, Connection> open = new HashMap<String, Connection>();
    private final List<String> tables = new ArrayList<String>();

    public Store(File dir) throws Exception {
        this.dir = dir;
        new File(dir, "pages").mkdirs();
        for (String[] page : new String[][] {{"askpage", "温馨提示", "使用本软件前，请阅读并同意用户协议和隐私政策。"},
                {"privacy", "隐私政策", "本软件只保存您为经营录入的数据。"},
                {"userprotocol", "用户协议", "使用本软件即表示您同意本协议。"}}) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + page[1] + "</title></head><body><h3>"
                    + page[1] + "</h3><p>" + page[2] + "</p></body></html>";
            Files.write(new File(dir, "pages/" + page[0] + ".htm").toPath(), html.getBytes(StandardCharsets.UTF_8));
        }
        Class.forName("org.sqlite.JDBC");
        accounts = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "accounts.sqlite"));
        update(accounts, "create table if not exists Users (phone text primary key, password text, oem text default '',"
                + " registered text default (date('now')))");
    }

    /** More tables for every new account's store (each part of the stand-in adds its own). */
    public void schema(String... statements) {
        for (String sql : statements) {
            tables.add(sql);
        }
    }

    public Connection accounts() {
        return accounts;
    }

    public File dataFile(String phone) {
        return new File(dir, "sqlites/db" + phone + ".sqlite");
    }

    public synchronized boolean exists(String phone) throws SQLException {
        return phone != null && first(accounts, "select phone from Users where phone=?", phone) != null;
    }

    /** The account's store; created with the cash account and the ten custom pay methods. */
    public synchronized Connection account(String phone) throws SQLException {
        Connection c = open.get(phone);
        if (c != null) {
            return c;
        }
        File file = dataFile(phone);
        file.getParentFile().mkdirs();
        boolean fresh = !file.exists();
        c = DriverManager.getConnection("jdbc:sqlite:" + file);
        if (fresh) {
            for (String sql : SCHEMA) {
                update(c, sql);
            }
            for (String sql : tables) {
                update(c, sql);
            }
            update(c, "insert into SettleAccounts (number, name, money, state, info) values ('sa001', ?, 0, 1, '')", "现金");
            update(c, "insert into Subject default values");
            for (int i = 0; i < 10; i++) {
                update(c, "insert into PosPayTypes (id, name) values (?, ?)", 30 + i, "扩展付款方式" + (i + 1));
            }
        }
        open.put(phone, c);
        return c;
    }

    /** Forgets an account and its data. */
    public synchronized void drop(String phone) throws SQLException {
        Connection c = open.remove(phone);
        if (c != null) {
            c.close();
        }
        dataFile(phone).delete();
        update(accounts, "delete from Users where phone=?", phone);
    }

    public byte[] readFile(String path) throws Exception {
        File file = new File(dir, path);
        return file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())
                ? Files.readAllBytes(file.toPath()) : null;
    }

    public void writeFile(String path, byte[] data) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public static synchronized int update(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement st = c.prepareStatement(sql);
        try {
            bind(st, args);
            return st.executeUpdate();
        } finally {
            st.close();
        }
    }

    public static synchronized List<Map<String, Object>> query(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement st = c.prepareStatement(sql);
        try {
            bind(st, args);
            ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            st.close();
        }
    }

    /** The rows as a JSON array of objects, a column a field. */
    public static JSONArray rows(Connection c, String sql, Object... args) throws SQLException {
        JSONArray list = new JSONArray();
        for (Map<String, Object> row : query(c, sql, args)) {
            list.put(new JSONObject(row));
        }
        return list;
    }

    /** The first row, or null. */
    public static Map<String, Object> first(Connection c, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(c, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void bind(PreparedStatement st, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
    }
}
