package com.dalradex.structs;

/**
 * Staff record; state 0 means active and any other value means retired.
 */
public class WorkerItem {
	public int id = -1;
	public String phone = "";
	public String name = "";
	// 是否是操作人员
	public int isoperator = 0;
	// 操作人员权限
	public String power = "";
	public String password = "";
	public String parent = "";
	/**
	 * 0 means Android and 1 means iOS, for the JPush client.
	 */
	public int type = 0; // 极光推送的终端类型,0 为 android, 1 为 IOS
	public int sex = 0; // 0 男 1 女
	public String birthday = "";
	// 0 正常 非0 废弃
	public int state = 0;
	public String info = "";
}
