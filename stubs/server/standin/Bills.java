/*
 * Part of the server stand-in (see StandInServer): sale bills, sale returns, purchase bills and
 * purchase returns (sale and buy pages), their edits and voids, and the date-range queries the
 * bill lists and reports send (query page).
 *
 * Each kind has its own bill table (SaleBills, SaleBacks, BuyBills, BuyBacks; one row a bill,
 * state -1 once voided) and all share BillLines (one row a goods line, keyed by the bill number).
 * A line's cost and buying are the goods' cost and buying price just before the bill: the cost is
 * the goodslist's fifth field (what a sale's goods cost), and a void of a purchase puts both back.
 *
 * A bill moves, and its void or the undo step of an edit moves back:
 *   Goods.stock          sale -, sale return +, purchase +, purchase return -
 *   Goods.buying_price   a purchase sets it to the line price
 *   Goods.cost_price     a purchase sets it to the moving average over the stock on hand
 *   Customers.debt       + unpaid rest (thisqianmoney) of a sale, - of a sale return
 *   Suppliers.debt       + unpaid rest of a purchase, - of a purchase return
 *   SettleAccounts.money + paid money of a sale and a purchase return, - of a sale return and a purchase
 * Saving, editing and voiding answer {number, goodslist, nsbc}, nsbc being
 * number/stock/buying_price/cost_price//... for every goods the step touched, after it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bills {

    /** One kind of bill: its table, partner table and column, number prefix and the signs it moves with. */
    enum Kind {
        SALE("SaleBills", "Customers", "customernumber", "XS", -1, 1, 1),
        SALEBACK("SaleBacks", "Customers", "customernumber", "XT", 1, -1, -1),
        BUY("BuyBills", "Suppliers", "suppliernumber", "JH", 1, 1, -1),
        BUYBACK("BuyBacks", "Suppliers", "suppliernumber", "JT", -1, -1, 1);

        final String table, partners, partner, prefix;
        final int stock, debt, money;

        Kind(String table, String partners, String partner, String prefix, int stock, int debt, int money) {
            this.table = table;
            this.partners = partners;
            this.partner = partner;
            this.prefix = prefix;
            this.stock = stock;
            this.debt = debt;
            this.money = money;
        }

        boolean sale() {
            return partner.equals("customernumber");
        }
    }

    static void register(StandInServer server) {
        Store store = server.store;
        for (Kind k : Kind.values()) {
            store.schema("create table " + k.table + " (id integer primary key autoincrement, number text unique,"
                    + " " + k.partner + " text default ''," + (k.sale() ? " saletype integer default 0," : "")
                    + " goodscount real default 0, goodsmoney real default 0," + (k.sale() ? " rebate integer default 100," : "")
                    + " youhui real default 0, money real default 0, paymoney real default 0, thisqianmoney real default 0,"
                    + " paytype integer default 0, settleaccountid text default '', dt text default '',"
                    + " businessman text default '', workerid text default '', state integer default 0, info text default '')");
        }
        store.schema("create table BillLines (id integer primary key autoincrement, billnumber text, goodsnumber text,"
                + " count real default 0, price real default 0, cost real default 0, buying real default 0, info text default '')");

        String[][] codes = {{"sale-bill", "salebill"}, {"sale-back", "saleback"}, {"buy-bill", "buybill"}, {"buy-back", "buyback"}};
        for (Kind k : Kind.values()) {
            String[] code = codes[k.ordinal()];
            server.on("put-" + code[0], r -> save(store.account(r.get("phone")), k, r, null));
            server.on("change-" + code[0], r -> save(store.account(r.get("phone")), k, r, r.get("number")));
            server.on("black-out-" + code[1], r -> blackOut(store.account(r.get("phone")), k, r.get("number")));
        }
        server.on("query-sale-back-bills-by-dt", r -> {
            Connection c = store.account(r.get("phone"));
            return new JSONObject().put("salebills", list(c, Kind.SALE, r, null)).put("salebacks", list(c, Kind.SALEBACK, r, null)).toString();
        });
        server.on("query-buy-back-bills-by-dt", r -> {
            Connection c = store.account(r.get("phone"));
            return new JSONObject().put("buybills", list(c, Kind.BUY, r, null)).put("buybacks", list(c, Kind.BUYBACK, r, null)).toString();
        });
        server.on("query-buy-bills-by-dt", r -> new JSONObject()
                .put("buybills", list(store.account(r.get("phone")), Kind.BUY, r, r.get("search"))).toString());
    }

    /** A new bill (number null) or an edit of one: the old one's moves are undone, the new ones made. */
    private static synchronized String save(Connection c, Kind k, StandInServer.Request r, String number) throws Exception {
        Set<String> touched = new LinkedHashSet<String>();
        if (number != null) {
            Map<String, Object> old = Store.first(c, "select * from " + k.table + " where number=? and state=0", number);
            if (old == null) {
                return "error//number";
            }
            move(c, k, old, -1, touched);
            Store.update(c, "delete from BillLines where billnumber=?", number);
        } else {
            Store.update(c, "insert into " + k.table + " (number) values (null)");
            int id = ((Number) Store.first(c, "select last_insert_rowid() as id").get("id")).intValue();
            number = String.format("%s%06d", k.prefix, id);
            Store.update(c, "update " + k.table + " set number=? where id=?", number, id);
        }
        Store.update(c, "update " + k.table + " set " + k.partner + "=?," + (k.sale() ? " saletype=?, rebate=?," : "")
                + " goodscount=?, goodsmoney=?, youhui=?, money=?, paymoney=?, thisqianmoney=?, settleaccountid=?, dt=?,"
                + " businessman=?, workerid=?, info=? where number=?", k.sale()
                ? new Object[] {r.get(k.partner), r.getInt("saletype"), r.getInt("rebate"), r.getDouble("goodscount"),
                    r.getDouble("goodsmoney"), r.getDouble("youhui"), r.getDouble("money"), r.getDouble("paymoney"),
                    r.getDouble("thisqianmoney"), r.get("settleaccountid"), r.get("dt"), r.get("businessman"),
                    r.get("workerid"), r.get("info"), number}
                : new Object[] {r.get(k.partner), r.getDouble("goodscount"), r.getDouble("goodsmoney"), r.getDouble("youhui"),
                    r.getDouble("money"), r.getDouble("paymoney"), r.getDouble("thisqianmoney"), r.get("settleaccountid"),
                    r.get("dt"), r.get("businessman"), r.get("workerid"), r.get("info"), number});
        for (String line : r.get("goodslist").split("//")) {
            String[] f = line.split("/");
            if (f.length >= 3) {
                Map<String, Object> g = Store.first(c, "select cost_price, buying_price from Goods where number=?", f[0]);
                Store.update(c, "insert into BillLines (billnumber, goodsnumber, count, price, cost, buying, info) values (?, ?, ?, ?, ?, ?, ?)",
                        number, f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), g == null ? 0 : g.get("cost_price"),
                        g == null ? 0 : g.get("buying_price"), f.length > 3 ? f[3].trim() : "");
            }
        }
        move(c, k, Store.first(c, "select * from " + k.table + " where number=?", number), 1, touched);
        return answer(c, number, touched);
    }

    private static synchronized String blackOut(Connection c, Kind k, String number) throws Exception {
        Map<String, Object> bill = Store.first(c, "select * from " + k.table + " where number=? and state=0", number);
        if (bill == null) {
            return "error//number";
        }
        Set<String> touched = new LinkedHashSet<String>();
        move(c, k, bill, -1, touched);
        Store.update(c, "update " + k.table + " set state=-1 where number=?", number);
        return answer(c, number, touched);
    }

    /** Makes (way 1) or undoes (way -1) a bill's moves of stock, prices, partner debt and account money. */
    private static void move(Connection c, Kind k, Map<String, Object> bill, int way, Set<String> touched) throws Exception {
        String number = (String) bill.get("number");
        List<Map<String, Object>> lines = Store.query(c, "select * from BillLines where billnumber=? order by id", number);
        for (Map<String, Object> line : lines) {
            String goods = (String) line.get("goodsnumber");
            double count = num(line.get("count")), price = num(line.get("price"));
            Map<String, Object> g = Store.first(c, "select stock, cost_price from Goods where number=?", goods);
            if (g == null) {
                continue;
            }
            touched.add(goods);
            double stock = num(g.get("stock"));
            if (k == Kind.BUY && way == 1) {
                double onhand = Math.max(stock, 0);
                double cost = onhand + count > 0 ? (onhand * num(g.get("cost_price")) + count * price) / (onhand + count) : price;
                Store.update(c, "update Goods set buying_price=?, cost_price=? where number=?", price, cost, goods);
            } else if (k == Kind.BUY) {
                Store.update(c, "update Goods set buying_price=?, cost_price=? where number=?", line.get("buying"), line.get("cost"), goods);
            }
            Store.update(c, "update Goods set stock=? where number=?", stock + way * k.stock * count, goods);
        }
        Store.update(c, "update " + k.partners + " set debt=debt+? where number=?",
                way * k.debt * num(bill.get("thisqianmoney")), bill.get(k.partner));
        Store.update(c, "update SettleAccounts set money=money+? where number=?",
                way * k.money * num(bill.get("paymoney")), bill.get("settleaccountid"));
    }

    private static String answer(Connection c, String number, Set<String> touched) throws Exception {
        StringBuilder nsbc = new StringBuilder();
        for (String goods : touched) {
            nsbc.append(nsbc.length() > 0 ? "//" : "").append(Goods.nsbc(c, goods));
        }
        return new JSONObject().put("number", number).put("goodslist", goodslist(c, number)).put("nsbc", nsbc.toString()).toString();
    }

    /** The bill's lines as the app's goodslist: number/count/price/info/cost//... */
    private static String goodslist(Connection c, String number) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> line : Store.query(c, "select * from BillLines where billnumber=? order by id", number)) {
            String info = (String) line.get("info");
            s.append(s.length() > 0 ? "//" : "").append(line.get("goodsnumber")).append('/').append(num(line.get("count")))
                    .append('/').append(num(line.get("price"))).append('/').append(info.isEmpty() ? " " : info)
                    .append('/').append(num(line.get("cost")));
        }
        return s.toString();
    }

    /**
     * The bills of a kind whose dt lies in [startdt, stopdt] (and whose number or remark holds search).
     * A null search is the reports' query (the sale/buy back-bills codes), which leaves voided bills out.
     */
    private static JSONArray list(Connection c, Kind k, StandInServer.Request r, String search) throws Exception {
        JSONArray bills = new JSONArray();
        for (Map<String, Object> row : Store.query(c, "select * from " + k.table + " where dt>=? and dt<=?"
                + (search == null ? " and state=0" : "") + " and (number like ? or info like ?) order by dt, id",
                r.get("startdt"), r.get("stopdt"), "%" + (search == null ? "" : search) + "%", "%" + (search == null ? "" : search) + "%")) {
            bills.put(new JSONObject(row).put("goodslist", goodslist(c, (String) row.get("number"))));
        }
        return bills;
    }

    private static double num(Object value) {
        return value == null ? 0 : ((Number) value).doubleValue();
    }
}
