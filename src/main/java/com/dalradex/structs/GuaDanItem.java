/*
 * Record of a held order: a PosItem list, its money total and optional HytypeItem/HuiyuanItem
 * references.
 */
package com.dalradex.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * time and number have no initializer, so they start null, unlike info.
 */
public class GuaDanItem {
    // 时间
    public String time;
    // 单号
    public String number;
    // 消费金额
    public float money = 0;
    // 点单信息,商品列表
    public List<PosItem> poslist = new ArrayList<>();

    /**
     * Both stay null unless assigned.
     */
    public HytypeItem hytype = null;
    public HuiyuanItem hyitem = null;

    public String info = "";
}
