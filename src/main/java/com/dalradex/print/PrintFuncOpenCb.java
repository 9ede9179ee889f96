/*
 * Opens the cash drawer by sending a single control write to the printer through the print queue.
 */
package com.dalradex.print;

import java.io.IOException;
import java.io.OutputStream;

/**打开钱箱功能类*/
@SuppressWarnings("all")  
public class PrintFuncOpenCb extends PrintFunction{
	
	public PrintFuncOpenCb(){
	}
	
	public boolean strartPrintContents_XY(OutputStream printOutputStream) {
		if (printOutputStream!=null) {
			return juestOpenCashBox(printOutputStream);
		}else {
			return false;
		}
	}
	/**
	 * 打开钱箱
	 */
	private boolean juestOpenCashBox(OutputStream printOutputStream)
	{
		try 
		{			
			printOutputStream.write(new byte[]{});
			printOutputStream.flush();			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		// Returns true even after an IOException, so the queue always drops this job and never
		// reconnects because of it.
		return true;
	}		
}
