/*
 * Serializable JavaBean recording one payment: a billid reference, foodlist text, the amounts
 * paymoney, servicemoney, clearmoney, kouchumoney and realpaymoney, zhekoulv, paytype, member
 * fields and paydt. Every field is private and reached only through getter/setter pairs that store
 * values unchanged; nothing computes realpaymoney from the other amounts or enforces the 0-100
 * note on zhekoulv. Its amount and member fields share names and defaults with PayStructs, though
 * the two types are not linked in code.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class PaymentItem implements Serializable {
	/**
	 * Fixed stream version id; changing it breaks reading previously serialized payments.
	 */
	private static final long serialVersionUID = -34624964852928458L;

	/**
	 * Starts at -1 until setId is called.
	 */
	private int id = -1; // 索引号
	/**
	 * billid, foodlist, paydt and info start null while huiyuanname starts empty, so those getters
	 * may return null until set.
	 */
	private String billid = null;
	private String foodlist = null;
	private float paymoney = 0; // 付款金额
	private float servicemoney = 0; // 服务费
	private float clearmoney = 0; // 零头
	private float kouchumoney = 0; // 扣除金额
	private float realpaymoney = 0; // 实收
	/**
	 * Defaults to 100; setZhekoulv accepts any int.
	 */
	private int zhekoulv = 100; // 打折率 0-100区别
	private int paytype = 0;// 支付类型
	// 是否使用会员功能
	private boolean usedhuiyuan = false;
	/**
	 * Member fields default to empty, 0 and 0, and setters keep them even while usedhuiyuan is
	 * false.
	 */
	private String huiyuanname = "";
	private int huiyuanscores = 0;
	private float huiyuanmoneys = 0;

	private String paydt = null;
	private String info = null; // 备注信息

	/**
	 * Boolean getter uses the is prefix, as JavaBeans expects for boolean properties.
	 */
	public boolean isUsedhuiyuan() {
		return usedhuiyuan;
	}

	public void setUsedhuiyuan(boolean usedhuiyuan) {
		this.usedhuiyuan = usedhuiyuan;
	}

	public String getHuiyuanname() {
		return huiyuanname;
	}

	public void setHuiyuanname(String huiyuanname) {
		this.huiyuanname = huiyuanname;
	}

	public int getHuiyuanscores() {
		return huiyuanscores;
	}

	public void setHuiyuanscores(int huiyuanscores) {
		this.huiyuanscores = huiyuanscores;
	}

	public float getHuiyuanmoneys() {
		return huiyuanmoneys;
	}

	public void setHuiyuanmoneys(float huiyuanmoneys) {
		this.huiyuanmoneys = huiyuanmoneys;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getFoodlist() {
		return foodlist;
	}

	public void setFoodlist(String foodlist) {
		this.foodlist = foodlist;
	}

	public float getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(float paymoney) {
		this.paymoney = paymoney;
	}

	public float getServicemoney() {
		return servicemoney;
	}

	public void setServicemoney(float servicemoney) {
		this.servicemoney = servicemoney;
	}

	public float getClearmoney() {
		return clearmoney;
	}

	public void setClearmoney(float clearmoney) {
		this.clearmoney = clearmoney;
	}

	public float getKouchumoney() {
		return kouchumoney;
	}

	public void setKouchumoney(float kouchumoney) {
		this.kouchumoney = kouchumoney;
	}

	public float getRealpaymoney() {
		return realpaymoney;
	}

	public void setRealpaymoney(float realpaymoney) {
		this.realpaymoney = realpaymoney;
	}

	public String getPaydt() {
		return paydt;
	}

	public void setPaydt(String paydt) {
		this.paydt = paydt;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getZhekoulv() {
		return zhekoulv;
	}

	public void setZhekoulv(int zhekoulv) {
		this.zhekoulv = zhekoulv;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
}
