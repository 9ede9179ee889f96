/*
 * Per-day report totals: day label, bill count, amount and cost.
 */
package com.dalradex.mpcharts;

public class reportDayItem
{
    public String day = "";
    public int realbillcounts = 0;
    public float realmoneys = 0;
    public float costmoneys = 0;
}
