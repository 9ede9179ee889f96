/*
 * Adapter that shows views the caller has already built, in the order added; after one or more
 * addItem calls, updateDisplay makes the attached list re-read the count and the views.
 */
package com.dalradex.function;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExListAdapter extends BaseAdapter {

	private List<View> viewItems = new ArrayList<View>();
	
	public ExListAdapter()
	{
		viewItems.clear();
	}
	public void addItem(View viewItem){
		viewItems.add(viewItem);
	}
	//刷新所有的item
	public void updateDisplay(){
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return viewItems.size();
	}

	@Override
	public Object getItem(int position) {
		return viewItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the stored view itself and ignores convertView, so each row keeps its own view
	 * instance.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewItems.get(position);
	}

}
