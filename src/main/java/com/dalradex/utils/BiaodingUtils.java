package com.dalradex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 标定数据保存与读取工具类
 * 
 */
public class BiaodingUtils {

	private static final String KEY_SKIN = "biaoding_skin";

	private static final String KEY_LINE = "biaoding_line";
	private static final String KEY_LINE_COUNTS = "biaoding_counts";
	private static final String KEY_MODEL = "biaoding_model";

	/**
	 * Static, so whichever instance was constructed last decides the Context used by every
	 * instance.
	 */
	private static SharedPreferences preference;
	private static Context mContext;

	public BiaodingUtils(Context _context) {
		BiaodingUtils.mContext = _context;
		preference = mContext.getSharedPreferences("BiaodingUtils", Context.MODE_PRIVATE);
	}

	/**
	 * 保存标定值
	 * 
	 * @param lineId 0表示表面
	 */
	public void saveBiaodingZhi(int lineId,float[] data, int type) {
		SharedPreferences.Editor editor = preference.edit();

		int offsets = 0;
		// Type 1 shifts the indices by 7, so two halves share the 14 read-back slots. For example,
		// 7 values with type 1 are stored at B7 to B13.
		if (1 == type) {
			offsets = 7;
		}

		if (lineId == 0) { // 表面
			for (int j = 0; j < data.length; j++) {
				editor.putFloat(KEY_SKIN + "/B" + (j + offsets), data[j]);
			}
		} else {
			for (int j = 0; j < data.length; j++) {
				editor.putFloat(KEY_LINE + lineId + "/B" + (j + offsets), data[j]);
			}
		}
		editor.commit();
	}

	/**
	 * 保存标定模式
	 */
	public void saveBiaodingModel(int lineId, int model) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_MODEL + lineId, model);
		editor.commit();
	}

	/**
	 * 保存标定生产线台数
	 */
	public void saveBiaodingCounts(int counts) {
		SharedPreferences.Editor editor = preference.edit();
		// clear wipes every key in this file, including stored values and modes, before the count
		// is written.
		editor.clear(); // 先清空
		editor.putInt(KEY_LINE_COUNTS, counts);
		editor.commit();
	}

	public int readBiaodingLineCounts() {
		return preference.getInt(KEY_LINE_COUNTS, 0);
	}

	public float[] readBiaodingZhiBySkin() {
		float[] bokuais = new float[14]; // 14个标定值
		for (int i = 0; i < 14; i++) {
			// A missing key reads as 1f, so unsaved slots act as a neutral factor.
			bokuais[i] = preference.getFloat(KEY_SKIN + "/B" + i, 1f);
		}
		return bokuais;
	}

	public float[] readBiaodingZhiById(int id) {
		float[] bokuais = new float[14]; // 14个标定值
		for (int i = 0; i < 14; i++) {
			bokuais[i] = preference.getFloat(KEY_LINE + id + "/B" + i, 1f);
		}
		return bokuais;
	}

	public int readBiaodingModelById(int id) {
		// 0 when no mode was saved for the line.
		return preference.getInt(KEY_MODEL + id, 0);
	}
}
