/*
 * Serializable bean for one change entry tied to a huiyuanid: the amount in data, a magic code, a
 * waterdt time string and info text. Every field is private with unchecked getters and setters.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class HyWaterItem implements Serializable {
	/**
	 * Fixed so stored serialized entries still read back after compatible field edits.
	 */
	private static final long serialVersionUID = 884189869836377L;
	private int id = -1; // 索引号
	private int huiyuanid = 0; // 会员id
	/**
	 * Defaults to -1, while huiyuanid defaults to 0.
	 */
	private int magic = -1;
	private float data = 0; // 具体的变化
	private String waterdt = "";// 操作时间
	private String info = "";// 具体内容消息

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHuiyuanid() {
		return huiyuanid;
	}

	public void setHuiyuanid(int huiyuanid) {
		this.huiyuanid = huiyuanid;
	}

	public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
	}

	public float getData() {
		return data;
	}

	public void setData(float data) {
		this.data = data;
	}

	public String getWaterdt() {
		return waterdt;
	}

	public void setWaterdt(String waterdt) {
		this.waterdt = waterdt;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
