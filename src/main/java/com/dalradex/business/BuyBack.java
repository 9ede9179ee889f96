package com.dalradex.business;

/**
 * 进货退货单: the purchase return, BuyForm's twin; only the title, the server codes
 * (put-buy-back / change-buy-back) and the print flag differ.
 */
public class BuyBack extends BuyForm {

	@Override
	protected String billTitle() {
		return "进货退货单";
	}

	@Override
	protected String billCode() {
		return "buy-back";
	}

	@Override
	protected boolean isBuy() {
		return false;
	}
}
