/*
 * Runs one blocking server query for an order number off the main thread and reports the outcome
 * to a Handler as message what=1. arg1 is set to -1 when no reply came, 0 for "success", 1 for
 * "closed" and 2 for any other text.
 */
package com.dalradex.wxpay;

import android.content.Context;
import android.os.Handler;

import com.dalradex.server.WebPostAndroidWorker;

public class QueryThread extends Thread {

	private Handler   mHandler = null;

	private String   this_out_trade_no = "";

	public QueryThread( Context ctx,Handler h, String out_trade_no){

		mHandler = h;
		this_out_trade_no = out_trade_no;
	}

	@Override
	public void run() {

		String result =  WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-renew-page.aspx", "code=wx-renew-judement&out_trade_no="+this_out_trade_no);

		int this_pay_state = -1;  // -1 请求服务器失败
		if(result!=null){

			if(result.compareTo("success")==0){
				this_pay_state = 0;  // 表示支付成功
			}else if(result.compareTo("closed")==0){                 // 订单已关闭
				this_pay_state = 1;  
			}else{
				this_pay_state = 2;  // 其他结果
			}
		}

		// sendToTarget delivers on the Handler's own thread, so a Handler made on the main thread
		// can update the UI from it.
		mHandler.obtainMessage(1, this_pay_state, -1,"").sendToTarget();
	}

	private String dividePayQureyString(String query_state){
		String tips = query_state;

		if(query_state == "REFUND"){
			tips = "转入退款";
		}else if(query_state == "NOTPAY"){
			tips = "未支付";
		}else if(query_state == "CLOSED"){
			tips = "已关闭";
		}else if(query_state == "REVOKED"){
			tips = "已撤销(刷卡支付)";
		}else if(query_state == "USERPAYING"){
			tips = "用户支付中";
		}else if(query_state == "PAYERROR"){
			tips = "其他原因，如银行返回失败";
		}

		return tips;
	}

}
