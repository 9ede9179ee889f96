/*
 * Serializable JavaBean holding one row of aggregated sale figures: float money totals such as
 * moneys, cashmoneys, weixinmoneys and zhifubaomoneys, a float foodcounts, int billcounts and
 * tuidancounts, a paytype code and a paydt string. Each private field is reached only through a
 * plain getter and setter pair with no validation, so negative values or a null paydt are stored
 * as given. No method derives one field from another; moneys is not recomputed from the
 * per-channel fields, so the class never checks that they add up.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class DaySaleItem implements Serializable {
    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2053071915098923532L;
    /**
     * Starts at -1 until setId is called; every other instance number field starts at 0.
     */
    private int id = -1;
    private float moneys = 0;
    /**
     * foodcounts is a float, while billcounts and tuidancounts are ints, so only foodcounts can
     * hold fractions.
     */
    private float foodcounts = 0;
    private int billcounts = 0;
    /**
     * Stored as a plain int code with no range check.
     */
    private int paytype = 0;
    private float cashmoneys = 0;
    private float weixinmoneys = 0;
    private float zhifubaomoneys = 0;

    private float tuangoumoneys = 0;
    private float youhuimoneys = 0;

    private float molingsmoneys = 0;
    private float huiyuanzfmoneys = 0;

    private int tuidancounts = 0;
    private float tuidanmoneys = 0;

    /**
     * Only reference field; stays null until setPaydt is called, so getPaydt can return null.
     */
    private String paydt = null;

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public float getCashmoneys() {
        return cashmoneys;
    }

    public void setCashmoneys(float cashmoneys) {
        this.cashmoneys = cashmoneys;
    }

    public float getWeixinmoneys() {
        return weixinmoneys;
    }

    public void setWeixinmoneys(float weixinmoneys) {
        this.weixinmoneys = weixinmoneys;
    }

    public float getZhifubaomoneys() {
        return zhifubaomoneys;
    }

    public void setZhifubaomoneys(float zhifubaomoneys) {
        this.zhifubaomoneys = zhifubaomoneys;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getFoodcounts() {
        return foodcounts;
    }

    public void setFoodcounts(float foodcounts) {
        this.foodcounts = foodcounts;
    }

    public int getBillcounts() {
        return billcounts;
    }

    public void setBillcounts(int billcounts) {
        this.billcounts = billcounts;
    }

    public float getMoneys() {
        return moneys;
    }

    public void setMoneys(float moneys) {
        this.moneys = moneys;
    }

    public String getPaydt() {
        return paydt;
    }

    public void setPaydt(String paydt) {
        this.paydt = paydt;
    }

    public float getTuangoumoneys() {
        return tuangoumoneys;
    }

    public void setTuangoumoneys(float tuangoumoneys) {
        this.tuangoumoneys = tuangoumoneys;
    }

    public float getYouhuimoneys() {
        return youhuimoneys;
    }

    public void setYouhuimoneys(float youhuimoneys) {
        this.youhuimoneys = youhuimoneys;
    }

    public float getMolingsmoneys() {
        return molingsmoneys;
    }

    public void setMolingsmoneys(float molingsmoneys) {
        this.molingsmoneys = molingsmoneys;
    }

    public float getHuiyuanzfmoneys() {
        return huiyuanzfmoneys;
    }

    public void setHuiyuanzfmoneys(float huiyuanzfmoneys) {
        this.huiyuanzfmoneys = huiyuanzfmoneys;
    }

    public int getTuidancounts() {
        return tuidancounts;
    }

    public void setTuidancounts(int tuidancounts) {
        this.tuidancounts = tuidancounts;
    }

    public float getTuidanmoneys() {
        return tuidanmoneys;
    }

    public void setTuidanmoneys(float tuidanmoneys) {
        this.tuidanmoneys = tuidanmoneys;
    }
}
