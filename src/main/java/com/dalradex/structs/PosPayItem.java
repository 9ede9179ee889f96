package com.dalradex.structs;

/**
 * Payment method entry; state 0 means usable and any other value means it is disabled.
 */
public class PosPayItem {
	public int id = 0;
	// 支付方式名字
	public String name = "";
	// 别名
	public String alias = "";
	// 0 可用 非0 失效
	public int state = 0;
	// 备注
	public String info = "";
}
