/*
 * Prints either a plain text string or a bitmap, depending on which constructor built the
 * instance. printtype records that choice and strartPrintContents_XY dispatches on it. The text is
 * followed by a footer with the print time, while the bitmap goes through PrintUtil with four
 * lines fed before and after it.
 */
package com.dalradex.print;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class PrintFuncSilence extends PrintFunction
{
	private int printtype = 0; //0:出错，1小票打印，2二维码图片打印
	
	private String printreportString = "";	
	private Bitmap qrcodeBitmap = null;
	
	public PrintFuncSilence( String str )
	{
		printtype = 1;
		printreportString = str;
	}
	
	public PrintFuncSilence( Bitmap bitmap )
	{
		printtype = 2;
		qrcodeBitmap = bitmap;
	}
		
	@Override
	public boolean strartPrintContents_XY( OutputStream os )
	{
		if( null != os )
		{
			// A null stream, or any printtype other than 1 or 2, makes this return false.
			if( 1 == printtype )
				return printSimpleString_XY( os );
			
			if( 2 == printtype )
				return printQrcodeBitmap( os );
		}

		return false;
	}

	private boolean printSimpleString_XY( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			// The caller's string is sent as given, with no prefix bytes, followed by a separate
			// footer write.
			os.write( printreportString.getBytes( "" ) );
			os.flush();
			
			StringBuffer footer = new StringBuffer();
			footer.append( "" ); 
			footer.append( "" + getCurrentDt() + "\n" );
			footer.append( "\n\n\n" );
			
			os.write( footer.toString().getBytes( "" ) );
			os.flush();	
		}
		catch( IOException e )
		{			
			e.printStackTrace();
			retsucc = false;
		}

		return retsucc;
	}
	
	/**
	 * Returns true in every case; an IOException from PrintUtil is only printed.
	 */
	private boolean printQrcodeBitmap( OutputStream os )
	{
		try 
		{
			PrintUtil util = new PrintUtil( os, "" );
			util.printLine( 4 );//多打印4行
			util.printBitmap( qrcodeBitmap );
			util.printLine( 4 );//多打印4行
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
