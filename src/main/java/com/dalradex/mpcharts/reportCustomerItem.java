/*
 * Per-customer report totals: bill count, amount, cost, zhekou and youhui sums, all starting at
 * zero.
 */
package com.dalradex.mpcharts;

public class reportCustomerItem
{
    public String customernumber = "";
    public int realbillcounts = 0;
    public float realmoneys = 0;
    public float costmoneys = 0;
    public float zhekoumoneys = 0;
    public float youhuimoneys = 0;
}
