package com.dalradex.structs;

import java.io.Serializable;

/**
 * A member type: its rebate in percent and the money that earns one point.
 */
public class HytypeItem implements Serializable {
	private int id;
	private String name = "";
	private int rebate;
	private int score;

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

	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
