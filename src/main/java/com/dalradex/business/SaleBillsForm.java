package com.dalradex.business;

import android.content.Intent;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.print.PrintFuncSaleBill;
import com.dalradex.print.PrintFunction;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.structs.SupplierItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售单管理: BuyBillsForm over the sale bills (PublicQuery.getSaleTongjiReport), voided with
 * black-out-salebill on the sale page, opened in SaleForm with `salebillitem`. It shows each bill as a
 * BuyBillsForm row (the customer in suppliernumber, the bill kept with it) and the customers as the
 * partners of its radios. SaleBacksForm extends it.
 */
public class SaleBillsForm extends BuyBillsForm {

	/** A sale bill as a row of BuyBillsForm. */
	static class SaleRow extends BuyBillItem {
		SaleBillItem bill;
	}

	private List<SupplierItem> customers = null;

	@Override
	protected String listTitle() {
		return "销售单管理";
	}

	@Override
	protected String voidCode() {
		return "black-out-salebill";
	}

	@Override
	protected Class<?> formClass() {
		return SaleForm.class;
	}

	protected boolean isSale() {
		return true;
	}

	protected boolean querySales(String startdt, String stopdt, List<SaleBillItem> bills) {
		return PublicQuery.getSaleTongjiReport(startdt, stopdt, bills, new ArrayList<SaleBillItem>());
	}

	@Override
	protected boolean queryBills(String startdt, String stopdt, List<BuyBillItem> rows) {
		List<SaleBillItem> bills = new ArrayList<SaleBillItem>();
		boolean bret = querySales(startdt, stopdt, bills);
		for (SaleBillItem bill : bills)
			rows.add(row(bill));
		return bret;
	}

	@Override
	protected String pageUrl() {
		return "http://203.0.113.10:8050/tablet-sale-page.aspx";
	}

	@Override
	protected Object[] columns() {
		return new Object[] { "序号", "单据编号", "客户名称", "销售数量", "总计金额(元)", "实收金额(元)", "结算账户", "业务日期", "业务员", "备注" };
	}

	@Override
	protected List<SupplierItem> partners() {
		if (customers == null) {
			customers = new ArrayList<SupplierItem>();
			for (CustomerItem customer : GlobalVar._customerItems)
				customers.add(PlatformFunc.copyFields(customer, new SupplierItem()));
		}
		return customers;
	}

	@Override
	protected String partnerName(String number) {
		return PlatformFunc.getCustomerName(number);
	}

	@Override
	protected BuyBillItem readBill(Intent data) {
		return row((SaleBillItem) data.getSerializableExtra("salebillitem"));
	}

	@Override
	protected void putBill(Intent intent, BuyBillItem row) {
		intent.putExtra("salebillitem", bill(row));
	}

	@Override
	protected PrintFunction printer(BuyBillItem row) {
		return new PrintFuncSaleBill(bill(row), isSale());
	}

	private static BuyBillItem row(SaleBillItem bill) {
		SaleRow row = PlatformFunc.copyFields(bill, new SaleRow());
		row.suppliernumber = bill.customernumber;
		row.bill = bill;
		return row;
	}

	/** The row's bill, with the row's state (a void marks the row). */
	private static SaleBillItem bill(BuyBillItem row) {
		SaleBillItem bill = ((SaleRow) row).bill;
		bill.state = row.state;
		return bill;
	}
}
