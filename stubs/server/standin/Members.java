/*
 * Part of the server stand-in (see StandInServer): the member page (tablet-huiyuan-page.aspx).
 * Member types, members and every money and point movement of a member (HyWaters, one row per
 * movement with its magic kind: 0 top-up, 1 add points, 2 take points, 3 points from a sale,
 * 4 money spent at a sale, 5 points redeemed, 6 spending) are stored; a member's balance and
 * points are computed from the movements, and a top-up moves its settle account.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Members {

    private static final String[] TABLES = {
        "create table if not exists HyTypes (id integer primary key autoincrement, name text, rebate integer default 100,"
            + " score integer default 1, info text default '')",
        "create table if not exists Huiyuans (id integer primary key autoincrement, name text, cardnumber text default '',"
            + " phone text default '', sex integer default 0, birthday text default '', hytypeid integer default 0,"
            + " registerdt text, info text default '')",
        "create table if not exists HyWaters (id integer primary key autoincrement, huiyuanid integer, magic integer,"
            + " data real, waterdt text, info text default '', settleaccountid text default '')",
    };

    /** A member as the screens read it, with its balance and points summed from its movements. */
    private static final String MEMBER = "select h.*, (select cast(total(case magic when 1 then data when 3 then data"
            + " when 2 then -data when 5 then -data else 0 end) as integer) from HyWaters where huiyuanid=h.id) as scores,"
            + " (select total(case magic when 0 then data when 4 then -data else 0 end) from HyWaters where huiyuanid=h.id)"
            + " as moneys from Huiyuans h";

    static void register(StandInServer server) {
        Store store = server.store;
        store.schema(TABLES);
        server.on("build-huiyuan-system", r -> {
            if (!store.exists(r.get("phone"))) {
                return error("账号不存在");
            }
            for (String sql : TABLES) {
                Store.update(store.account(r.get("phone")), sql);
            }
            return ok().toString();
        });
        server.on("query-huiyuan-alldata", r -> {
            Connection c = store.account(r.get("phone"));
            return ok().put("hytypes", Store.rows(c, "select * from HyTypes order by id"))
                    .put("huiyuans", Store.rows(c, MEMBER + " order by h.id")).toString();
        });
        server.on("insert-hytype", r -> {
            Store.update(store.account(r.get("phone")), "insert into HyTypes (name, rebate, score, info) values (?, ?, ?, ?)",
                    r.get("name"), r.getInt("rebate"), r.getInt("score"), r.get("info"));
            return ok().toString();
        });
        server.on("update-hytype", r -> {
            Store.update(store.account(r.get("phone")), "update HyTypes set name=?, rebate=?, score=?, info=? where id=?",
                    r.get("name"), r.getInt("rebate"), r.getInt("score"), r.get("info"), r.getInt("hytypeid"));
            return ok().toString();
        });
        server.on("del-hytype", r -> {
            Connection c = store.account(r.get("phone"));
            if (Store.first(c, "select id from Huiyuans where hytypeid=?", r.getInt("hytypeid")) != null) {
                return error("此分类下还有会员，不能删除");
            }
            Store.update(c, "delete from HyTypes where id=?", r.getInt("hytypeid"));
            return ok().toString();
        });
        server.on("insert-huiyuan", r -> saveMember(store.account(r.get("phone")), r, 0));
        server.on("update-huiyuan", r -> saveMember(store.account(r.get("phone")), r, r.getInt("huiyuanid")));
        server.on("del-huiyuan", r -> {
            Store.update(store.account(r.get("phone")), "delete from Huiyuans where id=?", r.getInt("huiyuanid"));
            return ok().toString();
        });
        server.on("huiyuan-chongzhi-settleaccount", r -> {
            Connection c = store.account(r.get("phone"));
            int id = r.getInt("huiyuanid");
            JSONObject hy = member(c, id);
            if (hy == null) {
                return error("会员不存在");
            }
            // A deduction takes at most the balance; the settle account pays back what was taken.
            double money = Math.max(r.getDouble("money"), -hy.getDouble("moneys"));
            String account = r.get("settleaccountid");
            water(c, id, 0, money, money < 0 ? "扣余额" : "充值", account, null);
            if (r.getDouble("songmoney") > 0) {
                water(c, id, 0, r.getDouble("songmoney"), "充值赠送", "", null);
            }
            Store.update(c, "update SettleAccounts set money=money+? where number=?", money, account);
            return ok().put("hy", member(c, id)).toString();
        });
        server.on("huiyuan-chongjifen", r -> points(store.account(r.get("phone")), r.getInt("huiyuanid"),
                r.getInt("isjia") == 1 ? 1 : 2, r.getInt("jifen"), r.getInt("isjia") == 1 ? "充积分" : "减积分"));
        server.on("huiyuan-duihuanjifen", r -> points(store.account(r.get("phone")), r.getInt("huiyuanid"), 5,
                r.getInt("jifen"), r.get("info")));
        server.on("huiyuan-clearrecoreds", r -> {
            Map<String, Object> user = Store.first(store.accounts(), "select password from Users where phone=?", r.get("phone"));
            if (user == null || !r.get("password").equals(user.get("password"))) {
                return error("密码错误");
            }
            Store.update(store.account(r.get("phone")), "delete from HyWaters where huiyuanid=?", r.getInt("huiyuanid"));
            return ok().toString();
        });
        server.on("query-huiyuan-waters", r -> ok().put("waters", waters(store.account(r.get("phone")),
                "where w.huiyuanid=? order by w.waterdt desc, w.id desc", r.getInt("huiyuanid"))).toString());
        server.on("query-huiyuan-waters-tongji", r -> {
            Connection c = store.account(r.get("phone"));
            Map<String, Object> count = Store.first(c, "select count(*) as n from Huiyuans where registerdt between ? and ?",
                    r.get("startdt"), r.get("stopdt"));
            return ok().put("registerusercounts", count.get("n")).put("waters", waters(c,
                    "where w.waterdt between ? and ? order by w.waterdt, w.id", r.get("startdt"), r.get("stopdt"))).toString();
        });
        server.on("query-huiyuan-waters-bydt", r -> ok().put("waters", waters(store.account(r.get("phone")),
                "where w.waterdt between ? and ? and (?='' or w.magic=?) order by w.waterdt, w.id",
                r.get("startdt"), r.get("stopdt"), r.get("magic"), r.getInt("magic"))).toString());
    }

    /** Adds one movement of a member (dt null: now). */
    public static void water(Connection c, int huiyuanid, int magic, double data, String info, String settleaccountid,
            String dt) throws Exception {
        Store.update(c, "insert into HyWaters (huiyuanid, magic, data, waterdt, info, settleaccountid) values (?, ?, ?, ?, ?, ?)",
                huiyuanid, magic, data, dt == null || dt.isEmpty() ? now() : dt, info, settleaccountid);
    }

    /** The member with its balance and points, or null. */
    public static JSONObject member(Connection c, int id) throws Exception {
        Map<String, Object> row = Store.first(c, MEMBER + " where h.id=?", id);
        return row == null ? null : new JSONObject(row);
    }

    private static String saveMember(Connection c, StandInServer.Request r, int id) throws Exception {
        String card = r.get("cardnumber");
        String phone = r.get("hyphone");
        if (Store.first(c, "select id from Huiyuans where id<>? and ((?<>'' and cardnumber=?) or (?<>'' and phone=?))",
                id, card, card, phone, phone) != null) {
            return error("会员卡号或手机号已存在");
        }
        Object[] fields = {r.get("name"), card, phone, r.getInt("sex"), r.get("birthday"), r.getInt("hytypeid"), r.get("info")};
        if (id == 0) {
            Store.update(c, "insert into Huiyuans (name, cardnumber, phone, sex, birthday, hytypeid, info, registerdt)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?)", append(fields, now()));
            id = ((Number) Store.first(c, "select max(id) as id from Huiyuans").get("id")).intValue();
        } else {
            Store.update(c, "update Huiyuans set name=?, cardnumber=?, phone=?, sex=?, birthday=?, hytypeid=?, info=?"
                    + " where id=?", append(fields, id));
        }
        JSONObject hy = member(c, id);
        return hy == null ? error("会员不存在") : ok().put("hy", hy).toString();
    }

    private static String points(Connection c, int id, int magic, int jifen, String info) throws Exception {
        JSONObject hy = member(c, id);
        if (hy == null) {
            return error("会员不存在");
        }
        if (magic != 1 && jifen > hy.getInt("scores")) {
            return error("积分不足");
        }
        water(c, id, magic, jifen, info, "", null);
        return ok().put("hy", member(c, id)).toString();
    }

    private static JSONArray waters(Connection c, String where, Object... args) throws Exception {
        return Store.rows(c, "select w.id, w.huiyuanid, w.magic, w.data, w.waterdt, w.info, w.settleaccountid,"
                + " coalesce(h.name, '') as hname from HyWaters w left join Huiyuans h on h.id=w.huiyuanid " + where, args);
    }

    private static Object[] append(Object[] fields, Object last) {
        Object[] all = java.util.Arrays.copyOf(fields, fields.length + 1);
        all[fields.length] = last;
        return all;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", "success");
    }

    /** A refusal as the member and POS pages answer it. */
    static String error(String text) throws Exception {
        return new JSONObject().put("code", "error").put("error-string", text).toString();
    }
}
