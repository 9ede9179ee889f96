package com.dalradex.cnetinventory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bottom tab indicator of YuntongActivity: its icon (android:src) and label (android:text) drawn
 * in grey, with the selected colour shaded over them as far as setIconAlpha says (0 = not
 * selected, 1 = selected; in between while the pager slides from one tab to the next).
 */
public class ShadeView extends View {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static final int SELECTED = 0xFF45C01A;

	private Drawable icon;
	private String text;
	private float iconAlpha = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShadeView(Context context) {
		this(context, null);
	}

	public ShadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "src", 0);
		icon = src == 0 ? null : context.getResources().getDrawable(src);
		int textId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "text", 0);
		text = textId != 0 ? context.getString(textId) : attrs == null ? null : attrs.getAttributeValue(ANDROID, "text");
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIconAlpha(float alpha) {
		iconAlpha = Math.max(0, Math.min(1, alpha));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int alpha = (int) (255 * iconAlpha);
		float textTop = getHeight() - paint.getTextSize();
		if (icon != null) {
			int side = (int) Math.min(textTop, getWidth());
			int left = (getWidth() - side) / 2;
			icon.setBounds(left, 0, left + side, side);
			icon.setAlpha(255);
			icon.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
			icon.draw(canvas);
			icon.setColorFilter(SELECTED, android.graphics.PorterDuff.Mode.SRC_IN);
			icon.setAlpha(alpha);
			icon.draw(canvas);
		}
		if (text != null) {
			paint.setColor(Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, getHeight() - paint.descent(), paint);
			paint.setColor(SELECTED);
			paint.setAlpha(alpha);
			canvas.drawText(text, getWidth() / 2f, getHeight() - paint.descent(), paint);
		}
	}
}
