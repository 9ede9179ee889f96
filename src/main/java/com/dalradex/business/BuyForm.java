package com.dalradex.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.print.PrintFuncBuyBill;
import com.dalradex.print.PrintFunction;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.SaleBillItem;

/**
 * 进货单: the purchase bill, SaleBack on its layout with a supplier instead of a customer, no sale
 * type and no rebate, new lines at the buying price, the buy page. It keeps the bill as SaleBack does
 * (a SaleBillItem, the supplier in customernumber) and takes and hands out a BuyBillItem
 * (`buybillitem`; results 0x1001 new and 0x1002 changed are SaleBack's 4097 and 4098).
 * BuyBack extends it.
 */
public class BuyForm extends SaleBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.bt_setrebet).setVisibility(View.GONE);
		findViewById(R.id.sp_saletype).setVisibility(View.GONE);
	}

	@Override
	protected String billTitle() {
		return "进货单";
	}

	@Override
	protected String billCode() {
		return "buy-bill";
	}

	protected boolean isBuy() {
		return true;
	}

	@Override
	protected boolean saleKind() {
		return false;
	}

	@Override
	protected String pageUrl() {
		return "http://203.0.113.10:8050/tablet-buy-page.aspx";
	}

	@Override
	protected int partnerCount() {
		return GlobalVar._supplierItems.size();
	}

	@Override
	protected String partnerNumber(int i) {
		return GlobalVar._supplierItems.get(i).number;
	}

	@Override
	protected String partnerName(int i) {
		return GlobalVar._supplierItems.get(i).name;
	}

	@Override
	protected float linePrice(GoodsItem goods) {
		return goods.buying_price;
	}

	@Override
	protected SaleBillItem readBill(Intent intent) {
		BuyBillItem bill = (BuyBillItem) intent.getSerializableExtra("buybillitem");
		if (bill == null)
			return null;
		SaleBillItem kept = PlatformFunc.copyFields(bill, new SaleBillItem());
		kept.customernumber = bill.suppliernumber;
		return kept;
	}

	@Override
	protected void putBill(Intent intent, SaleBillItem bill) {
		intent.putExtra("buybillitem", toBuyBill(bill));
	}

	@Override
	protected PrintFunction printer(SaleBillItem bill) {
		return new PrintFuncBuyBill(toBuyBill(bill), isBuy());
	}

	private static BuyBillItem toBuyBill(SaleBillItem bill) {
		BuyBillItem buy = PlatformFunc.copyFields(bill, new BuyBillItem());
		buy.suppliernumber = bill.customernumber;
		return buy;
	}
}
