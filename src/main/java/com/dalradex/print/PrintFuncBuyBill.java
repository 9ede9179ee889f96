/*
 * Prints a purchase or sale receipt from a BuyBillItem. It first writes control bytes and a title
 * chosen by issale, then builds the whole body in a StringBuffer and sends it in one write. The
 * body holds the number, supplier, staff and account, date, optional notes, one block per item,
 * totals, discount, amounts due and paid, any arrears, cashier and a footer. Names come from
 * PlatformFunc lookups, and the items are decoded from billItem.goodslist. Columns are padded with
 * getEndSpaceString, and any IOException makes it return false.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.ChooseItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 小票打印功能
 **/
@SuppressWarnings("all")  
public class PrintFuncBuyBill extends PrintFunction {

	private BuyBillItem billItem = null;
	private boolean issale = true;

    public PrintFuncBuyBill(BuyBillItem ticketItem,boolean isSale){
		this.billItem = ticketItem;
		this.issale = isSale;
	}
	
	public boolean strartPrintContents_XY(OutputStream printOutputStream) {
		if (printOutputStream!=null) {
			return printBill_XY(printOutputStream);
		}else {
			return false;
		}
	}
	
	/**
	 * 打印小票
	 */
	private boolean printBill_XY(OutputStream printOutputStream)
	{
		boolean brt = true;
		try 
		{			
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();
			// issale picks between the two title strings written below.
			String sbool = issale?"":"";
			printOutputStream.write(new byte[]{});
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();
			printOutputStream.write(sbool.getBytes(""));
			printOutputStream.flush();
			printOutputStream.write(new byte[]{});
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();

			//单号
			StringBuffer fooder = new StringBuffer();
			String typeString = ""+this.billItem.number;
			// A bill whose state is -1 gets an extra marker appended to its number.
			if (-1== this.billItem.state) {
				typeString = typeString+"";
			}
			fooder.append("\n"+typeString+"\n");
			
			//供应商
			String customName = ""+PlatformFunc.getSupplierName(this.billItem.suppliernumber);		
			fooder.append(""+customName+"\n");

			//业务员
			String businessName = ""+PlatformFunc.getWorkerName(this.billItem.businessman);
			String settaccountname = ""+PlatformFunc.getSettleAccountName(this.billItem.settleaccountid);
			// Staff and settlement account share one line as two 16-wide columns.
			String format_1 = this.getEndSpaceString(businessName,16);
			String format_2 = this.getEndSpaceString(settaccountname,16);
			fooder.append(format_1+format_2+"\n");
			
			//日期
			String contentRow =""+this.billItem.dt;
			fooder.append(""+contentRow+"\n");
			
			//补充信息
			if (this.billItem.info.trim().length()>0) {
				contentRow = ""+this.billItem.info.trim();
				fooder.append(""+contentRow+"\n");
			}
			
			//货品条目头
			String strColume1 = this.getEndSpaceString("",15);
			String strColume2 = this.getEndSpaceString("",5);
			String strColume3 = this.getEndSpaceString("",5);
			fooder.append(""+strColume1+strColume2+strColume3+"");
			
			//货品条目
			fooder.append("");
			List<ChooseItem> goodslist = PlatformFunc.decodeGoodsFromString(this.billItem.goodslist);
			for (int i=0;i<goodslist.size();i++) 
			{
				ChooseItem item = (ChooseItem)goodslist.get(i);
				
				String gname = item.gooditem.nameformatString();
				//补充信息
				if (item.info.trim().length()>0) {
					gname = gname + ""+item.info.trim()+"";
				}

				fooder.append(""+gname+"\n");
				//
				strColume1 = this.getEndSpaceString(item.gooditem.barcode,15);
				strColume2 = this.getEndSpaceString(""+(item.count),5);
				strColume3 = this.getEndSpaceString(""+item.price,5);
				
				// Each line amount is computed here in float from price × count, for example 2.5 ×
				// 4 gives 10.0, and is formatted by GlobalVar.getF2.
				float money = item.price*item.count;
				
				fooder.append(""+strColume1+strColume2+strColume3+GlobalVar.getF2(money)+"\n");
			}
			fooder.append("");
			
			//合计
			strColume1 = this.getEndSpaceString("",15);
			// The totals come from the bill's own fields, not from summing the item rows above.
			strColume2 = this.getEndSpaceString(GlobalVar.getSmartF(this.billItem.goodscount),5);
			strColume3 = this.getEndSpaceString("",5);
			
			fooder.append(strColume1+strColume2+strColume3+GlobalVar.getSmartF(this.billItem.goodsmoney));
			
			fooder.append("\n");
		
			//优惠
			contentRow = ""+GlobalVar.getSmartF(this.billItem.youhui);			
			fooder.append(""+contentRow+"\n");

			//应付
			contentRow = ""+GlobalVar.getSmartF(this.billItem.money);			
			fooder.append(""+contentRow+"\n");

			//实付
			contentRow = ""+GlobalVar.getSmartF(this.billItem.paymoney);			
			fooder.append(""+contentRow+"\n");

			//欠款
			if (this.billItem.thisqianmoney>0) {
				contentRow = ""+GlobalVar.getSmartF(this.billItem.thisqianmoney);			
				fooder.append(""+contentRow+"\n");
			}

			//收银员
			String workerString = ""+PlatformFunc.getWorkerName(this.billItem.workerid);
			String sweno = "";
			strColume1 = this.getEndSpaceString(workerString,16);
			strColume2 = this.getEndSpaceString(sweno,16);
			fooder.append(strColume1+strColume2+"\n");
			
			//打印时间
			fooder.append("");
			
			//底部信息
			fooder.append(""+GlobalVar.getCorporateName()+"\n");
			fooder.append(""+this.getCurrentDt()+"\n");	
			
			// The trailing newlines feed blank lines after the footer.
			fooder.append("\n");
			fooder.append("\n");
			fooder.append("\n");
			
			// The body goes out as one write. If it fails, the method returns false and the queue
			// later sends the whole job again, including the title bytes.
			printOutputStream.write(fooder.toString().getBytes(""));			
			printOutputStream.flush();
		}
		catch (IOException e)
		{
			brt = false;
			e.printStackTrace();
		}		
		return brt;
	}		
}
