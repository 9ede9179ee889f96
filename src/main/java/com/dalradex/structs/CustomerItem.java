package com.dalradex.structs;

/**
 * Customer record; all strings default to empty rather than null, so readers can call length()
 * without a null check.
 */
public class CustomerItem {
    public String number = ""; // 客户编号
    public String name = ""; // 客户名称
    // 助记码
    public String helpcode = "";
    // 联系人
    public String linkman = "";
    // 联系电话
    public String linkphone = "";
    // 联系地址
    public String linkaddress = "";
    // qq号, 微信号
    public String qq = "";
    public String weixin = "";
    // 邮箱
    public String email = "";
    // 传真
    public String fax = "";
    // 邮政编码
    public String post = "";
    // 默认为0, 期初应付款
    public float debt = 0;
    // 是否是一个默认的客户, 零售客户
    public int isdefault = 0;
    // 客户类型
    public String ctnumber = "";
    // 0 正常 非0 废弃
    public int state = 0;
    // 备注信息
    public String info = "";
}
