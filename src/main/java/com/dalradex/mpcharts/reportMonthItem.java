/*
 * Per-month report totals: month label, bill count, amount and cost.
 */
package com.dalradex.mpcharts;

public class reportMonthItem
{
    public String month = "";
    public int realbillcounts = 0;
    public float realmoneys = 0;
    public float costmoneys = 0;
}
