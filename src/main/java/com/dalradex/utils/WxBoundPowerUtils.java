/*
 * Stores WeChat payment binding strings and operation permission flags in a private
 * SharedPreferences file, with one save and one read method per key. Every save commits
 * synchronously on the calling thread. Reads fall back to defaults: an empty string for the
 * binding values, false for the open-pay switch, and true for each permission flag, so a device
 * that never saved them allows all those operations.
 */
package com.dalradex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WxBoundPowerUtils {

	/**
	 * Static, so each constructor call rebinds these for all instances; all instances read and
	 * write the same file either way.
	 */
	private static SharedPreferences preference;
	private static Context     mContext = null;

	private static final String KEY_WEIXIN_SHAUNGHUHAO = "bound_weixin_shanghuhao";
	private static final String KEY_WEIXIN_APPID = "bound_weixin_appid";
	private static final String KEY_WEIXIN_APPKEY = "bound_weixin_appkey";

	private static final String KEY_WEIXIN_PRIVATEKEY = "bound_weixin_privatekey";
	private static final String KEY_POWER_PAYBYCASH   = "power_payby_cash";
	private static final String KEY_POWER_PAYBYWX_QRCODE = "power_payby_wx_qrcode";
	private static final String KEY_POWER_QUIT_FOOD = "power_can_tuiping";
	private static final String KEY_POWER_CLOSE_BILL = "power_can_closebill";
	private static final String KEY_POWER_CHANGE_SEAT = "power_can_changeseat";

	private static final String KEY_OPEN_WEIXIN_PAY = "bound_openweixin_pay";

	public WxBoundPowerUtils(Context ctx){

		// The application context is kept instead of the caller's, so the static field does not
		// hold an Activity alive.
		mContext = ctx.getApplicationContext();

		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		preference = mContext.getSharedPreferences("WxBoundPowerUtils", 0);
	}

	public void saveOpenWeixinPayState(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_OPEN_WEIXIN_PAY,b);
		// commit writes before returning; its boolean outcome is not passed to the caller.
		editor.commit();
	}
	public boolean readOpenWeixinPayState(){
		// Off until explicitly saved as true.
		return preference.getBoolean(KEY_OPEN_WEIXIN_PAY, false);
	}

	public void saveWeiXinShanghuhao(String value){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putString(KEY_WEIXIN_SHAUNGHUHAO, value);
		editor.commit();
	}
	public String readWeiXinShanghuhao(){
		// Returns an empty string when nothing was saved under this key; the other string reads
		// behave the same.
		return preference.getString(KEY_WEIXIN_SHAUNGHUHAO, "");
	}

	public void saveWeiXinAPPID(String value){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putString(KEY_WEIXIN_APPID, value);
		editor.commit();
	}
	public String readWeiXinAPPID(){
		return preference.getString(KEY_WEIXIN_APPID, "");
	}

	public void saveWeiXinAPPKEY(String value){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putString(KEY_WEIXIN_APPKEY, value);
		editor.commit();
	}
	public String readWeiXinAPPKEY(){
		return preference.getString(KEY_WEIXIN_APPKEY, "");
	}

	public void saveWeiXinPrivateKey(String value){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putString(KEY_WEIXIN_PRIVATEKEY, value);
		editor.commit();
	}
	public String readWeiXinPrivateKey(){
		return preference.getString(KEY_WEIXIN_PRIVATEKEY, "");
	}

	public void savePowerCanPayCash(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_POWER_PAYBYCASH, b);
		editor.commit();
	}
	public boolean readPowerCanPayCash(){
		// Defaults to true, unlike the open-pay switch: the permission is granted until saved as
		// false, and the other power flags below follow the same rule.
		return preference.getBoolean(KEY_POWER_PAYBYCASH, true);
	}

	public void savePowerCanPayWxQrcode(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_POWER_PAYBYWX_QRCODE, b);
		editor.commit();
	}
	public boolean readPowerCanPayWxQrcode(){
		return preference.getBoolean(KEY_POWER_PAYBYWX_QRCODE, true);
	}

	public void savePowerCanQuitFood(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_POWER_QUIT_FOOD, b);
		editor.commit();
	}
	public boolean readPowerCanQuitFood(){
		return preference.getBoolean(KEY_POWER_QUIT_FOOD, true);
	}

	public void savePowerCanCloseBill(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_POWER_CLOSE_BILL, b);
		editor.commit();
	}
	public boolean readPowerCanCloseBill(){
		return preference.getBoolean(KEY_POWER_CLOSE_BILL, true);
	}

	public void savePowerCanChangeSeat(boolean b){
		android.content.SharedPreferences.Editor editor = preference.edit();//获取编辑器
		editor.putBoolean(KEY_POWER_CHANGE_SEAT, b);
		editor.commit();
	}
	public boolean readPowerCanChangeSeat(){
		return preference.getBoolean(KEY_POWER_CHANGE_SEAT, true);
	}
}
