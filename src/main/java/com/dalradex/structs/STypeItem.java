package com.dalradex.structs;

/**
 * Supplier category record; parentid starts at -1, which marks an entry with no parent set.
 */
public class STypeItem {
	// 供应商类别编号
	public String number = "";
	// 供应商类别名称
	public String name = "";
	// 父类类别
	public int parentid = -1;
	// 备注信息
	public String info = "";
}
