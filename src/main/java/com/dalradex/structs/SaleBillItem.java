package com.dalradex.structs;

import java.io.Serializable;

/**
 * Sales bill; money, paymoney and thisqianmoney are stored separately, so whoever changes one must
 * update the others.
 */
public class SaleBillItem implements Serializable {
	public int id = -1; // 不为index， PosBillItem 没有index
	public String number = ""; // 订单编号
	// 客户编号
	public String customernumber = "";
	// 销售类型
	public int saletype = 0;
	// 商品列表
	public String goodslist = "";
	// 商品的总件数
	public float goodscount = 0;
	// 商品的总金额
	public float goodsmoney = 0;
	// 整单折扣
	public int rebate = 100;
	// 优惠 零头
	public float youhui = 0;
	// 应收
	public float money = 0;
	// 实收
	public float paymoney = 0;
	// 本次欠款
	public float thisqianmoney = 0;
	// 支付类型,跟结算账户关联
	public int paytype = 0;
	// 结算账户ID
	public String settleaccountid = "";
	// 业务时间
	public String dt = "";
	public String businessman = ""; // 经办人
	// 办理人
	public String workerid = "";
	// 状态
	public int state = 0; // 0 正常　　非0 作废
	// 备注信息
	public String info = "";
}
