package com.dalradex.finance;

import android.content.Intent;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.print.PrintFuncPayReceBill;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.structs.SupplierItem;

import java.util.ArrayList;
import java.util.List;

// 客户应收款管理：PaymentBillsForm 的客户一方（欠款、收款单）
public class ReceivableBillsForm extends PaymentBillsForm {

	{
		sidename = "客户";
		sidetitle = "客户应收款管理";
		billtitle = "收款记录";
		debtcode = "get-all-customer-debt";
		blankoutcode = "black-out-receivablebill";
	}

	@Override
	protected List<SupplierItem> partners() {
		List<SupplierItem> list = new ArrayList<SupplierItem>();
		for (CustomerItem customer : GlobalVar._customerItems) {
			SupplierItem item = new SupplierItem();
			item.number = customer.number;
			item.name = customer.name;
			item.debt = customer.debt;
			item.state = customer.state;
			list.add(item);
		}
		return list;
	}

	@Override
	protected void updateDebt(String number, float debt) {
		CustomerItem customeritem = PlatformFunc.getCustomerItem(number);
		if (customeritem != null)
			customeritem.debt = debt;
	}

	@Override
	protected String partnerName(String number) {
		return PlatformFunc.getCustomerName(number);
	}

	@Override
	protected Class<?> formClass() {
		return ReceivableForm.class;
	}

	@Override
	protected boolean queryBills(String start, String stop, List<PaymentBillItem> bills) {
		List<ReceviableBillItem> receList = new ArrayList<ReceviableBillItem>();
		boolean flag = PublicQuery.getReceviableReport(start, stop, "", true, receList);
		for (ReceviableBillItem item : receList)
			bills.add(toRow(item));
		return flag;
	}

	@Override
	protected PrintFuncPayReceBill printFunc(PaymentBillItem row) {
		ReceviableBillItem item = new ReceviableBillItem();
		item.id = row.id;
		item.number = row.number;
		item.customernumber = row.suppliernumber;
		item.paymoney = row.paymoney;
		item.youhui = row.youhui;
		item.paytype = row.paytype;
		item.settleaccountid = row.settleaccountid;
		item.dt = row.dt;
		item.businessman = row.businessman;
		item.workerid = row.workerid;
		item.state = row.state;
		item.info = row.info;
		return new PrintFuncPayReceBill(item);
	}

	@Override
	protected PaymentBillItem resultBill(Intent data) {
		return toRow((ReceviableBillItem) data.getSerializableExtra("recebillitem"));
	}

	// 收款单作为表格的一行（客户编号放在往来一方的位置）
	private static PaymentBillItem toRow(ReceviableBillItem item) {
		PaymentBillItem row = new PaymentBillItem();
		row.id = item.id;
		row.number = item.number;
		row.suppliernumber = item.customernumber;
		row.paymoney = item.paymoney;
		row.youhui = item.youhui;
		row.paytype = item.paytype;
		row.settleaccountid = item.settleaccountid;
		row.dt = item.dt;
		row.businessman = item.businessman;
		row.workerid = item.workerid;
		row.state = item.state;
		row.info = item.info;
		return row;
	}
}
