/*
 * Downloads a data file to filePath on a background thread with a progress dialog. On success, and
 * still on that thread, it runs PublicRequest.loadWorkerList, PublicRequest.loadSubjectData and
 * WrSqliteData.openSqliteData. It then dismisses the dialog and sends the Handler message 106 with
 * the result under "content". No status code is checked: getInputStream throws on an HTTP error
 * status, which lands in the catch block. Failure is reported as an empty string, and cancellation
 * as an interruption text.
 */
package com.dalradex.updownload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalradex.cnetinventory.WrSqliteData;
import com.dalradex.query.PublicRequest;
import com.dalradex.utils.SpeedProgressDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownload extends AsyncTask<String, Integer, String> {

	private SpeedProgressDlg pd;
	private Handler handler;
	private Context context;
	private String filePath;
	private long totalSize;
	
	public HttpFileDownload(Context _context,Handler _handler,String _filePath) {
		this.context = _context;
		this.filePath = _filePath;
		this.handler = _handler;
	}

	@Override
	protected void onPreExecute() {

		pd = new SpeedProgressDlg(context,"正在同步数据，请稍候...");
		pd.showProgress();

	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String resStr = "";
        HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();

			is = conn.getInputStream();
			// -1 when the length is unknown, which turns off the percentage updates below.
			totalSize = conn.getContentLength();
			fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			
			int readNum = 0;
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
				readNum += len;
				if (totalSize > 0) {
					// Example: 300 of 1200 bytes gives 0.25 × 100 = 25.
					publishProgress((int) ((float) readNum / totalSize * 100.0f));
				}
			}
		
			is.close();
			fos.close();
			resStr = "success";
			


		} catch (Exception e) {
			e.printStackTrace();
			// Any exception deletes whatever file exists at filePath, including one that was there
			// before this download.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			// An empty string marks failure: the loaders below are skipped, and the handler
			// receives "" as content.
			resStr = "";
		} finally 
        {
             try {
                 if (fos != null) fos.close();
             } catch (Exception e) {
                 e.printStackTrace();
             }
             try {
                 if (is != null) is.close();
             } catch (Exception e) {
                 e.printStackTrace();
             }
             if(conn != null)  {
                 conn.disconnect() ;
             }
		}
		
		/**
		 * 读文件产品主数据文件
		 * */
		if(resStr.compareTo("success") == 0)
		{
			// These run on the worker thread before onPostExecute, so the dialog stays visible
			// until they finish.
			PublicRequest.loadWorkerList();
		    PublicRequest.loadSubjectData();
		    WrSqliteData.openSqliteData(context);
		}
		

		return resStr;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		System.out.println("result: " + result);
		this.pd.dismiss();
		
		Message message = handler.obtainMessage(106);
		Bundle bundle = new Bundle();
		bundle.putString("content", result);
		message.setData(bundle);
		handler.sendMessage(message);

	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		Message message = handler.obtainMessage(106);
		Bundle bundle = new Bundle();
		bundle.putString("content", "下载中断");
		message.setData(bundle);
		handler.sendMessage(message);

	}

}
