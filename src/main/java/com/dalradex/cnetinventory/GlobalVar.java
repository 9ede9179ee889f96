/*
 * Holds static state shared across the app's screens: fixed link and contact strings, screen
 * metrics, the logged-in staff and the account subject. It also holds the flags in _power that
 * Fragment_Report reads, and lists of goods, customers, suppliers, workers and similar records.
 * The lists are created once when the class loads, and resetGlobal only clears them, so code
 * holding a reference keeps the same instances. resetGlobal returns the session and data fields to
 * their defaults. The rest are stateless helpers for URL encoding, stripping symbols, formatting
 * numbers and dates, dp/px conversion, cache paths and random numbers.
 */
package com.dalradex.cnetinventory;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalradex.alipush.YtApplication;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.structs.CTypeItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.GTypeItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.GuaDanItem;
import com.dalradex.structs.PosPayItem;
import com.dalradex.structs.STypeItem;
import com.dalradex.structs.SettleAccountItem;
import com.dalradex.structs.SubjectItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.structs.UnitItem;
import com.dalradex.structs.WorkerItem;
import com.dalradex.utils.Power;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GlobalVar {

    public static final String askpageUrl = "http://203.0.113.10:8050/pages/askpage.htm";
    public static final String userprotocolUrl = "http://203.0.113.10:8050/pages/userprotocol.htm";
    public static final String privacyUrl = "http://203.0.113.10:8050/pages/privacy.htm";
    public static final UUID SPP_UUID_XY = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static String see_video_url = "http://videos.example/learnvideos.htm";
    public static String bluetooth_print_url = "https://item.taobao.com/item.htm?id=100000000001";
    public static String taobao_url = "https://item.taobao.com/item.htm?id=100000000002";

    public static String mainpage_url = "http://www.vendor.example";

    public static String qqhao = "100000000";
    public static String tel = "13800000000";
    public static String weixinhao = "13800000000";

    public static String versionString = "";
    public static String current_phone = null;
    public static String programpath;

    public static float scrren_density = 1.0F;
    public static int screen_width;
    public static int screen_height;
    public static double screenInches;
    public static int scrrenDpis = 370;

    public static float image_memory_roate = 0.70f;

    public static int left_used_days = 0;
    public static boolean is_one_machine;

    public static MultiJabberServer jabberserver;

    /**
     * Shared lists; resetGlobal empties them in place, so the same list objects survive a reset.
     */
    public static List<GTypeItem> _gtypesItems = new ArrayList<GTypeItem>();
    public static List<GoodsItem> _goodsItems = new ArrayList<GoodsItem>();
    public static List<CTypeItem> _ctypesItems = new ArrayList<CTypeItem>();
    public static List<CustomerItem> _customerItems = new ArrayList<CustomerItem>();
    public static List<STypeItem> _stypesItems = new ArrayList<STypeItem>();
    public static List<SupplierItem> _supplierItems = new ArrayList<SupplierItem>();
    public static List<WorkerItem> _workerlist = new ArrayList<WorkerItem>();
    public static List<SettleAccountItem> _settleaccountslist = new ArrayList<SettleAccountItem>();
    public static List<PosPayItem> _pospayItems = new ArrayList<PosPayItem>();
    public static List<UnitItem> _unitItems = new ArrayList<UnitItem>();
    /** 登入员工信息 */
    public static String _staff_phone = "";
    /**
     * resetGlobal restores these same defaults, so the staff fields start and reset to identical
     * values.
     */
    public static String _staff_name = "管理员";
    public static boolean _login_administrator = true;
    /** 服务号 */
    public static String oemhao = "";

    public static SubjectItem _subjectItem = new SubjectItem();
    /**
     * Its flags are copied into the report grids when Fragment_Report builds its view, so later
     * changes show only on the next build.
     */
    public static Power _power = new Power();

    public static YtApplication applicationContext;

    /********* 挂单商品记录 **********/
    public static List<GuaDanItem> _guadanItems = new ArrayList<GuaDanItem>();


    /**
     * Form-encodes text as UTF-8, so a space becomes "+" and "a&b" becomes "a%26b". If encoding
     * throws, the error is printed and an empty string is returned.
     */
    public static String encodeUtf8(String text){
        String mobileURL = "";
        try {
            mobileURL = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileURL;
    }

    /**
     * 清理特殊符号
     */
    public static String clearSpecialSymbols(String s) {
        String str = "";
        // Each replace removes every occurrence of one character, so "a/b?c&d" becomes "abcd"; all
        // other characters, spaces included, are kept.
        str = s.replace("/", "");
        str = str.replace("\\", "");
        str = str.replace("'", "");
        str = str.replace("\"", "");
        str = str.replace("?", "");
        str = str.replace("&", "");
        return str;
    }

    public static String getF2(float number) {
        // Always gives two decimals, rounding in DecimalFormat's default half-even mode: 3.456f
        // gives "3.46" and 2f gives "2.00".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(number);
    }

    public static String getSmartF(float number) {
        // Trims trailing zeros from getF2's two-decimal form: "2.00" loses three characters and
        // becomes "2", "1.50" loses one and becomes "1.5", and "1.25" is unchanged.
        String ret = getF2(number);
        if (ret.substring(ret.length() - 1).compareTo("0") == 0) {
            if (ret.substring(ret.length() - 2).compareTo("00") == 0) {
                return ret.substring(0, ret.length() - 3);
            }
            return ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    public static String formatZero(int src) {
        // Pads 0 to 9 to two digits, so 7 gives "07" and 12 stays "12"; the month and day below
        // use it.
        return ((src < 10) ? ("0" + src) : (src + ""));
    }

    public static String getCurrentDt(int day) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // day shifts the date by that many days, so -1 gives yesterday, and Calendar rolls the
        // month and year as needed.
        if (0 != day)
            c.add(Calendar.DATE, day);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1: January gives 1, which is formatted as
        // "01".
        int month = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return year + "-" + formatZero(month) + "-" + formatZero(d);
    }

    public static String getCurrentTime() {
        long timestamp = System.currentTimeMillis();
        // Uses a 24-hour clock (HH), with the formatter's default locale and the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp);
    }

    public static String getCurrentFullDateTime() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        Date t = c.getTime();
        // Same pattern as getCurrentTime, but the formatter's locale is fixed to Locale.CHINA; the
        // time zone is still the default one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(t);
    }

    public static String getExternalStorageUri() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when external storage is mounted or built in (not removable);
        // otherwise it falls back to the app's internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * dp 转 px
     */
    public static int diptopx(float dp, float scrren_density) {
        // Adding 0.5 before truncating rounds non-negative results to the nearest integer: 3 dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dp * scrren_density + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static int pxtodip(float px, float scrren_density) {
        // The inverse of diptopx with the same rounding: 5 px at density 1.5 is about 3.33, plus
        // 0.5 truncates to 3.
        return (int) (px / scrren_density + 0.5f);
    }

    /**
     * Unlike the other helpers, this one needs an instance. When the model already starts with the
     * manufacturer name, the model is used alone, so maker "acme" with model "acme X1" gives "Acme
     * X1" rather than repeating the maker.
     */
    public String getAndroidDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and returns "" for null or empty input.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 生成五位随机数
     * @return number
     */
    public static int getRandomNumber() {
        // Math.random() lies in [0, 1), so the product lies in [10000, 100000), and the cast gives
        // 10000 to 99999, always five digits.
        int number = (int) ((Math.random() * 9 + 1) * 10000);
        return number;
    }

    public static String getCorporateName(){
        // Reads the shared _subjectItem, so the value follows whatever was last loaded into it,
        // and after resetGlobal whatever its clear() leaves.
        return _subjectItem.ztname;
    }

    public static String getBillPrintSupplyInfo(){
        return _subjectItem.supplement;
    }

    public static void resetGlobal(){
        // Screen metrics, versionString and the link and contact strings are left alone; only
        // session and data fields are reset.
        current_phone = null;
        programpath = null;
        left_used_days = 0;
        is_one_machine = true;

        jabberserver = null;

        // Cleared in place rather than reassigned, so references to these lists held elsewhere see
        // them empty.
        _gtypesItems.clear();
        _goodsItems.clear();
        _ctypesItems.clear();
        _customerItems.clear();
        _stypesItems.clear();
        _supplierItems.clear();
        _workerlist.clear();
        _settleaccountslist.clear();
        _pospayItems.clear();
        _unitItems.clear();

        _staff_phone = "";
        _staff_name = "管理员";
        _login_administrator = true;
        oemhao = "";

        _subjectItem.clear();
        // enableAll is called with false here; the report grids read these flags again the next
        // time they are built.
        _power.enableAll(false);
        _guadanItems.clear();
    }

}
