package com.dalradex.business;

import com.dalradex.query.PublicQuery;
import com.dalradex.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售退货单管理: SaleBillsForm over the sale returns (the second array of
 * PublicQuery.getSaleTongjiReport), voided with black-out-saleback and opened in SaleBack.
 */
public class SaleBacksForm extends SaleBillsForm {

	@Override
	protected String listTitle() {
		return "销售退货单管理";
	}

	@Override
	protected String voidCode() {
		return "black-out-saleback";
	}

	@Override
	protected Class<?> formClass() {
		return SaleBack.class;
	}

	@Override
	protected boolean isSale() {
		return false;
	}

	@Override
	protected boolean querySales(String startdt, String stopdt, List<SaleBillItem> bills) {
		return PublicQuery.getSaleTongjiReport(startdt, stopdt, new ArrayList<SaleBillItem>(), bills);
	}
}
