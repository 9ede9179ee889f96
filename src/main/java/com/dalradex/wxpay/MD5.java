package com.dalradex.wxpay;

import java.security.MessageDigest;

/**
 * MD5 digest of bytes as lower-case hex, for the WeChat pay signatures and nonces.
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
