package com.dalradex.structs;

import java.io.Serializable;

/**
 * Income and expense entry; type 0 means income and 1 means expense.
 */
public class ShouZhiWater implements Serializable {
    public int id = -1; // 索引
    public int type = 0; // 0 收入, 1 支出
    public float money = 0; // 收／支 金额
    public String waterdt = ""; // 操作时间
    /**
     * -1 means no project has been set.
     */
    public int project = -1; // 支出／收入 项目 id
    public String workerid = "";
    // 结算账户
    public String settleaccountid = "";
    public String info = ""; // 备注消息
}
