/*
 * Holds WeChat Pay request settings and endpoint addresses as mutable public statics, plus helpers
 * for a random nonce string and this device's IPv4 address.
 */
package com.dalradex.wxpay;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class Constans {

	public static String APPID    = "";
	/**
	 * Computed once at class load, so it keeps the same value until some code assigns it.
	 */
	public static String auth_code = genNonceStr();

	public static String body      = "云食点菜收银系统";
	public static String device_info = "云食点菜收银系统";
	public static String mch_id    = "";
	public static String notify_url = "http://notify.example/pay/native";
	public static String total_fee   = "0";
	public static String trade_type  = "NATIVE";
	public static String key        = "";
	public static String private_key = "";

	public static String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	public static String query_url = "https://api.mch.weixin.qq.com/pay/orderquery";
	public static String close_url = "https://api.mch.weixin.qq.com/pay/closeorder";

	/**
	 * Draws an integer from 0 to 9999 and returns MD5.getMessageDigest of its decimal text; for
	 * example, 42 is hashed as the bytes of "42".
	 */
	public static String genNonceStr() {  
		Random random = new Random();
		int r= random.nextInt(10000);
		byte[] nr = String.valueOf(r).getBytes();

		return MD5.getMessageDigest(nr);
	}

	/** 获取本机Ip*/
	public static String localIp(){
		String ip = null;
		try {
			Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
			while (enNetI.hasMoreElements()) {
				for (InterfaceAddress ifa:enNetI.nextElement().getInterfaceAddresses()) {
					InetAddress ia = ifa.getAddress();
					if(ia != null && ia instanceof Inet4Address) {
						// Overwritten on each match, so the result is the last IPv4 address found,
						// with loopback not excluded; null when none exists or enumeration throws.
						ip = ia.getHostAddress();//本机Ip地址
					}
				}
			}
		} catch (SocketException e) {
			Log.d("Constans","获取本机Ip失败:异常信息:"+e.getMessage());
		}
		return ip;
	}
}
