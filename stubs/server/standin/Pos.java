/*
 * Part of the server stand-in (see StandInServer): the POS till. POS bills (tablet-pos-page.aspx) are
 * stored with the fields PublicQuery.decodePOSSaleBillsFromJson reads; a bill moves its goods' stock
 * and, unless it was paid from a member's balance, its settle account; payment-huiyuan (member page)
 * moves the member's balance and points as movements of Members (magic 4 money spent at a sale,
 * 3 points from a sale); a bill with a member adds its money as the member's spending (magic 6,
 * negative for a return, whatever the pay method); a void (owner's password) undoes all of it. The
 * custom pay methods are saved on the dynamic page. The scan-pay service (jialian) is billing: its
 * orders are kept and never paid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.util.Map;

public class Pos {

    private static final String[] TABLES = {
        "create table if not exists PosBills (id integer primary key autoincrement, number text unique, goodslist text,"
            + " youhui real default 0, money real default 0, paytype integer default 0, huiyuan text default '',"
            + " hymagic text default '', score integer default 0, businessman text default '', workerid text default '',"
            + " settleaccountid text default '', state integer default 0, model integer default 0, info text default '',"
            + " dt text)",
    };

    static void register(StandInServer server) throws Exception {
        Store store = server.store;
        store.schema(TABLES);
        Store.update(store.accounts(), "create table if not exists ScanPayOrders (id integer primary key autoincrement,"
                + " phone text, out_trade_no text, totalfee integer, authcode text, state text default 'notpay')");
        server.on("put-pos-bill", r -> {
            Connection c = store.account(r.get("phone"));
            String hymagic = "";
            JSONObject hy = r.get("huiyuan").isEmpty() ? null : Members.member(c, r.getInt("huiyuan"));
            if (hy != null) {
                String card = hy.getString("cardnumber");
                hymagic = hy.getString("name") + " " + (card.isEmpty() ? hy.getString("phone") : card);
            }
            Store.update(c, "insert into PosBills (number, goodslist, youhui, money, paytype, huiyuan, hymagic, score,"
                    + " businessman, workerid, settleaccountid, model, info, dt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    r.get("number"), r.get("goodslist"), r.getDouble("youhui"), r.getDouble("money"), r.getInt("paytype"),
                    r.get("huiyuan"), hymagic, r.getInt("score"), r.get("businessman"), r.get("workerid"),
                    r.get("settleaccountid"), r.getInt("model"), r.get("info"), r.get("dt"));
            if (hy != null) {
                Members.water(c, r.getInt("huiyuan"), 6, (r.getInt("model") == -1 ? -1 : 1) * r.getDouble("money"),
                        spending(r.getInt("model"), r.get("number")), "", r.get("dt"));
            }
            return move(c, Store.first(c, "select * from PosBills where number=?", r.get("number")), 1);
        });
        server.on("query-pos-bills-by-dt", r -> {
            JSONArray bills = Store.rows(store.account(r.get("phone")), "select * from PosBills where state=0"
                    + " and dt>=? and substr(dt, 1, length(?))<=? order by dt, id", r.get("startdt"), r.get("stopdt"), r.get("stopdt"));
            return new JSONObject().put("posbills", bills).toString();
        });
        // A refused void answers nothing: the bill screen shows its failure only for an empty answer.
        server.on("black-out-posbill", r -> {
            Map<String, Object> user = Store.first(store.accounts(), "select password from Users where phone=?", r.get("phone"));
            if (user == null || !r.get("password").equals(user.get("password"))) {
                return "";
            }
            Connection c = store.account(r.get("phone"));
            Map<String, Object> bill = Store.first(c, "select * from PosBills where number=? and state=0", r.get("number"));
            if (bill == null) {
                return "";
            }
            Store.update(c, "update PosBills set state=1 where number=?", r.get("number"));
            String huiyuan = (String) bill.get("huiyuan");
            if (!huiyuan.isEmpty() && Members.member(c, Integer.parseInt(huiyuan)) != null) {
                int way = num(bill.get("model")) == -1 ? 1 : -1;
                if (num(bill.get("score")) != 0) {
                    Members.water(c, Integer.parseInt(huiyuan), 3, way * num(bill.get("score")), "作废POS帐单", "", null);
                }
                if (num(bill.get("paytype")) == 2) {
                    Members.water(c, Integer.parseInt(huiyuan), 4, way * ((Number) bill.get("money")).doubleValue(),
                            "作废POS帐单", "", null);
                }
                Store.update(c, "delete from HyWaters where huiyuanid=? and magic=6 and info=?", Integer.parseInt(huiyuan),
                        spending(num(bill.get("model")), (String) bill.get("number")));
            }
            return move(c, bill, -1);
        });
        // Member pay (ispayhuiyuan) takes the money from the balance, which must cover it; every bill with
        // a member earns the points of its money by the member type's score (money per point).
        server.on("payment-huiyuan", r -> {
            Connection c = store.account(r.get("phone"));
            int id = r.getInt("huiyuanid");
            JSONObject hy = Members.member(c, id);
            if (hy == null) {
                return Members.error("会员不存在");
            }
            double money = r.getDouble("money");
            boolean pay = "true".equals(r.get("ispayhuiyuan"));
            if (pay && hy.getDouble("moneys") - money < -0.009) {
                return Members.error("会员余额不足");
            }
            if (pay) {
                Members.water(c, id, 4, money, "POS会员支付", "", r.get("dt"));
            }
            Map<String, Object> type = Store.first(c, "select score from HyTypes where id=?", hy.getInt("hytypeid"));
            int score = type == null ? 0 : num(type.get("score"));
            int jifen = score > 0 ? (int) (money / score) : 0;
            if (jifen != 0) {
                Members.water(c, id, 3, jifen, "POS积分", "", r.get("dt"));
            }
            return new JSONObject().put("code", "success").put("hy", Members.member(c, id)).toString();
        });
        // The pay methods' settings as PlatformFunc.decodePaytypeDatas reads them: id/alias/state//...
        server.on("put-pos-paytypes", r -> {
            Connection c = store.account(r.get("phone"));
            for (String paytype : r.get("paytypes").split("//")) {
                String[] f = paytype.split("/");
                if (f.length == 3) {
                    Store.update(c, "update PosPayTypes set alias=?, state=? where id=?", f[1], Integer.parseInt(f[2]),
                            Integer.parseInt(f[0]));
                }
            }
            return "success";
        });
        // Every account is a merchant of the jialian scan-pay service under its own phone.
        server.on("get-scan-pay-shanghuhao", r -> new JSONObject()
                .put("shanghuhao", store.exists(r.get("phone")) ? "JL" + r.get("phone") : "").put("paytype", "jialian").toString());
        server.on("jialian-payment-authcode", r -> {
            String tradeNo = "JL" + System.currentTimeMillis();
            Store.update(store.accounts(), "insert into ScanPayOrders (phone, out_trade_no, totalfee, authcode) values (?, ?, ?, ?)",
                    r.get("phone"), tradeNo, r.getInt("totalfee"), r.get("authcode"));
            Map<String, Object> order = Store.first(store.accounts(), "select * from ScanPayOrders where out_trade_no=?", tradeNo);
            // status 2 would be paid; the order waits for the customer, so the till asks again
            return new JSONObject().put("state", "success").put("status", "1").put("transaction_id", order.get("id"))
                    .put("pay_type", "wx").put("total_fee", order.get("totalfee")).put("out_trade_no", tradeNo).toString();
        });
        server.on("jialian-pay-query", r -> {
            Map<String, Object> order = Store.first(store.accounts(), "select state from ScanPayOrders where out_trade_no=?",
                    r.get("out_trade_no"));
            if (order != null && "paid".equals(order.get("state"))) {
                return new JSONObject().put("state", "success").toString();
            }
            return new JSONObject().put("state", "notpay").put("errorstring", "用户未支付").toString();
        });
    }

    /** Moves a bill's goods and money one way (1 ringing it up, -1 voiding it); answers the nsbc of its goods. */
    private static String move(Connection c, Map<String, Object> bill, int way) throws Exception {
        int sign = way * (num(bill.get("model")) == -1 ? 1 : -1);  // a sale takes goods out, a return brings them back
        StringBuilder nsbc = new StringBuilder();
        for (String line : ((String) bill.get("goodslist")).split("//")) {
            String[] f = line.split("/");
            if (f.length < 4 || "-".equals(f[0])) {
                continue;
            }
            Store.update(c, "update Goods set stock=stock+? where number=?", sign * Double.parseDouble(f[1]), f[0]);
            String goods = Goods.nsbc(c, f[0]);
            if (goods != null) {
                nsbc.append(nsbc.length() > 0 ? "//" : "").append(goods);
            }
        }
        if (num(bill.get("paytype")) != 2) {
            Store.update(c, "update SettleAccounts set money=money+? where number=?",
                    -sign * ((Number) bill.get("money")).doubleValue(), bill.get("settleaccountid"));
        }
        return new JSONObject().put("nsbc", nsbc.toString()).toString();
    }

    /** The info of a bill's spending movement, naming the bill. */
    private static String spending(int model, String number) {
        return (model == -1 ? "POS退货 " : "POS消费 ") + number;
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }
}
