/*
 * Serializable sale line: GoodsItem plus count, price, rebate defaulting to 100, and cost.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class PosItem implements Serializable {
	// 商品基础信息
	public GoodsItem gooditem;

	// 数量
	public float count = 0;
	// 单价
	public float price = 0;

	// 折扣信息
	public float rebate = 100;

	public float cost = 0;
}
