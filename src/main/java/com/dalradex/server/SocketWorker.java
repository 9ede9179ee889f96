/*
 * Talks to a service on port 7171 at a given address, using one JSON text line per request and one
 * line per reply. As a thread, each instance performs a single exchange, chosen by the type passed
 * to its constructor, and reports the outcome to the caller's Handler as a Message. SetContents
 * must be called before start for the send-string and payment types. The static doInBackground
 * does a raw exchange synchronously and returns the reply line or an error text instead of posting
 * messages.
 */
package com.dalradex.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalradex.cnetinventory.GlobalVar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SocketWorker extends Thread {
	/**
	 * MESSAGE_SUCCESS is placed in arg1 of the get-string reply. MESSAGE_ERROR is the what code of
	 * the failure message posted at the end of run.
	 */
	public static final int MESSAGE_SUCCESS = 0;
	public static final int MESSAGE_ERROR = -1;
	
	//系统获取
    public static final int CHECK_CONNECTION = 701;
    public static final int CHECK_USER_PERMISSION = 702;
    //用户管理
    public static final int REGISTER_USER = 703;
    public static final int CHANGE_PASSWORD = 704;
    public static final int UPDATE_PASSWORD = 705;
    public static final int SUBMIT_PAYMNET = 706;
    
    //系统返回
    public static final int CHECK_CONNECTION_SUCCESS = 711;
    public static final int CHECK_USER_PERMISSION_SUCCESS = 712;
    public static final int CHECK_USER_PERMISSION_UNSUCCESS = 713;
    public static final int SUBMIT_PAYMENT_SUCCESS = 714;
    public static final int SUBMIT_PAYMENT_UNSUCCESS = 715;
    public static final int GET_SEAT_STATE_SUCCESS = 716;
    public static final int GET_SEAT_STATE_UNSUCCESS = 717;

    public static final int GET_STRING = 800;
    public static final int SEND_STRING = 802;
	
    public static final int GET_STRING_SUCCESS = 801;
    public static final int SEND_STRING_SUCCESS = 803;
    
    public static final int port=7171;
    
    private String ipaddress=null;
    private Handler mHandler=null;
    /**
     * Picks the exchange in run. A type other than GET_STRING, SEND_STRING, CHECK_CONNECTION or
     * SUBMIT_PAYMNET only opens and closes the connection, and posts nothing unless the connection
     * fails.
     */
    private int work_type=-1;
    private String sendcontentString = null;

    public SocketWorker(String ip,Handler handler,int type)
    {
    	ipaddress=ip;
    	mHandler=handler;
    	work_type=type;
    }
    
    public void SetContents(String sendcontent) {
    	sendcontentString = sendcontent;
    }
    
    @Override
	public void run() {
    	Socket socket = null;
        String errorString = null;
        String bidString = "";
        try {
        	socket = new Socket();
            // The connect gives up after 30 seconds and each read after 60. Either timeout lands
            // in the SocketTimeoutException handler.
            socket.connect(new InetSocketAddress(ipaddress, port),30000);
            socket.setSoTimeout(60000);
            if(GET_STRING == work_type)
            {
	            PrintWriter writer = new PrintWriter(socket.getOutputStream(),true);
	        	String sendtoserver=	"{\"code\":\"getstring\"}";
	        	writer.println(sendtoserver);
	        	Log.d("socketworker", "my string had send to server!");
	
	        	// 接收server端发来的信息
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        	String receivedString = reader.readLine();
	
	        	// getcontents stays null when the reply is not valid JSON or its code is not
	        	// success. GET_STRING_SUCCESS is still posted with that null as obj, so the
	        	// handler has to check it.
	        	String getcontents = null;
	        	try {
	               JSONTokener jsonTokener = new JSONTokener(receivedString);
	               JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
	               String retcodeString = jsonObject.getString("code");
	               if (retcodeString.compareTo("success") == 0) {
	            	   getcontents = jsonObject.getString("contents");
	               }
	           } catch (Exception e) {
	           }    	
	
	        	Message tempMessage = mHandler.obtainMessage(GET_STRING_SUCCESS,MESSAGE_SUCCESS,0,getcontents);
	        	tempMessage.sendToTarget();
            }else if(SEND_STRING == work_type){
            	PrintWriter writer = new PrintWriter(socket.getOutputStream(),true);
            	// The contents are placed between quotes as given, without JSON escaping.
            	String sendtoserver="{\"code\":\"setstring\",\"contents\":\""+sendcontentString+"\"}";
            	writer.println(sendtoserver);
            	
            	// 接收server端发来的信息
            	BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            	String receivedString = reader.readLine();
               
               // Only an exact okay reply posts SEND_STRING_SUCCESS; any other reply posts
               // nothing.
               if (receivedString.compareTo("okay") == 0) {
              	   //设置发送正确标志
              	   Message message2 = mHandler.obtainMessage(SEND_STRING_SUCCESS);
              	   mHandler.sendMessage(message2);
                 }
            }else if( CHECK_CONNECTION== work_type){
            	PrintWriter writer = new PrintWriter(socket.getOutputStream(),true);
            	String sendtoserver="{\"code\":\"checkconnection\",\"version\":\""+GlobalVar.versionString+"\"}";
            	writer.println(sendtoserver);
            	
            	// 接收server端发来的信息
            	BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            	String receivedString = reader.readLine();
               
            	// The raw reply line goes to the handler unparsed as obj, with arg2 set to -1.
            	Message tempMessage=mHandler.obtainMessage(CHECK_CONNECTION_SUCCESS,0,-1,receivedString);
            	tempMessage.sendToTarget();
            }  else if (SUBMIT_PAYMNET == work_type) {
        		PrintWriter writer = new PrintWriter(socket.getOutputStream(),true);
            	// The payment request is sent exactly as set through SetContents.
            	String sendtoserver=sendcontentString;
            	writer.println(sendtoserver);
            	
            	// 接收server端发来的信息
            	BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            	String receivedString = reader.readLine();
            	String feedbackStr = "";
            	 try {
                    JSONTokener jsonTokener = new JSONTokener(receivedString);
                    JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                    String retcode = jsonObject.getString("code");
                    if (retcode.compareTo("success") == 0) {
                    	bidString = jsonObject.getString("billidhao");
                    	feedbackStr = "";
                      } else {
                    	  feedbackStr = jsonObject.getString("reason");
                      }
                } catch (Exception e) {
                	
                }
                
                
                // bidString is filled only by a success reply, so a non-empty value means success.
                // Otherwise the handler gets the reason, or an empty string when the reply did not
                // parse. For example, a reply with code success and billidhao B12 posts
                // SUBMIT_PAYMENT_SUCCESS with obj B12.
                if (bidString.length() > 0) {
               	   Message tempMessage=mHandler.obtainMessage(SUBMIT_PAYMENT_SUCCESS,0,-1,bidString);
              	   tempMessage.sendToTarget();
                 } else {
               	   Message tempMessage=mHandler.obtainMessage(SUBMIT_PAYMENT_UNSUCCESS,0,-1,feedbackStr);
              	   tempMessage.sendToTarget();
                }
			}


        } catch (SocketTimeoutException ste) {
        	// SocketTimeoutException is caught before IOException because it is a subclass of it.
        	// Both handlers set a message that is posted after the socket closes.
        	ste.printStackTrace();

        	errorString = "访问网络超时?";
        } catch (IOException ioe) {
        	ioe.printStackTrace();
	
        	errorString = "访问服务器失败?";
        }finally{
        	if(socket!=null){
	        	try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        // The error Message carries its text in the data Bundle under content, not in obj as the
        // success messages do.
        if(errorString != null){
        	Message message = mHandler.obtainMessage(MESSAGE_ERROR);
			Bundle data = new Bundle();
			data.putString("content", errorString);
			message.setData(data);
			this.mHandler.sendMessage(message);
        }
    }

    /**
     * The payload comes first and the address second, and the port is fixed at 7171. Failures do
     * not throw; they come back as error text, so callers cannot tell an error from a reply by
     * type.
     */
    public static String doInBackground(String anyJsonString,String ipAddressString) {
        String errorStr = "";
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ipAddressString,7171), 30000);
            socket.setSoTimeout(60000);
            java.io.PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            writer.println(anyJsonString);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          errorStr = reader.readLine();           
        } catch (SocketTimeoutException ste) {
        	ste.printStackTrace();

        	errorStr = "访问网络超时?";
        } catch (IOException e) {

        	e.printStackTrace();
    		
        	errorStr="访问服务器失败?";
        } finally {
        	if(socket!=null){
	        	try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

        	}
        }
        // readLine returns null when the server closes without sending a line. That case maps to a
        // fixed message, so the result is never null.
        if (errorStr == null) {
            errorStr = "socket//从服务器读写数据发生异常！";
        }
        return errorStr;
    }
}
