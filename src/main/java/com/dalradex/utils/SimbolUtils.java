/*
 * Static helpers with no shared state: the current time as text in two formats, a parser from the
 * colon format to six ints and a formatter back to text, an external storage check, pinyin
 * initials of Chinese text through pinyin4j, and PNG encoding of a Bitmap.
 * getCurrentDataTimeString and getYearMonthDayHourMinuteSecond share the six-field colon format,
 * so output from the first parses with the second.
 */
package com.dalradex.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SimbolUtils {

    //获取现在时间（年：月：日：时：分：秒）
    public static String getCurrentDataTimeString()
    {
        String time="";
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Fields are not zero-padded, so minute 7 prints as "7", not "07". Calendar.MONTH is
        // 0-based, hence the +1 to get months 1 to 12.
        time=calendar.get(Calendar.YEAR)+":"+(calendar.get(Calendar.MONTH)+1)+":"+calendar.get(Calendar.DAY_OF_MONTH)+":"+
                calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
        return time;
    }
    public static String getCurrentDataTimeStringGlobal()
    {
        String time="";
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date now=calendar.getTime();
        // Unlike the colon format above, every field here is zero-padded. Both methods use the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        time=sdf.format(now);
        return time;
    }
    //将字符串"2012:11:9:16:7:7"这样的分割出年月日时分秒 ，返回每一个字段的数字
    public static int[] getYearMonthDayHourMinuteSecond(String datatime)
    {
        // Expects exactly six parts, and any other count returns six zeros. Six parts where one is
        // not numeric make Integer.parseInt throw NumberFormatException.
        String splitStrings[]=datatime.split(":");
        int integers[]=new int[6];
        if(splitStrings.length!=6) {
            for (int i = 0;i<6;i++)
                integers[i] = 0;
            return integers;
        }
        for(int i=0; i<6; i++)
        {
            integers[i]=Integer.parseInt(splitStrings[i]);
        }
        return integers;
    }

    /**
     * @param yearmonthdayhoursecond
     * @return
     * 上面的值
     * yearmonthdayhoursecond{year,month,day,hour,minute,second}
     */
    public static String getDatatimeString(int yearmonthdayhoursecond[]) {
        // Returns "" for an array whose length is not six. Values are not padded, so an array
        // ending {16, 7, 7} gives text ending "16:7:7", which differs from the zero-padded output
        // of getCurrentDataTimeStringGlobal.
        String datatimeString = "";
        if (yearmonthdayhoursecond.length != 6)
            return datatimeString;
        datatimeString = yearmonthdayhoursecond[0] + "-" + yearmonthdayhoursecond[1] + "-" + yearmonthdayhoursecond[2] +
                " " + yearmonthdayhoursecond[3] + ":"
                + yearmonthdayhoursecond[4] + ":" + yearmonthdayhoursecond[5];
        return datatimeString;
    }

    /**
     * 判断手机是否有SD卡。
     *
     * @return 有SD卡返回true，没有返回false。
     */
    public static boolean isHasSdcard(){
        String status = Environment.getExternalStorageState();
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as having no card here.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 汉字转换为汉语拼音首字母（小写），英文字符不变
     * @param chinese 汉字
     * @return 拼音
     */
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // A character above code 128 gets the first letter of the first reading the library
            // returns, so a character with several readings always takes the one listed first.
            // Characters with no reading get null and are dropped. Other characters pass through
            // unchanged, uppercase included.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // \W removes everything except ASCII letters, digits and underscore. For example, "A茶 1"
        // becomes "Ac1".
        return pybf.toString().replaceAll("\\W", "").trim();
    }
    public static byte[] readBytesFromBitmap(Bitmap m_bitmapChuanshuoSign) {
        // Four bytes per pixel is the uncompressed ARGB_8888 size, and it serves only as the
        // buffer's starting capacity: a 100x50 bitmap starts at 20000 bytes. PNG is lossless, so
        // the quality value 100 is ignored, and the returned array holds the compressed PNG data.
        int m_bytesSize = m_bitmapChuanshuoSign.getHeight() * m_bitmapChuanshuoSign.getWidth() * 4;
        //获取图片大小作为初始容量
        ByteArrayOutputStream baos = new ByteArrayOutputStream(m_bytesSize);
        //创建分配的字节数组空间
        m_bitmapChuanshuoSign.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //压缩Bitmap到指定的baos空间内
        byte[] bitmapBytes = baos.toByteArray();
        //返回字节数组
        return bitmapBytes;
    }
}
