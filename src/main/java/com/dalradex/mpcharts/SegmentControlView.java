package com.dalradex.mpcharts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalradex.inventory.R;

/**
 * Horizontal row of segment buttons, one per caption passed to initData; each button's view id is
 * its index, and that index is what btnClick selects and the listener receives.
 */
public class SegmentControlView extends LinearLayout {

	private Context context = null;
	private int viewwidth = 160;
	private int viewheight = 60;
	private SegmentControlViewOnClickListener segmentControlViewOnClickListener = null;

	public SegmentControlView(Context context) {
		this(context, null);
	}

	public SegmentControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Width of each segment in pixels; only segments built by a later initData call use it.
	 */
	public void setViewWidthPx(int w) {
		this.viewwidth = w;
	}

	public void setViewHeightPx(int h) {
		this.viewheight = h;
	}

	private View createonceview(String vcaption, int index) {
		TextView tv = new TextView(this.context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(this.viewwidth, this.viewheight));
		tv.setGravity(Gravity.CENTER);
		tv.setText(vcaption);
		tv.setId(index);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnClick(v.getId());
			}
		});
		return tv;
	}

	/**
	 * 通过文字描述加载分段按键
	 *
	 * @param items
	 *            按键的文字描述
	 */
	public void initData(String[] items) {
		this.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			addView(createonceview(items[i], i));
		}
	}

	/**
	 * Marks the segment at index as selected and the others as not, then tells the listener, if
	 * one is set yet.
	 */
	public void btnClick(int index) {
		int selcolor = ContextCompat.getColor(this.context, R.color.steelblue);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setSelected(i == index);
			tv.setBackgroundColor(i == index ? selcolor : Color.WHITE);
			tv.setTextColor(i == index ? Color.WHITE : selcolor);
		}
		if (segmentControlViewOnClickListener != null) {
			segmentControlViewOnClickListener.onBtnClickReturn(index);
		}
	}

	public void setSegmentControlViewViewOnClickListener(SegmentControlViewOnClickListener listener) {
		this.segmentControlViewOnClickListener = listener;
	}

	public interface SegmentControlViewOnClickListener {
		void onBtnClickReturn(int index);
	}
}
