/*
 * Prints a sale bill, or with issale false a bill of another kind that shares the same layout, as
 * text to an output stream. The constructor stores the bill and the flag. The writer sends a title
 * chosen by issale, then a header with the bill number, sale type, customer, businessman, settle
 * account, date and note. After that come one block per item decoded from the bill's goods string,
 * a totals row read from the bill itself, and a footer whose first line depends on issale. An
 * IOException is printed and yields false.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.SaleBillItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrintFuncSaleBill extends PrintFunction
{
	private SaleBillItem billItem = null;
	/**
	 * Chooses both the title and the first footer line; every other part reads the same
	 * SaleBillItem fields.
	 */
	private boolean issale = true;

	public PrintFuncSaleBill( SaleBillItem item, boolean issale ) 
	{
		billItem = item;
		this.issale = issale;
	}
	
	@Override
	public boolean strartPrintContents_XY( OutputStream os )
	{
		if( null != os )
		{
			return printBill_XY( os );
		}

		return false;
	}

	private boolean printBill_XY( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			os.write( new byte[]{} );
			os.flush();
			
			//单据头：标题
			{
				String title = issale ? "" : "";
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				os.write( title.getBytes( "" ) );
				os.flush();
			}

			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
			}
			
			{
				StringBuffer billhead = new StringBuffer();
				
				String str = "" + billItem.number;
				// A state of -1 appends a marker to the bill number.
				if( -1 == billItem.state )
					str = str + "";
				billhead.append( "\n" + str + "\n" );
				
				str = "";
				// The text is chosen by whether saletype is 1 or any other value.
				str = str + ( 1 == billItem.saletype ? "" : "" );					
				
				String str2 = "" + PlatformFunc.getCustomerName( billItem.customernumber );
				// Two values share each header line, each padded to 16 characters, so the second
				// value always starts in a fixed column.
				billhead.append( getEndSpaceString(str, 16) + getEndSpaceString( str2, 16 ) + "\n" );
				
				str = "" + PlatformFunc.getWorkerName( billItem.businessman );
				
				str2 = "" + PlatformFunc.getSettleAccountName( billItem.settleaccountid );
								
				billhead.append( getEndSpaceString(str, 16) + getEndSpaceString( str2, 16 ) + "\n" );
				
				billhead.append( "" + billItem.dt + "\n" );
				
				if( billItem.info.trim().length() > 0 )
					billhead.append( "" + billItem.info.trim() + "\n" );
				
				// Heading widths 15, 5 and 5 match the padding of the item rows below.
				billhead.append( getEndSpaceString( "", 15 ) + getEndSpaceString( "", 5 ) + getEndSpaceString( "", 5 ) + "" );				
				billhead.append( "" );
				
				os.write( billhead.toString().getBytes( "" ) ); // 单据头
				os.flush();
			}
			
			{
				StringBuffer goodslist = new StringBuffer();
								
				// Unlike the POS receipt, the totals row below reads goodscount and goodsmoney
				// from the bill rather than summing these rows, so it shows whatever the bill has
				// stored.
				List<ChooseItem> slist = PlatformFunc.decodeGoodsFromString( billItem.goodslist );
				for( int i=0; i < slist.size(); i++ )
				{
					ChooseItem item = slist.get( i );
					
					String str = item.gooditem.nameformatString();
					// The item note is added to the name line only when it is non-empty after
					// trimming.
					if( item.info.trim().length() > 0 )
						str = str + "" + item.info.trim() + "";
					goodslist.append( str + "\n" );
					
					// Row money is price times count with no rebate applied; for example, count 3
					// and price 4.5 give 13.5.
					float money = item.price * item.count;
					StringBuffer temp = new StringBuffer();
					temp.append( getEndSpaceString( item.gooditem.barcode, 15 ) + 
							getEndSpaceString( String.valueOf( item.count ), 5 ) +
							getEndSpaceString( String.valueOf( item.price ), 5 ) +							
							 GlobalVar.getF2( money ) + "\n" );
					goodslist.append( temp.toString() );
				}
				
				goodslist.append( "" );
				
				// The count is padded to 5 and an empty price column to 5, so the total money sits
				// under the item money column.
				goodslist.append( getEndSpaceString( "", 15 ) + getEndSpaceString( GlobalVar.getSmartF( billItem.goodscount ), 5 ) + getEndSpaceString( "", 5 ) + 
						GlobalVar.getSmartF( billItem.goodsmoney ) + "\n" );
				
				os.write( goodslist.toString().getBytes( "" ) ); // goodslist
				os.flush();
			}
			
			//FooterHeader
			{	
				StringBuffer billhead = new StringBuffer();
				
				// Sale bills show rebate and youhui side by side in 16-character columns;
				// otherwise only youhui is printed.
				if( issale )
				{
					String str = "" + billItem.rebate;
					str += "";
					String str2 = "" + GlobalVar.getSmartF( billItem.youhui );
					
					billhead.append( getEndSpaceString(str, 16) + getEndSpaceString( str2, 16 ) + "\n" );
				}
				else
				{
					billhead.append( "" + GlobalVar.getSmartF( billItem.youhui ) + "\n" );
				}
					
				billhead.append( "" + GlobalVar.getSmartF( billItem.money ) + "\n" );
				
				billhead.append( "" + GlobalVar.getSmartF( billItem.paymoney ) + "\n" );
				
				// thisqianmoney is printed only when it is positive.
				if( billItem.thisqianmoney > 0 )
					billhead.append( "" + GlobalVar.getSmartF( billItem.thisqianmoney ) + "\n" );

				String str = "" + PlatformFunc.getWorkerName( billItem.workerid );
				
				String str2 = "";
								
				billhead.append( getEndSpaceString(str, 16) + getEndSpaceString( str2, 16 ) + "\n" );

				// Extra configured text is printed only when it is non-empty after trimming.
				String supplyinfo = GlobalVar.getBillPrintSupplyInfo().trim();
				if( supplyinfo.length() > 0 )
					billhead.append( "" + supplyinfo + "\n" );
				
				billhead.append( "" + GlobalVar.getCorporateName() + "\n" );
				
				billhead.append( "" + getCurrentDt() + "\n" );
				
				billhead.append( "\n\n\n" );
				
				os.write( billhead.toString().getBytes( "" ) ); // FooterHeader
				os.flush();
			}
		}
		catch( IOException e )
		{			
			e.printStackTrace();
			retsucc = false;
		}

		return retsucc;
	}
}
