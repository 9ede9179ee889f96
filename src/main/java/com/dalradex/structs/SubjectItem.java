/*
 * Holder of zt contact fields and a settleaccountid defaulting to "sa001".
 */
package com.dalradex.structs;

public class SubjectItem {
	// 主体账户信息
	public String ztname = "";
	public String ztphone = "";
	public String ztaddress = "";
	public String zturl = "";
	// 默认的结算帐户
	public String settleaccountid = "sa001";
	public String supplement = "";

	/**
	 * Restores every field to its declared default, including "sa001"; keep both in sync.
	 */
	public void clear() {
		ztname = "";
		ztphone = "";
		ztaddress = "";
		zturl = "";
		settleaccountid = "sa001";
		supplement = "";
	}
}
