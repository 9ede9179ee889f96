/*
 * Turns POS bills into per-day totals: each bill's goods list is decoded, its cost is summed as
 * count times unit cost, and the bill is then merged into the day entry that matches its
 * timestamp. Bills with model -1 count as negative.
 */
package com.dalradex.mpcharts;

import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;

import java.util.ArrayList;
import java.util.List;

public class POSJinYinZhuangKuangUtils {

    //主要实现pos状况日报表成本销售数据汇总
    private static void diejiaOneDayToOnlyList(List<reportDayItem> reportDayItems, PosBillItem pbi, float tb_cost) {
        reportDayItem item = null;
        // The day key is the first ten characters of dt ("yyyy-MM-dd"). Entries are found by
        // linear search and added in the order their day first appears.
        String dtDay = pbi.dt.substring(0, 10);
        for (reportDayItem rdi : reportDayItems) {
            if (0 == rdi.day.compareTo(dtDay)) {
                item = rdi;
                break;
            }
        }
        //如果没找到，那么创建一个,放入reportDayItems集合中
        if (null == item) {
            item = new reportDayItem();
            item.day = dtDay;
            reportDayItems.add(item);
        }
        //累加到当天的数据中，model为-1的单据按负数计
        int flag = (-1 == pbi.model) ? -1 : 1;
        item.realbillcounts += flag * 1;            //成交笔数
        item.realmoneys += flag * pbi.paymoney;     //销售金额
        item.costmoneys += flag * tb_cost;          //成本金额
    }

    //解析POS单据并按日汇总数据
    public static List<reportDayItem> jiexiDayListDatas(List<PosBillItem> posbillItems) {
        List<reportDayItem> reportDayItems = new ArrayList<>();

        for (PosBillItem posbi : posbillItems) {
            List<PosItem> posItems = PlatformFunc.decodeGoodsListFromPosBill(posbi.goodslist);
            // Example: items 2 × 3.5 and 1 × 4 give a bill cost of 11.
            float tb_cost = 0.f; //成本项
            for (int i = 0; i < posItems.size(); i++) {
                PosItem posItem = posItems.get(i);
                tb_cost += posItem.count * posItem.cost;
            }
            //接下来实现POSBill -> reportDayItem 功能
            diejiaOneDayToOnlyList(reportDayItems, posbi, tb_cost);
        }

        return reportDayItems;
    }
}
