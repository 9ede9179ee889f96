/*
 * Runs forever as a background thread that retries payments queued in a local SQLite file under
 * GlobalVar.programpath. Each pass reads every row of the Payments table, posts each row's
 * paystring to the server, deletes the rows the server acknowledged, then sleeps one second. Rows
 * that are not acknowledged stay in the table and are retried on the next pass.
 */
package com.dalradex.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.db.PaymentDatabase;
import com.dalradex.structs.PaymentItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentThread extends Thread {
	private Context mainContext = null;
	public PaymentThread(Context c) {
		super();
		mainContext = c;
	}
	
	@Override
	public void run() {
		String dbNameString=GlobalVar.programpath+"/payment_db.sqlite";
		PaymentDatabase databaseMySQLite=new PaymentDatabase(mainContext, dbNameString);
		while(true)
		{
			SQLiteDatabase db = databaseMySQLite.getReadableDatabase();
			
			List<PaymentItem> payList = new ArrayList<PaymentItem>();
			String sql = "select * from Payments";
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext())
			{
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String phoneString = cursor.getString(cursor.getColumnIndex("phone"));
				String payJsonString = cursor.getString(cursor.getColumnIndex("paystring"));
				String infoJsonString = cursor.getString(cursor.getColumnIndex("info"));
				PaymentItem payItem = new PaymentItem();
				payItem.setId(id);
				payItem.setBillid(phoneString);
				payItem.setFoodlist(payJsonString);
				payItem.setInfo(infoJsonString);
				payList.add(payItem);
			}
			cursor.close();
			// The read handle is closed before any network call, so no database connection stays
			// open while a post blocks. A writable handle is opened separately for each
			// acknowledged row.
			db.close();
			if(payList.size() > 0)
			{
				for(int i = 0; i < payList.size(); i++)
				{
					PaymentItem temppay = payList.get(i);
					String urlString = "http://203.0.113.1:8050/tablet-huiyuan-page.aspx";
					String retString =  WebPostAndroidWorker.doInBackground(urlString,temppay.getFoodlist());
					
					// Only a reply starting with success removes the row; any other text leaves it
					// queued.
					if(retString.startsWith("success"))
					{
						db = databaseMySQLite.getWritableDatabase();
						int delte = db.delete("Payments", "id=?", new String[]{String.valueOf(temppay.getId())});
						if(delte > 0)
						{
							Log.d("PaymentThread","一个结账数据续传成功");
						}
						db.close();
					}
				}
			}
			// An interrupt only prints the trace, and the loop keeps going.
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
}
