package com.dalradex.structs;

import java.io.Serializable;

/**
 * Stock count bill; state 0 means valid and any other value means the bill is void.
 */
public class PdianBillItem implements Serializable {
    public int id = -1; // 不为index
    public String number = ""; // 盘点单号
    public String goodslist = ""; // 商品列表
    // 盘点 增加的 商品数量
    public float goodscount = 0;
    /**
     * Kept beside goodscount; this class does not keep the two fields consistent with each other.
     */
    public float pandiancount = 0;
    public String dt = "";
    // 办理人
    public String workerid = "";
    public int state = 0; // 0 正常　　非0 作废
    // 备注信息
    public String info = "";
}
