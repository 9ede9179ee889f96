/*
 * Builds the home fragment page from framge_main. It looks up three summary TextViews and fills
 * one four-column grid of four common shortcuts, with the icon size set to 64.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalradex.inventory.R;

public class Fragment_Main extends Fragment {
	/**
	 * These views are assigned in onCreateView and are null before it runs.
	 */
	private TextView tv_main_maoli=null;
	private TextView tv_main_money=null;
	private TextView tv_main_billcounts=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, layout params on the root of framge_main are not resolved against
		// container.
		final View view=inflater.inflate(R.layout.framge_main, null);
		tv_main_maoli=(TextView)view.findViewById(R.id.tv_main_maoli);
		tv_main_money=(TextView)view.findViewById(R.id.tv_main_money);		
		tv_main_billcounts=(TextView)view.findViewById(R.id.tv_main_billcounts);
		
		GridControlView gridControlView0=(GridControlView)view.findViewById(R.id.gridControlView0);
		gridControlView0.setGridColumns(4);
		gridControlView0.setIconWidthHeight(64);
		// The labels, drawables and flags are matched by position: four of each.
		gridControlView0.initDataView("常用功能", new String[]{"销售单","进货单","库存查询","收支管理"}, 
				new Integer[]{R.drawable.sale,R.drawable.buy,R.drawable.stocks,R.drawable.shouzhi2},
				new boolean[]{GlobalVar._power.salebill,GlobalVar._power.buybill,true,GlobalVar._power.dayshouzhi});
		gridControlView0.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {			
			@Override
			public void onGridItemClickReturn(int i) {
			}
		});
		
				
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
