/*
 * Mutable category record: number, name, info, parentid starting at -1.
 */
package com.dalradex.structs;

public class GTypeItem {
    // 类别号码
    public String number = "";

    // 类别名称
    public String name = "";
    // 父类类别
    public int parentid = -1;
    // 备注信息
    public String info = "";
}
