package com.dalradex.structs;

/**
 * Display form of a member change entry: it holds hyname in place of a member id and adds a
 * settlement account.
 */
public class HyWaterRItem {
    public int id = -1; // 索引号
    public String hyname = ""; // 会员名字
    public int magic = -1;
    public float data = 0; // 具体的变化
    public String waterdt = "";// 操作时间
    public String info = "";// 具体内容消息
    // 结算账户
    public String settleaccountid = "";
}
