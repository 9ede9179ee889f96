/*
 * Serializable selection line pairing a GoodsItem with count, price, cost and note.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class ChooseItem implements Serializable {

    /**
     * No initializer, so null until assigned.
     */
    public GoodsItem gooditem;

    // 数量
    public float count = 0;
    // 单价
    public float price = 0;

    public String info = "";

    public float cost = 0;

}
