/*
 * Custom view that draws a card: a filled dark grey rectangle inset 7 px from the visible bounds,
 * a bold caption centred near the top, and a centred multi-line body below it. paintContent stores
 * both values and requests a redraw; until a body is set, onDraw falls back to the plain View
 * drawing.
 */
package com.dalradex.function;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class ExTextView extends View {

	private TextPaint mPaint = new TextPaint();
	private String mCaption = null;
	private StringBuilder content = null;
	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Keeps the StringBuilder reference, so text appended later shows on the next redraw without
	 * calling this again.
	 */
	public void paintContent(String caption, StringBuilder content)
	{
		this.mCaption = caption;
		this.content = content;
		invalidate();
	}
	
@Override
	protected void onDraw(Canvas canvas) {
		
		if (content != null) 
		{
			Rect bounds = new Rect(); 
			getLocalVisibleRect(bounds);
				
			//绘制边框
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor( Color.DKGRAY);
			
			Rect backRect = new Rect(bounds.left + 7, bounds.top + 7, bounds.right - 7, bounds.bottom - 7);
			canvas.drawRect(backRect,mPaint);
			
			//标题栏白色
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(30);
			mPaint.setFakeBoldText(true);
			mPaint.setStrokeWidth(1);
			mPaint.setAntiAlias(true);
			
			Rect titlebounds = new Rect();
			int titlewidth = (int)mPaint.measureText(mCaption);
			
		    // The height is taken from the caption's first character only; the body is shifted
		    // down by that height plus 60, e.g. 22 gives 82 px.
		    mPaint.getTextBounds(mCaption,0, 1,titlebounds);
		    int titleheight = titlebounds.height();
				
			// Centres the caption horizontally: width 480 and caption width 120 give x = 180, with
			// the baseline at y = 40.
			int hengx = (bounds.width() - titlewidth) / 2;
			int hengy = 40;
			canvas.drawText(mCaption, hengx, hengy, mPaint);
			
			mPaint.setFakeBoldText(false);
			mPaint.setTextSize(24);
			String contentStr = content.toString();
			
			//为了画出多行文字，采用“静态版面”类 （StaticLayout）
			canvas.translate(0, titleheight + 20 + 40);
			
			StaticLayout layout = new StaticLayout(contentStr, mPaint, bounds.width(), Layout.Alignment.ALIGN_CENTER,
			        1.2F, 0.0F, false);
			layout.draw(canvas);
		}
		else
		{
			super.onDraw(canvas);
		}
		
	}
}
