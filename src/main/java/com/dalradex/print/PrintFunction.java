/*
 * Formats text and clock readings for receipt printing. The two padding methods append spaces
 * until a string reaches a target width measured in GBK bytes, and the two clock methods return
 * the device's current time as text. No state is kept between calls.
 */
package com.dalradex.print;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrintFunction {

	public PrintFunction() {
		
	}
	
	/**
	 * Width is counted in GBK bytes, so a two-byte character takes two columns: a 3-byte string
	 * padded to 8 gets 5 spaces. When the string is longer, 32 is added to the target, so 40 bytes
	 * against 16 gets 8 spaces. A negative count adds no spaces.
	 */
	public String getEndSpaceString(String str, int length) {
		int i, strlen, alllen, needcon;
		byte[] bytes = new byte[0];
		StringBuffer sb;

		try {
			bytes = str.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strlen = bytes.length; // 字节长度
		alllen = length; // 总长度
		if (strlen <= alllen)
			needcon = alllen - strlen;
		else {
			needcon = alllen + 32 - strlen;
		}

		sb = new StringBuffer();
		sb.append(str);
		for (i = 0; i < needcon; i++)
			sb.append(" ");
		return sb.toString();
	}

	/**
	 * Same as getEndSpaceString, except that an overflowing string is padded against the target
	 * plus 48.
	 */
	public String getEndSpaceString80(String str, int length) {
		int i, strlen, alllen, needcon;
		byte[] bytes = new byte[0];
		StringBuffer sb;

		try {
			bytes = str.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strlen = bytes.length; // 字节长度
		alllen = length; // 总长度
		if (strlen <= alllen)
			needcon = alllen - strlen;
		else {
			needcon = alllen + 48 - strlen;
		}

		sb = new StringBuffer();
		sb.append(str);
		for (i = 0; i < needcon; i++)
			sb.append(" ");
		return sb.toString();
	}
	
	public String getCurrentTime() {
		Date curDate;
		Calendar cal;
		String timestr;

		cal = Calendar.getInstance(Locale.CHINA);
		curDate = cal.getTime();
		SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		timestr = dateformat.format(curDate);

		return new String(timestr);
	}

	public String getCurrentDt() {
		Date curDate;
		Calendar cal;
		String timestr;

		cal = Calendar.getInstance(Locale.CHINA);
		curDate = cal.getTime();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		timestr = dateformat.format(curDate);

		return new String(timestr);
	}
	
    public boolean strartPrintContents_XY(OutputStream outputStream)
    {
    	return false;
    }

}
