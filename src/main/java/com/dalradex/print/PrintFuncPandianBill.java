/*
 * Prints a stocktake receipt from a PdianBillItem in the same way as the purchase receipt. It
 * writes the leading control bytes and title, then sends the whole text body in one write. The
 * body holds the number, date, optional notes, a name line and a barcode/count/price line per
 * item, then totals, worker and footer. The items are decoded from billItem.goodslist, and an
 * IOException makes it return false.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.PdianBillItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 盘点小票打印功能类
 **/
@SuppressWarnings("all")  
public class PrintFuncPandianBill extends PrintFunction {

	private PdianBillItem billItem = null;
	public PrintFuncPandianBill(PdianBillItem ticketItem){
		this.billItem = ticketItem;
	}
	
	public boolean strartPrintContents_XY(OutputStream printOutputStream) {
		if (printOutputStream!=null) {
			return printBill_XY(printOutputStream);
		}else {
			return false;
		}
	}
	
	/**
	 * 打印盘点小票
	 */
	private boolean printBill_XY(OutputStream printOutputStream)
	{
		boolean brt = true;
		try 
		{			
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();
			printOutputStream.write(new byte[]{});
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();
			printOutputStream.write("".getBytes(""));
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
			//日期
			String contentRow =""+this.billItem.dt;
			fooder.append(""+contentRow+"\n");
			
			//补充信息
			if (this.billItem.info.trim().length()>0) {
				contentRow = ""+this.billItem.info.trim();
				fooder.append(""+contentRow+"\n");
			}
			
			//货品条目头
			String strColume1 = this.getEndSpaceString("",16);
			String strColume2 = this.getEndSpaceString("",8);
			fooder.append(""+strColume1+strColume2+"");
			
			//货品条目
			fooder.append("");
			List<ChooseItem> goodlist = PlatformFunc.decodeGoodsFromString(this.billItem.goodslist);
			for (int i=0;i<goodlist.size();i++) 
			{
				ChooseItem item = (ChooseItem)goodlist.get(i);				
				String gname = item.gooditem.nameformatString();
				//补充信息
				if (item.info.trim().length()>0) {
					gname = gname + ""+item.info.trim()+"";
				}								
				fooder.append(""+gname+"\n");				
				strColume1 = this.getEndSpaceString(item.gooditem.barcode,16);
				strColume2 = this.getEndSpaceString(""+(item.count),8);
				// The price is printed with String.valueOf, unrounded, unlike the formatted totals
				// below.
				fooder.append(strColume1+strColume2+String.valueOf(item.price)+"\n");
			}
			
			fooder.append("");

			//合计
			strColume1 = this.getEndSpaceString("",16);
			// The totals are the bill's goodscount and pandiancount fields, not sums over the rows
			// above.
			strColume2 = this.getEndSpaceString(GlobalVar.getSmartF(this.billItem.goodscount),8);		
			fooder.append(strColume1+strColume2+GlobalVar.getSmartF(this.billItem.pandiancount)+"\n");
			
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
			fooder.append("\n");
			fooder.append("\n");
			fooder.append("\n");
			// A failure in this single write returns false, and the queue later sends the whole
			// job again from the first control bytes.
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
