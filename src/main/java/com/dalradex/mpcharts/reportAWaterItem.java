/*
 * Holds one report row: day, bill number, object and project names, account id, in and out
 * amounts, and a note.
 */
package com.dalradex.mpcharts;

public class reportAWaterItem
{
    public String day = "";
    public String billnumber = "";
    public String objectname = "";
    public String projectname = "";
    public String settleaccountid = "";
    public float inmoneys = 0;
    public float outmoneys = 0;
    public String info = "";
}
