package com.dalradex.structs;

import java.io.Serializable;

/**
 * Supplier payment bill; state 0 means valid and any other value means the bill is void.
 */
public class PaymentBillItem implements Serializable {
	public int id = -1; // 不为index， PosBillItem 没有index
	public String number = ""; // 付款单号
	// 供应商编号
	public String suppliernumber = "";
	/**
	 * Stored as a float, so amounts can carry rounding error.
	 */
	public float paymoney = 0; // 付款金额
	public float youhui = 0; // 优惠
	// 支付类型,跟结算账户关联
	public int paytype = 0;
	// 结算账户ID
	public String settleaccountid = "";
	// 付款时间
	public String dt = "";
	public String businessman = ""; // 经办人
	// 办理人
	public String workerid = "";
	public int state = 0; // 0 正常　　非0 作废
	// 备注信息
	public String info = "";
}
