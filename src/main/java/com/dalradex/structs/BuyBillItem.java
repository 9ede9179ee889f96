package com.dalradex.structs;

import java.io.Serializable;

/**
 * Plain record of a purchase bill; every field is public and starts at a non-null default, so a
 * fresh instance is a valid empty bill.
 */
public class BuyBillItem implements Serializable {
    public int id = -1; // 不为index， PosBillItem 没有index
    public String number = ""; // 订单编号
    // 供应商编号
    public String suppliernumber = "";
    public String goodslist = ""; // 商品列表
    // 商品数
    public float goodscount = 0;
    // 商品的总金额
    public float goodsmoney = 0;
    public float youhui = 0; // 优惠 零头
    /**
     * Kept as its own field rather than computed, so it must be updated together with goodsmoney
     * and youhui.
     */
    public float money = 0; // 应收
    public float paymoney = 0; // 实收
    public float thisqianmoney = 0; // 本次欠款
    // 支付类型,跟结算账户关联
    public int paytype = 0;
    // 结算账户ID
    public String settleaccountid = "";
    // 业务时间
    public String dt = "";
    public String businessman = ""; // 经办人
    // 办理人
    public String workerid = "";
    public int state = 0; // 0 正常　　非0 作废
    // 备注信息
    public String info = "";
}
