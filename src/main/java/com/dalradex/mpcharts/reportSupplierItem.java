/*
 * Per-supplier report totals: supplier number, bill count, amount and youhui sum.
 */
package com.dalradex.mpcharts;

public class reportSupplierItem
{
    public String suppliernumber = "";
    public int realbillcounts = 0;
    public float realmoneys = 0;
    public float youhuimoneys = 0;
}
