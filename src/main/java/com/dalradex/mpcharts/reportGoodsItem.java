/*
 * Per-goods report totals: the GoodsItem plus the summed count, amount and cost.
 */
package com.dalradex.mpcharts;

import com.dalradex.structs.GoodsItem;

public class reportGoodsItem
{
    public GoodsItem gooditem = null;
    public float realcounts = 0;
    public float realmoneys = 0;
    public float costmoneys = 0;
}
