package com.dalradex.business;

import com.dalradex.query.PublicQuery;
import com.dalradex.structs.BuyBillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 进货退货单管理: BuyBillsForm over the purchase returns; they come with the purchase bills in one
 * answer (PublicQuery.getBuyTongjiReport), are voided with black-out-buyback and open in BuyBack.
 */
public class BuyBacksForm extends BuyBillsForm {

	@Override
	protected String listTitle() {
		return "进货退货单管理";
	}

	@Override
	protected String voidCode() {
		return "black-out-buyback";
	}

	@Override
	protected Class<?> formClass() {
		return BuyBack.class;
	}

	@Override
	protected boolean isBuy() {
		return false;
	}

	@Override
	protected boolean queryBills(String startdt, String stopdt, List<BuyBillItem> bills) {
		return PublicQuery.getBuyTongjiReport(startdt, stopdt, new ArrayList<BuyBillItem>(), bills);
	}
}
