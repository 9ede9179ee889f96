/*
 * Persists the app's settings in the default SharedPreferences, with one key constant and one
 * save/read pair per setting. Each save opens an editor, writes one value and calls commit(),
 * which writes synchronously and returns a result that is ignored. Each read supplies its own
 * default for a key that was never saved. The preferences object sits in a static field set by the
 * constructor, so an instance must be built before any method runs, and every instance uses the
 * most recently built one. readAutoPaiHaoCounter also writes: it resets the counter on a new
 * calendar day and overwrites the login time it compares against.
 */
package com.dalradex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

//这个类用来存储shradpreference的
public class PreferenceUtils {
    /**
     * Static, so it is shared by all instances and replaced each time the constructor runs. Until
     * the constructor has run it is null, and every save or read throws NullPointerException.
     */
    static private SharedPreferences preference;
    private static Context mContext;
    /**
     * These strings are the names stored on the device. Changing one makes values saved under the
     * old name unreadable. Reading a key with a getter of a different type than it was saved with
     * makes SharedPreferences throw ClassCastException.
     */
    private static final String KEY_SERVERIP="server_ip";
    private static final String KEY_DEFAULTSHEET="default_sheet";
    private static final String KEY_SERVERPORT="server_port";
    private static final String KEY_LASTLOGOPHONE="last_logo_phone";
    private static final String KEY_LASTLOGOPHONEPASSWORD="last_logo_phone_pasword";
    private static final String KEY_LASTLOGOIP="last_logo_ipaddress";
    private static final String KEY_BTTYPE="bluetooth_type";
    private static final String KEY_BTNAME="bluetooth_name";
    private static final String KEY_BTADDRESS="bluetooth_address";
    private static final String KEY_BTSTATE="bluetooth_state";
    private static final String KEY_SHOWME_GAINGUANGGAO="normalpos_showmeagian";
    private static final String KEY_INNNAME="inn_name";
    private static final String KEY_INNPHONE="inn_phone";
    private static final String KEY_INNADDRESS="inn_address";
    private static final String KEY_LOGINED="user_logined";
    private static final String KEY_GRID_SEATA="seats_grid_columns";
    private static final String KEY_GRID_FRAGMENT="fragment_grid_columns";
    private static final String KEY_SWITCH_KC="switch_kuaichan";
    private static final String KEY_SWITCH_WM="switch_waimai";
    private static final String KEY_PAIHAO_TYPE="paihao_type";
    private static final String KEY_KITCHENPRINT_PAPERS="kitchen_print_papers";
    private static final String KEY_PAYBILLPRINT_PAPERS="paybill_print_papers";

    private static final String KEY_SWITCH_KCPK="switch_kcprintkitchen";
    private static final String KEY_SWITCH_KPBYONE="switch_kitchenprintbyone";
    private static final String KEY_SWITCH_WEIXINQRCODE="switch_weixinqrcode";
    private static final String KEY_SWITCH_ZHIFUBAOQRCODE="switch_zhifubaoqrcode";

    /**
     * readAutoPaiHaoCounter ties this counter to the login-time key below: a stored count is kept
     * only while the stored time falls on the current day.
     */
    private static final String KEY_AUTOPAIHAO_COUNTER="autopaihao_counter";
    private static final String KEY_LOGIN_TIMEMILLIS="login_timemillis";
    private static final String KEY_SWITCH_ACCEPT_OUTSIDEBILL="switch_acceptoutsidebill";
    private static final String KEY_SWITCH_CHONGZHI_PRINT="switch_chongzhi_canprint";
    private static final String KEY_SWITCH_PAYMENT_PRINT="switch_payment_canprint";
    private static final String KEY_SWITCH_PRINT_TWICE="switch_twice_canprint";
    private static final String KEY_ACCEPTE_USER_PERMISSION="accepte_user_permission";

    /**
     * Assigns the static fields through this, so constructing with any Context rebinds all
     * existing instances to that context's default preferences.
     */
    public PreferenceUtils(Context context)
    {
        this.mContext=context;
        this.preference = PreferenceManager.getDefaultSharedPreferences(context);
    }
    /**
     * commit() writes synchronously on the calling thread and returns whether it succeeded. That
     * result is dropped here and in every other save method.
     */
    public void saveServerIpaddress(String ipaddress)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_SERVERIP,ipaddress);
        editor.commit();
    }
    /**
     * Falls back to a fixed built-in address when none has been saved, so callers get a usable
     * string before the first save.
     */
    public String readServerIpaddress()
    {
        return preference.getString(KEY_SERVERIP,"203.0.113.10");
    }
    public void saveDefaultSheet(int defaultsheet)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_DEFAULTSHEET,defaultsheet);
        editor.commit();
    }
    public int readDefaultSheet()
    {
        return preference.getInt(KEY_DEFAULTSHEET,0);
    }
    public void saveServerPort(int  port)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_SERVERPORT,port);
        editor.commit();
    }
    public int readServerPort()
    {
        // Likewise returns a fixed built-in port until one is saved.
        return preference.getInt(KEY_SERVERPORT,7779);
    }
    public void saveLastLogoPhone(String phonenumber)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_LASTLOGOPHONE,phonenumber);
        editor.commit();
    }
    public String readLastLogoPhone()
    {
        // Returns an empty string, not null, when nothing was saved, so callers can test the
        // result with isEmpty().
        return preference.getString(KEY_LASTLOGOPHONE,"");
    }
    public void saveLastLogoPhonePassword(String phonepassword)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_LASTLOGOPHONEPASSWORD,phonepassword);
        editor.commit();
    }
    public String readLastLogoPhonePassword()
    {
        return preference.getString(KEY_LASTLOGOPHONEPASSWORD,"");
    }
    public void saveLastLogoIP(String ipaddress_str)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_LASTLOGOIP,ipaddress_str);
        editor.commit();
    }
    public String readLastLogoIP()
    {
        return preference.getString(KEY_LASTLOGOIP,"");
    }
    public void saveBlutToothType(String dtype)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_BTTYPE,dtype);
        editor.commit();
    }
    public String readBlutToothType()
    {
        // Unlike the other string reads here, the three Bluetooth reads default to null, so
        // callers must check for null before using the result.
        return preference.getString(KEY_BTTYPE,null);
    }
    public void saveBlutToothName(String name)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_BTNAME,name);
        editor.commit();
    }
    public String readBlutToothName()
    {
        return preference.getString(KEY_BTNAME,null);
    }
    public void saveBlutToothAddress(String address)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_BTADDRESS,address);
        editor.commit();
    }
    public String readBlutToothAddress()
    {
        return preference.getString(KEY_BTADDRESS,null);
    }
    public void saveShowMeAgin(boolean shouldshow)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SHOWME_GAINGUANGGAO,shouldshow);
        editor.commit();
    }
    public boolean readShowMeAgin()
    {
        // Defaults to true, so the flag is on until saveShowMeAgin(false) has been called.
        return preference.getBoolean(KEY_SHOWME_GAINGUANGGAO,true);
    }
    public void saveInnName(String name)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_INNNAME,name);
        editor.commit();
    }
    public String readInnName()
    {
        return preference.getString(KEY_INNNAME,"");
    }
    public void saveInnPhone(String phone)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_INNPHONE,phone);
        editor.commit();
    }
    public String readInnPhone()
    {
        return preference.getString(KEY_INNPHONE,"");
    }
    public void saveInnAddress(String address)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(KEY_INNADDRESS,address);
        editor.commit();
    }
    public String readInnAddress()
    {
        return preference.getString(KEY_INNADDRESS,"");
    }
    public void saveLoginState(boolean loginstate)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_LOGINED,loginstate);
        editor.commit();
    }
    public boolean readLoginState()
    {
        // Defaults to false, so a device that never saved the state reads as not logged in until
        // saveLoginState(true) is called.
        return preference.getBoolean(KEY_LOGINED,false);
    }
    public void saveSeatGridColumns(int columns)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_GRID_SEATA,columns);
        editor.commit();
    }
    public int readSeatGridColumns()
    {
        // Comes back as 0 when nothing was saved, a value distinct from any real column count. The
        // fragment grid read below behaves the same way.
        return preference.getInt(KEY_GRID_SEATA,0);
    }
    public void saveFragmentGridColumns(int columns)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_GRID_FRAGMENT,columns);
        editor.commit();
    }
    public int readFragmentGridColumns()
    {
        return preference.getInt(KEY_GRID_FRAGMENT,0);
    }

    public void saveKcSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_KC,state);
        editor.commit();
    }
    public boolean readKcSwitchState()
    {
        // This switch defaults to on (true), while readKitchenPrintByOneSwitchState and
        // readAcceptOutsideBillSwitchState default to off. Check the default before changing it,
        // since it decides behavior on every device that never saved the switch.
        return preference.getBoolean(KEY_SWITCH_KC,true);
    }
    public void saveWmSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_WM,state);
        editor.commit();
    }
    public boolean readWmSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_WM,true);
    }
    public void savePaihaoType(int state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_PAIHAO_TYPE,state);
        editor.commit();
    }
    public int readPaihaoType()
    {
        // Defaults to 1, as do the two paper-count reads below.
        return preference.getInt(KEY_PAIHAO_TYPE,1);
    }
    public void saveKitchenPrintPapers(int papers)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_KITCHENPRINT_PAPERS,papers);
        editor.commit();
    }
    public int readKitchenPrintPapers()
    {
        return preference.getInt(KEY_KITCHENPRINT_PAPERS,1);
    }
    public void savePaybillPrintPapers(int papers)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_PAYBILLPRINT_PAPERS,papers);
        editor.commit();
    }
    public int readPaybillPrintPapers()
    {
        return preference.getInt(KEY_PAYBILLPRINT_PAPERS,1);
    }
    public void saveKcPrintKitchenSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_KCPK,state);
        editor.commit();
    }
    public boolean readKcPrintKitchenSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_KCPK,true);
    }
    public void saveKitchenPrintByOneSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_KPBYONE,state);
        editor.commit();
    }
    public boolean readKitchenPrintByOneSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_KPBYONE,false);
    }

    public void saveWeixinSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_WEIXINQRCODE,state);
        editor.commit();
    }
    public boolean readWeixinSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_WEIXINQRCODE,true);
    }
    public void saveZhifubaoSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_ZHIFUBAOQRCODE,state);
        editor.commit();
    }
    public boolean readZhifubaoSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_ZHIFUBAOQRCODE,true);
    }
    public void saveLoginTimeMillis(long timeinmills){

        SharedPreferences.Editor editor=preference.edit();
        editor.putLong(KEY_LOGIN_TIMEMILLIS,timeinmills);
        editor.commit();
    }

   public long readLoginTimeMillis(){

        // Returns 0 when nothing was saved. readAutoPaiHaoCounter formats 0 as a day long past, so
        // its first call on a fresh install resets the counter.
        return preference.getLong(KEY_LOGIN_TIMEMILLIS,0);
    }
    /**
     * Stores the given value as is. Only readAutoPaiHaoCounter ever sets it back to zero.
     */
    public void saveAutoPaiHaoCounter(int counter){

        SharedPreferences.Editor editor=preference.edit();
        editor.putInt(KEY_AUTOPAIHAO_COUNTER,counter);
        editor.commit();
    }
    /**
     * Compares the calendar day of the stored login time with today's, using yyyy-MM-dd in the
     * device's default time zone, and resets the counter to 0 if the days differ. Either way the
     * stored time is then moved to now, so the comparison is against the last read, not the last
     * login. A read just before midnight and another just after causes one reset. Any other call
     * to saveLoginTimeMillis also moves this reference point.
     */
    public int readAutoPaiHaoCounter(){
        long logintimemillis=readLoginTimeMillis();
        long currenttimemillis=System.currentTimeMillis();
        // Locale.CHINA affects only the formatting symbols, not the time zone. Because the pattern
        // yields digits and dashes only, the two strings are equal exactly when the days match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String loginstring=sdf.format(logintimemillis);
        String currentstring=sdf.format(currenttimemillis);
        if(loginstring.compareTo(currentstring)!=0)//不在同一天了
        {
            saveAutoPaiHaoCounter(0);//新的一天计数归零
        }
        saveLoginTimeMillis(currenttimemillis);
        return preference.getInt(KEY_AUTOPAIHAO_COUNTER,0);
    }

    public void saveAcceptOutsideBillSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_ACCEPT_OUTSIDEBILL,state);
        editor.commit();
    }
    public boolean readAcceptOutsideBillSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_ACCEPT_OUTSIDEBILL,false);//不开启
    }
    public void saveChongzhiPrintSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_CHONGZHI_PRINT,state);
        editor.commit();
    }
    public boolean readChongzhiPrintSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_CHONGZHI_PRINT,true);
    }
    public void savePaymentPrintSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_PAYMENT_PRINT,state);
        editor.commit();
    }
    public boolean readPaymentPrintSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_PAYMENT_PRINT,true);
    }
    public void savePrintTwiceSwitchState(boolean state)
    {
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_SWITCH_PRINT_TWICE,state);
        editor.commit();
    }
    public boolean readPrintTwiceSwitchState()
    {
        return preference.getBoolean(KEY_SWITCH_PRINT_TWICE,true);
    }
    //标记已经询问过用户许可
    public void setHadAskingAccepteUserPermission(){
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_ACCEPTE_USER_PERMISSION,true);
        editor.commit();
    }
    /**
     * True only after setHadAskingAccepteUserPermission has run and clearAcceptedUserPermission
     * has not run since.
     */
    public boolean isAskingAccepteUserPermission(){
        return preference.getBoolean(KEY_ACCEPTE_USER_PERMISSION,false);//不开启

    }
    //清除已询问用户许可的标记
    public  void clearAcceptedUserPermission(){
        SharedPreferences.Editor editor=preference.edit();
        editor.putBoolean(KEY_ACCEPTE_USER_PERMISSION,false);
        editor.commit();
    }
}
