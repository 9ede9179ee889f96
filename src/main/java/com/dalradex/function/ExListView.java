/*
 * List view that recolours its own background while touched: yellow on press and move, and the
 * fixed argb colour below when the touch ends, is cancelled or falls outside.
 */
package com.dalradex.function;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ExListView extends ListView {

	public ExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 // The superclass handles the event first, so scrolling and item clicks still work; the
		 // recoloured cases then return true even if the superclass returned false.
		 boolean superresult = super.onTouchEvent(event);  
		 if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction())
		 {
			 setBackgroundColor(Color.YELLOW);
			 return true;
		 }
		 else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction() ||
				 MotionEvent.ACTION_OUTSIDE == event.getAction())
		 {
			 setBackgroundColor(Color.argb(0xff, 112, 128, 144)); //0xff708090;
		     return true;
		 }
		return superresult;
	 }

}
