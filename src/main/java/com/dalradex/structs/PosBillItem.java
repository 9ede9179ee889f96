package com.dalradex.structs;

import java.io.Serializable;

/**
 * Point-of-sale bill; per the comment above paymoney, the change amount is recorded as a negative
 * value.
 */
public class PosBillItem implements Serializable {
	public int id = -1; // 不为index， PosBillItem 没有index
	public String billnumber = ""; // 订单编号
	public String goodslist = ""; // 商品列表
	// 支付类型,跟结算账户关联
	public int paytype = 0;
	// 支付类型 收款金额，找零 为负数　
	public float paymoney = 0; // 收款
	public float youhui = 0; // 优惠 零头
	/**
	 * Stored separately from paymoney, youhui and zhaoling, so any change must update all related
	 * fields together.
	 */
	public float realmoney = 0; // 实收
	public float zhaoling = 0; // 找零
	// 会员卡号
	public String huiyuan = "";
	// 会员magic
	public String hymagic = "";
	// 会员获得积分
	public int jifen = 0;

	/**
	 * An int field that starts at 0.
	 */
	public int model = 0;

	public int state = 0; // 0 正常　　非0 作废
	public String dt = "";
	public String businessman = ""; // 经办人
	// 办理人
	public String workerid = "";
	// 结算账户ID
	public String settleaccountid = "";

	// 备注信息
    public String info = "";
}
