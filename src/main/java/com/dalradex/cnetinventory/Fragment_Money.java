/*
 * Builds a fragment page from framge_money with two three-column icon grids. The first has three
 * entries for accounts and receipt and payment documents; the second has four entries for finance
 * records and reports. Each entry is paired by position with a drawable and its own
 * GlobalVar._power flag.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalradex.inventory.R;

public class Fragment_Money extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, layout params on the root of framge_money are not resolved against
		// container.
		final View view=inflater.inflate(R.layout.framge_money, null);
		GridControlView gridControlView1=(GridControlView)view.findViewById(R.id.gridControlView1);
		gridControlView1.setGridColumns(3);
		// The three arrays each have three elements in the same order: settleaccount, receviable
		// and payment gate the three entries in turn.
		gridControlView1.initDataView("账户及收付款",  new String[]{"结算账户","收款单","付款单"}, 
				new Integer[]{R.drawable.saccounts,R.drawable.receviable,R.drawable.payment},
				new boolean[]{GlobalVar._power.settleaccount,GlobalVar._power.receviable,GlobalVar._power.payment});
		gridControlView1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
			
			@Override
			public void onGridItemClickReturn(int i) {
			}
		});
		
			
		GridControlView gridControlView2=(GridControlView)view.findViewById(R.id.gridControlView2);
		gridControlView2.setGridColumns(3);
		// Four entries in three columns. The labels, drawables and flags must keep the same length
		// and order, with dayshouzhi first and moneywaterreport last.
		gridControlView2.initDataView("账务数据", new String[]{"收支管理","客户应收款","供应商应付款","资金流水"}, 
				new Integer[]{R.drawable.shouzhi2,R.drawable.recebill,R.drawable.paybill,R.drawable.moneywater},
				new boolean[]{GlobalVar._power.dayshouzhi,GlobalVar._power.receviablebills,GlobalVar._power.paymentbills,GlobalVar._power.moneywaterreport});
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
