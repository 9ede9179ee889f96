/*
 * Builds a fragment page from framge_base with two icon grids: a two-column grid of two entries
 * and a three-column grid of six. Each initDataView call gets a title and three arrays written
 * with one element per entry in the same order: labels, drawables, and a flag from
 * GlobalVar._power or a literal true. Adding an entry therefore means extending all three arrays
 * together.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalradex.inventory.R;

public class Fragment_Base extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //返回对应的view
		final View view=inflater.inflate(R.layout.framge_base, null);
		// The layout is inflated with a null parent, so layout params on the root of framge_base
		// are not resolved against container.
		GridControlView gridControlView1=(GridControlView)view.findViewById(R.id.gridControlView1);
		gridControlView1.setGridColumns(2);
		// The icon size is set only on this first grid; gridControlView2 makes no such call.
		gridControlView1.setIconWidthHeight(120);
		gridControlView1.initDataView("商品及库存", new String[]{"商品管理","库存查询"}, 
				new Integer[]{R.drawable.huowu,R.drawable.stocks},
				new boolean[]{GlobalVar._power.goods,true});
		gridControlView1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
			
			@Override
			public void onGridItemClickReturn(int i) {
			}
		});
		
		
		GridControlView gridControlView2=(GridControlView)view.findViewById(R.id.gridControlView2);
		gridControlView2.setGridColumns(3);		
		gridControlView2.initDataView("基础数据", new String[]{"商品分类","客户管理","供应商管理","单位","员工管理","标签打印"},
								new Integer[]{R.drawable.gftypes,R.drawable.customersm,R.drawable.suppliersm,R.drawable.units,R.drawable.customnerm,R.drawable.barcode},
								new boolean[]{GlobalVar._power.goods,GlobalVar._power.customer,GlobalVar._power.supplier,GlobalVar._power.unit,GlobalVar._power.worker,true});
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
