/*
 * Builds a fragment page from framge_jxc with two three-column icon grids of five entries each.
 * The first grid lists sale, sale-return, purchase, purchase-return and stock-count documents; the
 * second lists the management pages for the same five types. Every entry has its own
 * GlobalVar._power flag: salebill pairs with the first entry above and salebillmanage with the
 * first below.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalradex.inventory.R;

public class Fragment_JXC extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, layout params on the root of framge_jxc are not resolved against
		// container.
		final View view=inflater.inflate(R.layout.framge_jxc, null);
		GridControlView gridControlView1=(GridControlView)view.findViewById(R.id.gridControlView1);
		gridControlView1.setGridColumns(3);
		// The labels, drawables and flags each have five elements in the same order, so position i
		// in one array belongs with position i in the others.
		gridControlView1.initDataView("销售，进货及盘点",  new String[]{"销售单","销售退货单","进货单","进货退货单","盘点单"}, 
				new Integer[]{R.drawable.sale,R.drawable.saletui,R.drawable.buy,R.drawable.buytui,R.drawable.pandian},
				new boolean[]{GlobalVar._power.salebill,GlobalVar._power.saleback,GlobalVar._power.buybill,GlobalVar._power.buyback,GlobalVar._power.pandian});
		gridControlView1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
			
			@Override
			public void onGridItemClickReturn(int i) {
			}
		});
		
			
		GridControlView gridControlView2=(GridControlView)view.findViewById(R.id.gridControlView2);
		gridControlView2.setGridColumns(3);
		// This grid keeps the first grid's order, so the same index means the same document type
		// in both.
		gridControlView2.initDataView("单据管理", new String[]{"销售单管理","销售退货单管理","进货单管理","进货退货单管理","盘点单管理"}, 
				new Integer[]{R.drawable.salebill,R.drawable.saleback,R.drawable.buybill,R.drawable.buyback,R.drawable.pdbill},
				new boolean[]{GlobalVar._power.salebillmanage,GlobalVar._power.salebackmanage,GlobalVar._power.buybillmanage,GlobalVar._power.buybackmanage,GlobalVar._power.pandianmanage});
		gridControlView2.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
			
			@Override
			public void onGridItemClickReturn(int i) {
			}
		});				
			
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
