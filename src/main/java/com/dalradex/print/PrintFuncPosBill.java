/*
 * Prints a point-of-sale receipt as text to an output stream. The constructor stores the bill, a
 * type code and the opencashbox flag. The writer sends, in order, a title with the corporate name,
 * a header with bill number and date, and a column heading. It then writes one block per item
 * decoded from the bill's goods list, keeping running totals, followed by a settlement block. A
 * fixed byte sequence is sent last when opencashbox is set. type 1 changes both the header and the
 * settlement block. An IOException is printed and yields false.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrintFuncPosBill extends PrintFunction
{
	private PosBillItem billItem = null;
	/**
	 * A value of 1 adds a header prefix and prints only the paymoney line in settlement; any other
	 * value prints the paymoney, realmoney and zhaoling lines.
	 */
	private int type = 0;
	private boolean opencashbox = false;

	public PrintFuncPosBill( PosBillItem item, int type, boolean opencashbox ) 
	{
		billItem = item;
		this.type = type;
		this.opencashbox = opencashbox;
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
			{
				os.write( new byte[]{} );
				os.flush();
			}
			
			//单据头：标题
			{
				StringBuffer titleBuffer = new StringBuffer();

				titleBuffer.append( GlobalVar.getCorporateName() + "\n\n" );
				
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
						
				os.write( titleBuffer.toString().getBytes( "" ) ); // 商店名			
				os.flush();
			}
			
			//单据头，单据号，日期
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();

				StringBuffer billhead = new StringBuffer();
				
				if( 1 == type )
					billhead.append( "" );
				
				String str = "" + billItem.billnumber;
				if( -1 == billItem.model )
					str = str + "";
				billhead.append( str + "\n" );
				
				billhead.append( "" + billItem.dt + "\n" );
				
				os.write( billhead.toString().getBytes( "" ) ); // 单据头
				os.flush();
			}
			
			//商品头
			{	
				StringBuffer billhead = new StringBuffer();
				
				// Column widths 15, 5 and 5 match the padding of each item row below, so headings
				// and values line up.
				billhead.append( 
				getEndSpaceString( "", 15 ) + getEndSpaceString( "", 5 ) + getEndSpaceString( "", 5 ) + "" );				
				billhead.append( "" );
				
				os.write( billhead.toString().getBytes( "" ) );
				os.flush();
			}
			
			float totalmoney = 0;
			float totalcount = 0;
			
			{
				StringBuffer goodsqueue = new StringBuffer();
				
				// Items are decoded from the bill's stored goods list on every print, and the
				// totals are summed here rather than read from the bill.
				List<PosItem> goodslist = PlatformFunc.decodeGoodsListFromPosBill( billItem.goodslist );
				for( int i=0; i < goodslist.size(); i++ )
				{
					PosItem item = goodslist.get( i );
					
					// Line money is price times count, scaled by rebate as a percentage; for
					// example, price 12.5, count 2 and rebate 80 give 25 * 80 / 100 = 20.
					float money = item.price * item.count;
					money = money * item.rebate / 100;
					
					String str = item.gooditem.nameformatString();
					goodsqueue.append( str + "\n" );
					
					// A rebate of 100 leaves money unchanged, so the rebate is shown only for
					// other values.
					if( 100 != item.rebate )
						goodsqueue.append( "" + GlobalVar.getSmartF( item.rebate ) + "" );
					
					StringBuffer temp = new StringBuffer();
					// getEndSpaceString pads barcode, count and price to 15, 5 and 5 characters so
					// the money column starts at a fixed position.
					temp.append( getEndSpaceString( item.gooditem.barcode, 15 ) + 
							getEndSpaceString( String.valueOf( item.count ), 5 ) +
							getEndSpaceString( String.valueOf( item.price ), 5 ) +							
							 GlobalVar.getF2( money ) + "\n" );
					goodsqueue.append( temp.toString() );
					
					totalmoney += money;
					totalcount += item.count;
				}
				
				goodsqueue.append( "" );
				
				// In the totals row the count is padded to 10 characters, spanning the count and
				// price columns (5 + 5), so the summed money lands under the item money column.
				goodsqueue.append( getEndSpaceString( "", 15 ) + getEndSpaceString( GlobalVar.getSmartF( totalcount ), 10 ) + 
						GlobalVar.getSmartF( totalmoney ) + "\n" );
				
				os.write( goodsqueue.toString().getBytes( "" ) ); // goodsqueue
				os.flush();
			}
			
			//结算头
			{	
				StringBuffer billhead = new StringBuffer();
				
				String str = "";
				str = str + PlatformFunc.getPayName( billItem.paytype );
				billhead.append( str + "\n" );

				// Member details appear only when huiyuan is non-empty; huiyuan must not be null.
				if( billItem.huiyuan.length() > 0 )
					billhead.append( ""  +  billItem.hymagic + "" + billItem.jifen + "" );
								
				// youhui is printed only when it is positive.
				if( billItem.youhui > 0 )
					billhead.append( "" + GlobalVar.getSmartF( billItem.youhui ) + "\n" );
				
				if( 1 == type )
				{
					billhead.append( "" + GlobalVar.getSmartF( billItem.paymoney ) + "\n" );
				}
				else
				{
					billhead.append( "" + GlobalVar.getSmartF( billItem.paymoney ) + "\n" );
					billhead.append( "" + GlobalVar.getSmartF( billItem.realmoney ) + "\n" );
					billhead.append( "" + GlobalVar.getSmartF( billItem.zhaoling ) + "\n" );
				}
				
				str = "" + PlatformFunc.getWorkerName( billItem.workerid );
				billhead.append( str + "\n" + "" );
				
				str = "" + getCurrentDt();
				billhead.append( str + "\n" );
				
				billhead.append( "" );
				
				billhead.append( "\n\n\n" );
				
				os.write( billhead.toString().getBytes( "" ) ); // 结算头
				os.flush();
			}
			
			// The byte sequence goes out after all text has been flushed, and only when the
			// constructor was given true.
			if( opencashbox )
			{
				byte[] cashbox = {0x1B, 0x70, 0x00, 0x1E, (byte)0xFF, 0x00};
				os.write( cashbox );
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
