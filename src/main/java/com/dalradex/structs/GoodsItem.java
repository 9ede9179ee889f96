/*
 * Serializable goods record with public fields for codes, prices, stock levels and status, plus
 * three methods that build strings from them.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class GoodsItem implements Serializable {
    public String number = ""; // 货品编号
    public String barcode = ""; // 货品条码
    public String name = ""; // 货品名称
    public String helpcode = ""; // 输入码
    public String unit = ""; // 单位
    public String format = ""; // 规格
    public float retailprice = 0; // 零售价
    public float tradeprice = 0; // 批发价
    public float lowestprice = 0; // 最低价
    public float loweststock = 0; // 最低库存
    public float higheststock = 0; // 最高库存
    public float stock = 0; // 库存
    public float cost_price = 0; // 成本价 最近一次进货
    public float buying_price = 0;// 进货价
    // 货品类别编号
    public String gtnumber = ""; // 货品类别编号
    public int state = 0; // 0 正常　　非0 废弃
    public String info = ""; // 备注信息

    /**
     * Appends "/" and format only when format is non-empty, e.g. name "Tea" and format "500g" give
     * "Tea/500g"; format must not be null.
     */
    public String nameformatString() {
        String name1 = name;
        if (format.length() > 0) {
            name1 += "/" + format;
        }
        return name1;
    }

    /**
     * Same as nameformatString but prefixed with barcode and a space; an empty barcode still
     * leaves a leading space.
     */
    public String showString() {
        String name1 = barcode + " " + name;
        if (format.length() > 0) {
            name1 += "/" + format;
        }
        return name1;
    }

    /**
     * Joins barcode, name and helpcode with single spaces; empty fields leave doubled spaces.
     */
    public String searchString() {
        return barcode + " " + name + " " + helpcode;
    }

}
