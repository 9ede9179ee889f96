/*
 * Serializable bundle of payment amounts and member details with public fields and no logic;
 * zhekoulv starts at 100, amounts at 0.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class PayStructs implements Serializable {
    private static final long serialVersionUID = 4293879772483257798L;
    // 应付金额
    public float paymoney = 0;
    // 服务费
    public float servicemoney = 0;
    // 抹零金额
    public float clearmoney = 0;
    // 扣除金额
    public float kouchumoney = 0;
    // 实付金额
    public float realpaymoney = 0;
    // 找零金额
    public float zhaolingmoney = 0;
    // 打折率
    public int zhekoulv = 100;

    /**
     * Plain int code, unchecked here.
     */
    public int paytype = 0;

    public float foodcounts = 0;

    /**
     * Three strings declared on one line, each starting empty.
     */
    public String wmphone = "", wmaddress = "", wmtime = "";

    public String paihao = "";

    // 是否使用会员功能
    public boolean usedhuiyuan = false;
    public String huiyuanname = "";
    public int huiyuanscores = 0;
    public float huiyuanmoneys = 0;
}
