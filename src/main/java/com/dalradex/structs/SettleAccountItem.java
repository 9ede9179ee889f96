package com.dalradex.structs;

/**
 * Settlement account; id is a String here, unlike the int ids on most other records.
 */
public class SettleAccountItem {
	// 号码
	public String id = "";
	// 名字
	public String name = "";
	// 金额
	public float money = 0;
	// 状态 0 正常　　非0 作废
	public int state = 0;
	// 备注
	public String info = "";
}
