/*
 * Prints a two-column key/value report headed by a time string and closed with the corporate name
 * and print time. The constructor copies the given list's entries into its own list, so later adds
 * or removes on the caller's list do not change what prints; the list must be non-null. The writer
 * sends prefix bytes, a title, the time, a column heading, one row per pair and a footer, flushing
 * after each block.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.structs.KeyValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrintFuncProfit extends PrintFunction
{
	private List<KeyValue> keyvalues = new ArrayList<KeyValue>();
	private String time = "";
	
	public PrintFuncProfit( List<KeyValue> list, String time )
	{
		keyvalues.addAll( list );
		this.time = time;			
	}
	
	@Override
	public boolean strartPrintContents_XY( OutputStream os )
	{
		if( null != os )
		{
			return printReport_XY( os );
		}

		return false;
	}
	
	/**
	 * Returns false only when a write or flush throws an IOException.
	 */
	private boolean printReport_XY( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			{
				os.write( new byte[]{} );
				os.flush();
			}
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				
				StringBuffer titleBuffer = new StringBuffer();
		
				titleBuffer.append( "" );
						
				os.write( titleBuffer.toString().getBytes( "" ) );
				os.flush();
			}
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				
				StringBuffer billhead = new StringBuffer();
				
				billhead.append( time + "\n" );
				
				os.write( billhead.toString().getBytes( "" ) ); // 单据头
				os.flush();
			}
			
			{
				StringBuffer billhead = new StringBuffer();
				
				// Padding the heading's first column to 16 characters matches the key padding used
				// in each row.
				billhead.append( getEndSpaceString("", 16) + "" );
								
				billhead.append( "" );
				
				os.write( billhead.toString().getBytes( "" ) ); // 单据头
				os.flush();
			}
			
			{
				StringBuffer goodslist = new StringBuffer();
								
				for( KeyValue kv : keyvalues )
				{
					// Each key is padded to 16 characters so every value starts in the same
					// column; value is appended through string concatenation as it stands.
					goodslist.append( getEndSpaceString( kv.key, 16 ) + kv.value + "\n" );
				}
				
				goodslist.append( "" );
				
				os.write( goodslist.toString().getBytes( "" ) ); // goodslist
				os.flush();
			}
			
			//FooterHeader
			{	
				StringBuffer billhead = new StringBuffer();
				
				billhead.append( GlobalVar.getCorporateName() + "\n" );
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
