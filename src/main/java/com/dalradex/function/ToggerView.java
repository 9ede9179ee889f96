/*
 * Plain view that only carries a BadgeView reference for other code to set and read; nothing here
 * draws or attaches the badge.
 */
package com.dalradex.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

public class ToggerView extends View {

	private BadgeView badgeView = null;
	
	public ToggerView(Context context) {
		super(context);
	}

	public ToggerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBadge(BadgeView badger)
	{
		this.badgeView = badger;  
	}
	
	public BadgeView getBadge()
	{
		return badgeView;  
	}

}
