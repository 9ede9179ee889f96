/*
 * Holds one member's record as plain fields with getters and setters. It is Serializable so
 * PosForm can pass it as an Intent extra to payment and keep it in held carts. In PosForm,
 * QueryHuiyuanTask fills id, name, card number, phone, type id, scores and money; sex, birthday,
 * registerdt and info keep their defaults there.
 */
package com.dalradex.structs;

import java.io.Serializable;

/**
 * A member (会员): card, contact, type, points and balance.
 */
public class HuiyuanItem implements Serializable {
	private int id;
	private String name = "";
	private String cardnumber = "";
	private String phone = "";
	private int sex;
	private String birthday = "";
	/**
	 * Matched against HytypeItem id by QueryHuiyuanTask to find the member's type and rebate.
	 */
	private int hytypeid;
	private int scores;
	/**
	 * Balance as a float; PosForm shows it on the member button through GlobalVar.getSmartF.
	 */
	private float moneys;
	private String registerdt = "";
	private String info = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHytypeid() {
		return hytypeid;
	}

	public void setHytypeid(int hytypeid) {
		this.hytypeid = hytypeid;
	}

	public int getScores() {
		return scores;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}

	public float getMoneys() {
		return moneys;
	}

	public void setMoneys(float moneys) {
		this.moneys = moneys;
	}

	public String getRegisterdt() {
		return registerdt;
	}

	public void setRegisterdt(String registerdt) {
		this.registerdt = registerdt;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
