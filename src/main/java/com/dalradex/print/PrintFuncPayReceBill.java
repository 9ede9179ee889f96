/*
 * Prints a payment or receivable bill as plain text to a printer output stream. One of two
 * constructors stores the bill and sets ispay, and strartPrintContents_XY later picks the matching
 * writer from that flag. Each writer sends a fixed group of prefix writes and then builds the bill
 * body in one StringBuffer. The body holds the number, counterparty, businessman, settle account,
 * amounts, date, note, worker, corporate name and print time, and goes out in a single write. An
 * IOException is printed and turns the result into false.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.ReceviableBillItem;

import java.io.IOException;
import java.io.OutputStream;

public class PrintFuncPayReceBill extends PrintFunction
{
	private PaymentBillItem paybillItem = null;
	private ReceviableBillItem recebillItem = null;
	
	/**
	 * Selects the writer: true means paybillItem was set, false means recebillItem was set, so a
	 * given instance only ever fills one of the two item fields.
	 */
	private boolean ispay = true;

	public PrintFuncPayReceBill( PaymentBillItem item ) 
	{
		paybillItem = item;
		ispay = true;
	}
	
	public PrintFuncPayReceBill( ReceviableBillItem item ) 
	{
		recebillItem = item;
		ispay = false;
	}
	
	/**
	 * Returns false without writing anything when the stream is null; otherwise returns the chosen
	 * writer's result.
	 */
	@Override
	public boolean strartPrintContents_XY( OutputStream os )
	{
		if( null != os )
		{
			if( ispay ) 
				return printBill_XY_Pay( os );
			else
				return printBill_XY_Rece( os );
		}

		return false;
	}

	/**
	 * Writes the payment bill. paybillItem must be non-null because its fields are read without
	 * checks. Each block is flushed before the next one is built.
	 */
	private boolean printBill_XY_Pay( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			os.write( new byte[]{} );
			os.flush();
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				
				os.write( "".getBytes( "" ) );
				os.flush();
			}
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
			}

			{
				StringBuffer billhead = new StringBuffer();
				
				String str = "" + paybillItem.number;
				// A state of -1 gives the bill number an added suffix.
				if( -1 == paybillItem.state )
					str = str + "";
				billhead.append( "\n" + str + "\n" );
				
				// The supplier name is looked up from the stored supplier number at print time
				// rather than taken from the bill.
				str = "" + PlatformFunc.getSupplierName( paybillItem.suppliernumber );
				billhead.append( str + "\n" );
				
				str = "" + PlatformFunc.getWorkerName( paybillItem.businessman );
				billhead.append( str + "\n" );
				
				str = "" + PlatformFunc.getSettleAccountName( paybillItem.settleaccountid );
				billhead.append( str + "\n" );
				
				billhead.append( "" + GlobalVar.getSmartF( paybillItem.youhui ) + "\n" );
				
				billhead.append( "" + GlobalVar.getSmartF( paybillItem.paymoney ) + "\n" );
							
				billhead.append( "" + paybillItem.dt + "\n" );
				
				// The note line is printed only when info is non-empty after trimming; info must
				// not be null, since trim is called on it.
				if( paybillItem.info.trim().length() > 0 )
					billhead.append( "" + paybillItem.info.trim() + "\n" );
				billhead.append( "" + PlatformFunc.getWorkerName( paybillItem.workerid ) + "\n" );
				billhead.append( "" );
				
				billhead.append( GlobalVar.getCorporateName() + "\n" );
				
				billhead.append( "" + getCurrentDt() + "\n" );
				
				// Three trailing newlines advance the paper past the last printed line.
				billhead.append( "\n\n\n" );
				
				// The body is assembled fully before this single write and flush.
				os.write( billhead.toString().getBytes( "" ) );
				os.flush();
			}
		}
		catch( IOException e )
		{			
			// Any write or flush failure skips the rest of the output and makes the method return
			// false.
			e.printStackTrace();
			retsucc = false;
		}

		return retsucc;
	}
	
	/**
	 * Follows printBill_XY_Pay step for step, except that the counterparty is a customer looked up
	 * by customernumber. recebillItem must be non-null.
	 */
	private boolean printBill_XY_Rece( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			os.write( new byte[]{} );
			os.flush();
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				
				os.write( "".getBytes( "" ) );
				os.flush();
			}
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
			}

			{
				StringBuffer billhead = new StringBuffer();
				
				String str = "" + recebillItem.number;
				if( -1 == recebillItem.state )
					str = str + "";
				billhead.append( "\n" + str + "\n" );
				
				str = "" + PlatformFunc.getCustomerName( recebillItem.customernumber );
				billhead.append( str + "\n" );
				
				str = "" + PlatformFunc.getWorkerName( recebillItem.businessman );
				billhead.append( str + "\n" );
				
				str = "" + PlatformFunc.getSettleAccountName( recebillItem.settleaccountid );
				billhead.append( str + "\n" );
				
				billhead.append( "" + GlobalVar.getSmartF( recebillItem.youhui ) + "\n" );
				
				billhead.append( "" + GlobalVar.getSmartF( recebillItem.paymoney ) + "\n" );
							
				billhead.append( "" + recebillItem.dt + "\n" );
				
				if( recebillItem.info.trim().length() > 0 )
					billhead.append( "" + recebillItem.info.trim() + "\n" );
				billhead.append( "" + PlatformFunc.getWorkerName( recebillItem.workerid ) + "\n" );
				billhead.append( "" );
				
				billhead.append( GlobalVar.getCorporateName() + "\n" );
				
				billhead.append( "" + getCurrentDt() + "\n" );
				
				billhead.append( "\n\n\n" );
				
				os.write( billhead.toString().getBytes( "" ) );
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
