package com.dalradex.structs;

import java.io.Serializable;

/**
 * Customer receipt bill; state 0 means valid and any other value means the bill is void.
 */
public class ReceviableBillItem implements Serializable {
    public int id = -1; // 不为index， PosBillItem 没有index
    public String number = ""; // 收款单号
    // 客户编号
    public String customernumber = "";
    /**
     * Float amount; youhui is stored next to it and is not subtracted here.
     */
    public float paymoney = 0; // 收款金额
    public float youhui = 0; // 优惠
    // 支付类型,跟结算账户关联
    public int paytype = 0;
    // 结算账户ID
    public String settleaccountid = "";
    // 收款时间
    public String dt = "";
    public String businessman = ""; // 经办人
    // 办理人
    public String workerid = "";
    public int state = 0; // 0 正常　　非0 作废
    // 备注信息
    public String info = "";
}
