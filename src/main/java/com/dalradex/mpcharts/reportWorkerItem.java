/*
 * Holds one worker's row of report totals: a bill count and several money sums, all starting at
 * zero with an empty worker name.
 */
package com.dalradex.mpcharts;

public class reportWorkerItem {
    public String worker;
    public int realbillcounts;
    public float realmoneys;
    public float costmoneys;
    public float backmoneys;
    public float zhekoumoneys;
    public float youhuimoneys;

    public reportWorkerItem() {
        worker = "";
        realbillcounts = 0;
        realmoneys = 0.0f;
        costmoneys = 0.0f;
        backmoneys = 0.0f;
        zhekoumoneys = 0.0f;
        youhuimoneys = 0.0f;
    }

}
