/*
 * Turns lists of sale bills and return bills into report rows, either one row per day or one row
 * per customer within a year. Each public method decodes a bill's goods list through PlatformFunc
 * and takes the cost as the sum of count times cost. It then folds the bill into a row list,
 * finding the row by a linear search on its key and adding a new row the first time a key is seen.
 * Sales add to the totals and returns take away, so a key seen only in returns ends with negative
 * values. Rows keep the order in which keys first appear and are not sorted.
 */
package com.dalradex.mpcharts;

import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.List;

public class JinYinZhuangKuangUtils {
    //将一个单子的money信息计入清单
    private static void diejiaOneDayToOnlyList(List<reportDayItem> dt_list, SaleBillItem item, float guanzhuMoney, boolean jiajian) {
        // The first ten characters of dt are the day key, so dt must be at least that long or
        // substring throws; bills that agree in those characters share one row.
        String simpledt = item.dt.substring(0, 10);
        reportDayItem thedayData = null;
        for (reportDayItem reportDayItem : dt_list) {
            if (reportDayItem.day.compareTo(simpledt) == 0) {
                thedayData = reportDayItem;
                break;
            }
        }
        // Sales pass true and add, returns pass false and subtract: a sale of money 100 with cost
        // 60 and a return of money 30 with cost 20 on one day leave count 0, money 70, cost 40.
        int jiajianfactor = jiajian ? 1 : -1;

        if (thedayData == null) {
            thedayData = new reportDayItem();
            thedayData.day = simpledt;
            dt_list.add(thedayData);
        }
        //在这一天的销售信息中叠加数据
        thedayData.realbillcounts += jiajianfactor * 1;                           //这一天中的法律单据数量
        thedayData.realmoneys += jiajianfactor * item.money;                      //这一天中的实收金额
        thedayData.costmoneys += jiajianfactor * guanzhuMoney;
    }


    /**
     * Sales are folded in before returns, both into the same list, so each day's row holds the net
     * of the two.
     */
    public static List<reportDayItem> jiexiDayListDatas(List<SaleBillItem> mSaleBillItems,
                                                        List<SaleBillItem> mReturnBillItems) {
        List<reportDayItem> _alldayslist = new ArrayList<reportDayItem>();
        for (SaleBillItem item : mSaleBillItems) {
            List<ChooseItem> geted_items = PlatformFunc.decodeGoodsFromString(item.goodslist);
            float totalcost = 0;
            for (int i = 0; i < geted_items.size(); i++) {
                ChooseItem cp = geted_items.get(i);
                // Cost is the sum over the goods of count times unit cost, e.g. 2 at 1.5 plus 1 at
                // 4 gives 7.
                totalcost += cp.count * cp.cost;
            }
            diejiaOneDayToOnlyList(_alldayslist, item, totalcost, true);
        }
        for (SaleBillItem item : mReturnBillItems) {
            List<ChooseItem> geted_items = PlatformFunc.decodeGoodsFromString(item.goodslist);
            float totalcost = 0;
            for (int i = 0; i < geted_items.size(); i++) {
                ChooseItem cp = geted_items.get(i);
                totalcost += cp.count * cp.cost;
            }
            diejiaOneDayToOnlyList(_alldayslist, item, totalcost, false);
        }

        return _alldayslist;
    }


    //导入到一个客户信息
    private static void diejiaOneCustomerToOnlyList(List<reportCustomerItem> customerlist, SaleBillItem item, float yuanjiageMoney) {
        reportCustomerItem thedayData = null;
        for (reportCustomerItem reportCustomerItem : customerlist) {
            if (item.customernumber.compareTo(reportCustomerItem.customernumber) == 0) {
                thedayData = reportCustomerItem;
                break;
            }
        }
        if (thedayData != null) {
            thedayData.realbillcounts += 1;                       //这个月份中的客户的法律单据数量
            thedayData.realmoneys += item.money;                  //这个月份中的客户的实收金额
            thedayData.youhuimoneys += item.youhui;               //这个月份中的客户的优惠金额
            thedayData.costmoneys += yuanjiageMoney;
            // rebate is read as the percent kept, so this adds the part taken off: goodsmoney 200
            // at rebate 90 adds 20.
            thedayData.zhekoumoneys += item.goodsmoney * (100.0f - item.rebate) / 100.0f;
        } else {
            reportCustomerItem newreportCustomerItem = new reportCustomerItem();
            newreportCustomerItem.customernumber = item.customernumber;
            newreportCustomerItem.realbillcounts = 1;
            newreportCustomerItem.realmoneys = item.money;
            newreportCustomerItem.youhuimoneys = item.youhui;
            newreportCustomerItem.costmoneys = yuanjiageMoney;
            newreportCustomerItem.zhekoumoneys = item.goodsmoney * (100.0f - item.rebate) / 100.0f;
            customerlist.add(newreportCustomerItem);
        }
    }

    /**
     * Nets each customer's sales against that customer's returns. Sale rows are changed in place,
     * and matched return rows are removed from rereturnItemList, so both input lists are used up.
     * Sale customers come first in their order, then return-only customers with every total
     * negated.
     */
    private static List<reportCustomerItem> combineCustomerTwice(List<reportCustomerItem> saleItemList,
                                                                 List<reportCustomerItem> rereturnItemList) {
        List<reportCustomerItem> _retitem = new ArrayList<>();

        for (reportCustomerItem s : saleItemList) {
            reportCustomerItem re1 = null;
            for (reportCustomerItem re : rereturnItemList) {
                if (re.customernumber.compareTo(s.customernumber) == 0) {
                    re1 = re;
                    break;
                }
            }
            if (re1 != null) {
                reportCustomerItem nm = s;
                nm.realbillcounts -= re1.realbillcounts;
                nm.realmoneys -= re1.realmoneys;
                nm.youhuimoneys -= re1.youhuimoneys;
                nm.zhekoumoneys -= re1.zhekoumoneys;
                nm.costmoneys -= re1.costmoneys;
                _retitem.add(nm);

                // Removing the match leaves only return-only customers for the loop below; without
                // it a matched customer would be added a second time with negated totals.
                rereturnItemList.remove(re1);

            } else {
                _retitem.add(s);
            }
        }
        for (reportCustomerItem re : rereturnItemList) {
            re.realbillcounts *= -1;
            re.realmoneys *= -1;
            re.youhuimoneys *= -1;
            re.zhekoumoneys *= -1;
            re.costmoneys *= -1;
            _retitem.add(re);
        }
        return _retitem;
    }

    public static List<reportCustomerItem> jiexiCustomersListDatas(List<SaleBillItem> mSaleBillItems,
                                                                   List<SaleBillItem> mReturnBillItems,
                                                                   String yearid) {
        List<reportCustomerItem> saleitems = new ArrayList<>();
        for (SaleBillItem item : mSaleBillItems) {
            // contains matches yearid anywhere in dt, not only at its start; the same filter is
            // used for returns.
            if (item.dt.contains(yearid)) {
                List<ChooseItem> geted_items = PlatformFunc.decodeGoodsFromString(item.goodslist);
                float totalcost = 0;
                for (int i = 0; i < geted_items.size(); i++) {
                    ChooseItem cp = geted_items.get(i);
                    totalcost += cp.count * cp.cost;
                }
                diejiaOneCustomerToOnlyList(saleitems, item, totalcost);
            }
        }
        List<reportCustomerItem> reitems = new ArrayList<>();
        for (SaleBillItem item : mReturnBillItems) {
            if (item.dt.contains(yearid)) {
                List<ChooseItem> geted_items = PlatformFunc.decodeGoodsFromString(item.goodslist);
                float totalcost = 0;
                for (int i = 0; i < geted_items.size(); i++) {
                    ChooseItem cp = geted_items.get(i);
                    totalcost += cp.count * cp.cost;
                }
                diejiaOneCustomerToOnlyList(reitems, item, totalcost);
            }
        }
        return combineCustomerTwice(saleitems, reitems);
    }
}
