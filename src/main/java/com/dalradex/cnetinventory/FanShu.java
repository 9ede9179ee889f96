/*
 * Holds shared int constants named as request and result codes, each built from a base plus an
 * offset. The values are all distinct: for example REQUESTCODE_PAYMENT is 8192+18 = 8210 and
 * RESULTCODE_PAYMENT is 8211.
 */
package com.dalradex.cnetinventory;

public class FanShu 
{
	public static final int  REQUESTCODE_FANSHU=4096+0;
	
	
	public static final int RESULT_NEWITEM_OKAY=4096+1;
	public static final int RESULT_UPDATEITEM_OKAY=4096+2;
	public static final int RESULT_WORK_OKAY=4096+3;
	
	
	public static final int CAMERA_WITH_DATA=1024*5+256+4;  //相机
	
	public static final int REQUESTCODE_PAYMENT=8192+18+0;  //支付付款
	public static final int RESULTCODE_PAYMENT=8192+18+1;
	public static final int RESULTCODE_SELECTONE_HUIYUAN=8192+18+6;
	public static final int RESULTCODE_ASKING_DIALOG_OKAY=8192+32;

	public static final int RESULTCODE_POS_BLACKOUT_OKAY=8192+18+18+6+6;
	
}
