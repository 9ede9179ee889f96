/*
 * Holds the LocalPrintQunueBt print queue for the application. Constructing it creates the queue
 * with the given context and starts its thread at once, getLocalQunueBT hands out that instance,
 * and destoryJabber shuts down its print function.
 */
package com.dalradex.server;

import android.content.Context;

import com.dalradex.print.LocalPrintQunueBt;

public class MultiJabberServer extends Thread {
	/**
	 * The same port number that SocketWorker connects to.
	 */
	public static final int PORT = 7171;
	
	public static final String MSG_BROADCAST_TRYCONNECTPRINTER = "com.dalradex.broadcast.msg.tryconnectprinter";
	public static final String MSG_BROADCAST_PRINTERDISCONNECT = "com.dalradex.broadcast.msg.printerdisconnect";
	public static final String MSG_BROADCAST_PRINTERCONNECT = "com.dalradex.broadcast.msg.printerconnect";
	
	private Context applicationContext = null;
	private LocalPrintQunueBt localPrintQunueBt = null;
	private PaymentThread paymentThread = null;
	
	public MultiJabberServer(Context context) {
		applicationContext = context;
		localPrintQunueBt = new LocalPrintQunueBt(applicationContext);
		localPrintQunueBt.start();

	}
	
	public LocalPrintQunueBt getLocalQunueBT() {
		return localPrintQunueBt;
	}
	
	public void destoryJabber() {
		if(localPrintQunueBt != null)
		{
			localPrintQunueBt.destroyPrintFunction(false);
		}
	}
	
}
