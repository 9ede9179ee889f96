/*
 * Sends form-encoded POST requests to the web server and turns the replies into results for the
 * app. A worker is built with a Handler, an operation code and a parameter string, and the
 * constructor picks the target page from the code. run posts the parameters, reads and URL-decodes
 * the reply body, then sends a Message whose what code depends on the operation and on the parsed
 * reply. For login checks, the reply JSON also fills shared static fields on GlobalVar, including
 * the help details written by decodeHelpJson. The static doInBackground performs the same POST on
 * the caller's thread and returns the decoded body or an error text.
 */
package com.dalradex.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalradex.cnetinventory.GlobalVar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance carries one request and runs it on its own thread once start() is called, so a new
 * worker is needed for each request.
 */
public class WebPostAndroidWorker extends Thread {

	/**
	 * Used for both the connect and the read timeout, so a request may wait up to 17 seconds to
	 * connect and up to 17 seconds on each read.
	 */
	public static final int REQUEST_TIMEOUT = 17 * 1000;// 设置请求超时17秒钟
	public static final int MESSAGE_SUCCESS = 0;
	/**
	 * run sends this for a transport failure or a non-200 reply; the message's Bundle carries the
	 * error text under the key content.
	 */
	public static final int MESSAGE_ERROR = -1;

	// 手机与服务器通信时使用的webservice的类型
	public static final int CHECK_CONNECTION = 1;// 测试网络连接是否正常
	public static final int CHECK_USER_PERMISSION = 2;// 用此账号验证登录
	/**
	 * run has no reply handling for this code or the two password codes, so a successful reply to
	 * them sends no message.
	 */
	public static final int REGISTER_USER = 3;// 注册一个用户
	public static final int CHANGE_PASSWORD = 4;// 传递手机号修改此手机登录密码
	public static final int UPDATE_PASSWORD = 5;// 传递手机号修改此手机登录密码
	public static final int SUBMIT_PAYMNET = 6;// 提交付款
	// 手机端异步上传后服务器的反馈消息
	public static final int CHECK_CONNECTION_SUCCESS = 101;
	// 提交付款成功
	public static final int SUBMIT_PAYMENT_SUCCESS = 104;
	// 提交付款失败
	public static final int SUBMIT_PAYMENT_UNSUCCESS = 105;
	// 管理员
	public static final int CHECK_USER_PERMISSION_SUCCESS = 102;
	// 登录验证失败
	public static final int CHECK_USER_PERMISSION_UNSUCCESS = 103;
	public static final int MESSAGE_SYNC_COMPLETE = 106;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 107;
	// 职员账号登录
	public static final int CHECK_USER_PERMISSION_SUCCESS_STAFF = 108;
	
	// 网站服务器地址
	public final static String _webserver_address="http://203.0.113.10:8050";  
		
	// 各项数据传输操作转向不同的网页中进行
	public final static String weburl_welcomepage=_webserver_address+"/tablet-welcome-page.aspx"; 
	/**
	 * Login checks post here, and run parses the JSON reply from this page.
	 */
	public final static String weburl_connectpermission=_webserver_address+"/tablet-server-page.aspx"; 
	public final static String weburl_passwordpage=_webserver_address+"/tablet-password-page.aspx";
	public final static String weburl_registeruser=_webserver_address+"/tablet-register-user.aspx";
	public final static String weburl_buy_page=_webserver_address+"/tablet-buy-page.aspx";
	
	// 各项网页操作地址
	public final static String weburl_unit_page=_webserver_address+"/tablet-unit-page.aspx"; 
	/**
	 * The constructor maps none of these pages, so a worker thread cannot target them;
	 * doInBackground takes any URL.
	 */
	public final static String weburl_goods_page=_webserver_address+"/tablet-goods-page.aspx";
	public final static String weburl_supplierpage=_webserver_address+"/tablet-supplier-page.aspx";
	public final static String weburl_customerpage=_webserver_address+"/tablet-customer-page.aspx";;
	public final static String weburl_pos_page=_webserver_address+"/tablet-pos-page.aspx";
	public final static String weburl_recepay_page=_webserver_address+"/tablet-recepay-page.aspx";
	public final static String weburl_dynamic_page=_webserver_address+"/tablet-dynamic-page.aspx";
    public final static String weburl_pandian_page=_webserver_address+"/tablet-pandian-page.aspx";
    public final static String weburl_messagepage=_webserver_address+"/tablet-message-page.aspx";	
    public final static String weburl_query_page=_webserver_address+"/tablet-query-page.aspx";	
    public final static String weburl_sale_page=_webserver_address+"/tablet-sale-page.aspx";	
    public final static String weburl_renewpage=_webserver_address+"/tablet-renew-page.aspx";
    public final static String weburl_account_page=_webserver_address+"/tablet-account-page.aspx";
    public final static String weburl_jialianpaypage=_webserver_address+"/tablet-jialianpay-page.aspx";	
    public final static String weburl_role_workerpage=_webserver_address+"/tablet-role-worker-page.aspx";
    public final static String weburl_notepad_page=_webserver_address+"/tablet-notepad-page.aspx";
    public final static String weburl_huiyuanpage=_webserver_address+"/tablet-huiyuan-page.aspx";
    public final static String weburl_senddxpage=_webserver_address+"/tablet-senddx-page.aspx";
    
	/**
	 * Set by the constructor from the operation code; it stays null for any code the constructor
	 * does not map.
	 */
	private String weburlString = null;
	private String webparamstring = null;
	private Handler mHandler = null;
	/**
	 * Stays -1 until set; run compares it with the operation codes to decide how to read the
	 * reply.
	 */
	private int work_type = -1;

	/**
	 * params is written unchanged as the body of a form-encoded request, so the caller must do any
	 * encoding.
	 */
	public WebPostAndroidWorker(Handler handler, int type, String params) {
		this.mHandler = handler;
		this.work_type = type;
		this.webparamstring = params;
		if (CHECK_CONNECTION == type) {
			this.weburlString = weburl_welcomepage;
		} else if (CHECK_USER_PERMISSION == type) {
			this.weburlString = weburl_connectpermission;
		} else if (REGISTER_USER == type) {
			this.weburlString = weburl_registeruser;
		} else if (CHANGE_PASSWORD == type || UPDATE_PASSWORD == type) {
			this.weburlString = weburl_passwordpage;
		}
	}

	/**
	 * IO failures are caught and reported as MESSAGE_ERROR instead of propagating out of the
	 * thread.
	 */
	@Override
	public void run() {
		// loadResult becomes true only after a 200 reply is fully read and decoded; err_string
		// holds either that body or an error text.
		boolean loadResult = false;
		HttpURLConnection conn = null;
		String err_string = null;
		try {
			URL myURL = new URL(weburlString);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(REQUEST_TIMEOUT);
			conn.setDoInput(true);
			// Output has to be enabled before getOutputStream is called, or the request body
			// cannot be written.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			// 指定标头
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(webparamstring.length()));
			OutputStream outStream = conn.getOutputStream();

			outStream.write(webparamstring.getBytes());
			// 关闭输出流，发送数据
			outStream.close();
			// This waits for the reply status; a stall past the read timeout surfaces as an
			// IOException and ends in the catch below.
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// 读取传来的输入流
				InputStream instream = conn.getInputStream();

				int ch = 0;
				// Reads 1024-byte chunks until read returns -1 at end of stream, converting each
				// chunk separately with the default charset.
				byte[] bytes = new byte[1024];
				StringBuffer sb = new StringBuffer();
				while ((ch = instream.read(bytes)) != -1) {
					sb.append(new String(bytes, 0, ch));
				}
				instream.close();
				err_string = sb.toString();
				// Decoding as UTF-8 turns %7B into { and + into a space before any JSON parsing.
				err_string = URLDecoder.decode(err_string, "utf-8");
				loadResult = true;
			} else {
				// Only 404 and 408 get their own texts; every other non-200 code gets the generic
				// failure text.
				if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
					err_string = "访问的资源不存在?";
				} else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
					err_string = "访问网络超时?";
				} else {
					err_string = "访问服务器失败?";
				}
				loadResult = false;
			}
		} catch (IOException e) {
			// The null result is replaced below by a generic read/write error text.
			err_string = null;
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs whether reading succeeded or threw, so the connection is released on every
				// path.
				conn.disconnect();
			}
		}

		// 服务器反馈消息如下处理
		if (loadResult == false || err_string == null) {
			if (err_string == null) {
				err_string = "从服务器读写数据发生异常！";
			}
			// Without a handler, the error is dropped.
			if (null != mHandler) {
				Message msg = mHandler.obtainMessage(MESSAGE_ERROR);
				Bundle data = new Bundle();
				data.putString("content", err_string);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			// The whole decoded body goes out as obj, with arg1 0 and arg2 -1.
			if (CHECK_CONNECTION == work_type) {
				mHandler.obtainMessage(CHECK_CONNECTION_SUCCESS, 0, -1,
						err_string).sendToTarget();

			} else if (CHECK_USER_PERMISSION == work_type) {
				// A reply that is not a JSON object, or one missing a key, lands in the catch and
				// is reported as an unknown error.
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(
							err_string).nextValue();
					String isvalid = jsonObject.getString("state");
					// A state of success is an administrator login: leftdays and isonemachine
					// become arg1 and arg2, and GlobalVar is set before the message is sent, so
					// the handler already sees the new values.
					if (isvalid.compareTo("success") == 0) {
						int serverLeftDays = jsonObject.getInt("leftdays");
						int isOneMachineState = jsonObject.getInt("isonemachine");
						GlobalVar.oemhao = jsonObject.getString("oem");
						String helpstring = jsonObject.getString("help");
						
						GlobalVar._login_administrator=true;
						GlobalVar._staff_name="管理员";
						
						// The help fields are filled before the success message is sent; a broken
						// help JSON is swallowed and does not fail the login.
						decodeHelpJson(helpstring);
						
						mHandler.obtainMessage(CHECK_USER_PERMISSION_SUCCESS,
								serverLeftDays, isOneMachineState,null).sendToTarget();
					}
					else if(isvalid.compareTo("staffsuccess")==0){
						//对于非超级管理员情况下使用
						String parentphonestring =jsonObject.getString("parent");
						// A staff login stores the parent account's phone as current_phone and the
						// staff permissions through putPower; arg2 is fixed at 0 because no
						// isonemachine value is read.
						String staffnamestring = jsonObject.getString("staffname");
						String oemstring = jsonObject.getString("oem");
						String powerstring =jsonObject.getString("power");
						int serverLeftDays = jsonObject.getInt("leftdays");
						String helpstring = jsonObject.getString("help");
						
						// All keys are read before any GlobalVar field changes, so a staff reply
						// missing one of them leaves the shared state as it was.
						GlobalVar._login_administrator=false;
						GlobalVar.current_phone= parentphonestring;
						GlobalVar._staff_name = staffnamestring;
						GlobalVar.oemhao=oemstring;
						GlobalVar._power.putPower(powerstring);
						
						decodeHelpJson(helpstring);
						
						mHandler.obtainMessage(CHECK_USER_PERMISSION_SUCCESS_STAFF, serverLeftDays, 0,
								  null).sendToTarget();	
					}
					else {
						// The server's error code maps to a fixed message; for example, password
						// gives the wrong-password text, while an unlisted code gives the
						// unknown-error text.
						String neterr = jsonObject.getString("errorstring");
						if (neterr.compareTo("zhanghao") == 0) {
							neterr = "此帐号不存在";
						}
						else if (neterr.compareTo("password") == 0) {
							neterr = "登录密码不正确";
						}else if (neterr.compareTo("isoperator") == 0) {
							neterr = "此员工没有登录权限";
						}else if (neterr.compareTo("state") == 0) {
							neterr = "此员工没有启用";
						}
						else {
							neterr = "未知错误?";
						}
						mHandler.obtainMessage(CHECK_USER_PERMISSION_UNSUCCESS,
								0, 0, neterr).sendToTarget();
					}
				} catch (Exception ex) {					
					mHandler.obtainMessage(CHECK_USER_PERMISSION_UNSUCCESS,
							0, 0, "未知错误?").sendToTarget();
				}
			} else if (SUBMIT_PAYMNET == work_type) {
				// With the reply success//A1023, split gives [success, A1023] and A1023 is sent as
				// obj; a bare success or success// yields one element and falls to the failure
				// branch with the whole text.
				if (err_string.startsWith("success") && err_string.split("//").length > 1) {
					String payment_number = err_string.split("//")[1];
					mHandler.obtainMessage(SUBMIT_PAYMENT_SUCCESS, -1, -1,
							payment_number).sendToTarget();
				} else {
					mHandler.obtainMessage(SUBMIT_PAYMENT_UNSUCCESS, 1, -1,
							err_string).sendToTarget();
				}
			}
		}
	}
	//分解帮助json信息
	private void decodeHelpJson(String helpstring) {
		// Fields are written in order, so if a key is missing, earlier fields keep their new
		// values and later ones their old values, because the exception is swallowed.
		try{
		JSONObject jsonObject = (JSONObject) new JSONTokener(
				helpstring).nextValue();
		
		GlobalVar.tel = jsonObject.getString("tel");
		GlobalVar.mainpage_url=jsonObject.getString("mainpage");
		GlobalVar.taobao_url=jsonObject.getString("taobaourl");
		GlobalVar.bluetooth_print_url=jsonObject.getString("bluetoothprinturl");
		GlobalVar.qqhao = jsonObject.getString("qqhao");
		GlobalVar.weixinhao=jsonObject.getString("weixinhao");
		GlobalVar.see_video_url=jsonObject.getString("seevideourl");
		
	}
	catch(Exception ex){}
}
	// 现场POST的方法，程序运行会是阻塞的
	public static String doInBackground(String urlString, String params) {
		// Blocks the caller for up to both timeouts; on the Android main thread, network access
		// throws NetworkOnMainThreadException, which this method does not catch.
		boolean loadResult = false;
		HttpURLConnection conn = null;
		String err_string = null;
		try {
			URL myURL = new URL(urlString);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(REQUEST_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			// 指定标头
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(params.length()));
			OutputStream outStream = conn.getOutputStream();

			outStream.write(params.getBytes());
			// 关闭输出流，发送数据
			outStream.close();
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// 读取传来的输入流
				InputStream instream = conn.getInputStream();

				int ch = 0;
				byte[] bytes = new byte[1024];
				StringBuffer sb = new StringBuffer();
				while ((ch = instream.read(bytes)) != -1) {
					sb.append(new String(bytes, 0, ch));
				}
				instream.close();
				err_string = sb.toString();

				// Logs the raw body under the tag http before it is decoded.
				Log.d("http", err_string);

				err_string = URLDecoder.decode(err_string, "utf-8");
				loadResult = true;
			} else {
				if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
					// Every error text here begins with http//, so splitting on // gives http
					// followed by the message.
					err_string = "http//访问的资源不存在?";
				} else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
					err_string = "http//访问网络超时?";
				} else {
					err_string = "http//访问服务器失败?";
				}
				loadResult = false;
			}
		} catch (IOException e) {
			err_string = null;
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 服务器反馈消息的处理
		if (loadResult == false || err_string == null) {
			if (err_string == null) {
				err_string = "http//从服务器读写数据发生异常！";
			}
		}
		// Returns the decoded body after a 200 reply and one of the http// texts otherwise, so it
		// never returns null.
		return err_string;
	}
}
