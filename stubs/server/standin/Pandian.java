/*
 * Part of the server stand-in (see StandInServer): stock-taking bills on the pandian page.
 * A bill's goodslist comes in as number/book/counted/remark lines joined by "//"; it is kept as
 * number/book/counted/remark/cost, each line's stock is set to the counted quantity, and the
 * answer's nsbc gives every line's new number/stock/buying_price/cost_price. A void (and an
 * edit, before it applies the new lines) undoes each line's own change: stock += book - counted.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Pandian {

    static void register(StandInServer server) {
        Store store = server.store;
        store.schema("create table PandianBills (id integer primary key autoincrement, number text unique,"
                + " goodslist text, goodscount real default 0, pandiancount real default 0, dt text,"
                + " workerid text default '', state integer default 0, info text default '')");
        server.on("put-pandian-bill", r -> {
            Connection c = store.account(r.get("phone"));
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            Map<String, Object> last = Store.first(c, "select count(*) n from PandianBills where number like ?", "PD" + day + "%");
            String number = String.format("PD%s%04d", day, ((Number) last.get("n")).intValue() + 1);
            Store.update(c, "insert into PandianBills (number, goodslist) values (?, '')", number);
            return save(c, number, r);
        });
        server.on("change-pandian-bill", r -> {
            Connection c = store.account(r.get("phone"));
            Map<String, Object> bill = Store.first(c, "select * from PandianBills where number=?", r.get("number"));
            if (bill == null || ((Number) bill.get("state")).intValue() != 0) {
                return "error//number";
            }
            restore(c, (String) bill.get("goodslist"));
            return save(c, r.get("number"), r);
        });
        server.on("black-out-pandian", r -> {
            Connection c = store.account(r.get("phone"));
            Map<String, Object> bill = Store.first(c, "select * from PandianBills where number=?", r.get("number"));
            if (bill == null || ((Number) bill.get("state")).intValue() != 0) {
                return "error//number";
            }
            String goodslist = (String) bill.get("goodslist");
            Store.update(c, "update PandianBills set state=-1 where number=?", r.get("number"));
            return new JSONObject().put("number", r.get("number")).put("goodslist", goodslist)
                    .put("nsbc", restore(c, goodslist)).toString();
        });
        server.on("query-pandian-bills-by-dt", r -> {
            Connection c = store.account(r.get("phone"));
            JSONArray bills = Store.rows(c, "select * from PandianBills where dt>=? and dt<=?"
                    + " and (state=0 or ?='true') order by dt, id", r.get("startdt"), r.get("stopdt"), r.get("blankout"));
            return new JSONObject().put("pandianbills", bills).toString();
        });
    }

    /** Stores the request's bill under the number, sets each line's stock to its count, answers the bill. */
    private static String save(Connection c, String number, StandInServer.Request r) throws Exception {
        StringBuilder goodslist = new StringBuilder();
        StringBuilder nsbc = new StringBuilder();
        for (String line : r.get("goodslist").split("//")) {
            String[] f = line.split("/");
            Map<String, Object> goods = Store.first(c, "select cost_price from Goods where number=?", f[0]);
            if (f.length < 4 || goods == null) {
                continue;
            }
            Store.update(c, "update Goods set stock=? where number=?", Double.parseDouble(f[2]), f[0]);
            goodslist.append(goodslist.length() == 0 ? "" : "//").append(f[0]).append('/').append(f[1]).append('/')
                    .append(f[2]).append('/').append(f[3]).append('/').append(goods.get("cost_price"));
            nsbc.append(nsbc.length() == 0 ? "" : "//").append(Goods.nsbc(c, f[0]));
        }
        Store.update(c, "update PandianBills set goodslist=?, goodscount=?, pandiancount=?, dt=?, workerid=?, info=?"
                + " where number=?", goodslist.toString(), r.getDouble("goodscount"), r.getDouble("pandiancount"),
                r.get("dt"), r.get("workerid"), r.get("info"), number);
        return new JSONObject().put("number", number).put("goodslist", goodslist.toString())
                .put("nsbc", nsbc.toString()).toString();
    }

    /** Takes each line's change (counted - book) back off its stock; answers the lines' nsbc. */
    private static String restore(Connection c, String goodslist) throws Exception {
        StringBuilder nsbc = new StringBuilder();
        for (String line : goodslist.split("//")) {
            String[] f = line.split("/");
            if (f.length >= 4) {
                Store.update(c, "update Goods set stock=stock+? where number=?",
                        Double.parseDouble(f[1]) - Double.parseDouble(f[2]), f[0]);
                nsbc.append(nsbc.length() == 0 ? "" : "//").append(Goods.nsbc(c, f[0]));
            }
        }
        return nsbc.toString();
    }
}
