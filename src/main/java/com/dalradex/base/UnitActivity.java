package com.dalradex.base;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.UnitItem;

/** The units: the goods-type list, dialogs and menus on the unit page; units are keyed by name. */
public class UnitActivity extends GoodsTypeActivity {
	{
		title = "单位";
		kind = "单位";
		code = "unit";
		page = WebPostAndroidWorker.weburl_unit_page;
	}

	@Override
	protected void loadGoodsTypesDatas() {
		this.namelist.clear();
		for (int i = 0; i < GlobalVar._unitItems.size(); i++) {
			this.namelist.add(GlobalVar._unitItems.get(i).name);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected String key(int position) {
		return GlobalVar._unitItems.get(position).name;
	}

	@Override
	protected String keyPost(String code, String key) {
		return (code.equals("update") ? "&oldname=" : "&name=") + GlobalVar.encodeUtf8(key);
	}

	@Override
	protected boolean inserted(String name, String result) {
		// units are keyed by name: the server answers success
		if (result == null || result.compareTo("success") != 0)
			return false;
		UnitItem item = new UnitItem();
		item.name = name;
		GlobalVar._unitItems.add(item);
		return true;
	}

	@Override
	protected void renamed(String key, String name) {
		PlatformFunc.getUnitItem(key).name = name;
	}

	@Override
	protected void deleted(String key) {
		UnitItem u = PlatformFunc.getUnitItem(key);
		if (u != null)
			GlobalVar._unitItems.remove(u);
	}
}
