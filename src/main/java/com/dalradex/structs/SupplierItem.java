package com.dalradex.structs;

/**
 * Supplier record; all strings default to empty, and state 0 means active while any other value
 * means retired.
 */
public class SupplierItem {
	public String number = ""; // 供应商编号
	public String name = ""; // 供应商名称
	// 助记码
	public String helpcode = "";
	// 联系人
	public String linkman = "";
	// 联系电话
	public String linkphone = "";
	// 联系地址
	public String linkaddress = "";
	// qq号, 微信号
	public String qq = "";
	public String weixin = "";
	// 邮箱
	public String email = "";
	// 传真
	public String fax = "";
	// 邮政编码
	public String post = "";
	// 默认为0, 期初应付款
	public float debt = 0;
	// 是否是一个默认的供应商
	public int isdefault = 0;
	// 供应商类型
	public String stnumber = "";
	// 0 正常 非0 废弃
	public int state = 0;
	// 备注信息
	public String info = "";
}
