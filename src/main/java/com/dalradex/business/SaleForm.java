package com.dalradex.business;

/**
 * 销售单: the sale bill, SaleBack's twin on the same layout; only the title, the server codes
 * (put-sale-bill / change-sale-bill) and the print flag differ.
 */
public class SaleForm extends SaleBack {

	@Override
	protected String billTitle() {
		return "销售单";
	}

	@Override
	protected String billCode() {
		return "sale-bill";
	}

	@Override
	protected boolean isSale() {
		return true;
	}
}
