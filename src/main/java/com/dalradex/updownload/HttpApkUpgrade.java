/*
 * Downloads an APK over HTTP to a given path on a background thread, shows percentage progress in
 * a dialog and reports the outcome to a Handler. onPreExecute shows the dialog, and doInBackground
 * streams the body of a 200 response to filePath while publishing progress. onPostExecute
 * dismisses the dialog and sends message 107 carrying "content" (the result text, "success" when
 * complete) and "apkpath". onCancelled sends the same message with an interruption text. The URL
 * is the first argument to execute.
 */
package com.dalradex.updownload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalradex.utils.SpeedProgressDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpApkUpgrade extends AsyncTask<String, Integer, String> {

	private SpeedProgressDlg pd;
	private Handler handler;
	private Context context;
	private String filePath;
	private long totalSize;
	/**
	 * Milliseconds, 30 000; applied only as the connect timeout.
	 */
	public static final int REQUEST_TIMEOUT = 30 * 1000;// 30秒

	public HttpApkUpgrade(Context _context, Handler _handler, String _filePath) {
		this.context = _context;
		this.filePath = _filePath;
		this.handler = _handler;
	}

	@Override
	protected void onPreExecute() {

		pd = new SpeedProgressDlg(context, "正在下载安装包，请稍候...");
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

			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			// getResponseCode sends the request. Any status other than 200 only picks a message
			// string, and no file is written.
			int code2 = conn.getResponseCode();

			if (200 == code2) {

				is = conn.getInputStream();
				// getContentLength is -1 when the length is unknown; the totalSize > 0 check then
				// skips progress updates.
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
						// Float division avoids integer truncation; for example, 51200 of 102400
						// bytes gives 0.5 × 100 = 50.
						publishProgress((int) ((float) readNum / totalSize * 100.0f));
					}
				}

				is.close();
				fos.close();
				resStr = "success";
			} else if (404 == code2) {
				resStr = "访问的资源不存在?";

			} else if (408 == code2) {

				resStr = "访问网络超时?";

			} else {

				resStr = "访问服务器失败?";
			}

		} catch (Exception e) {
			e.printStackTrace();
			resStr = "下载失败:" + e.getMessage();
			// The partial file is deleted only if the output stream was opened. An exception
			// before that point leaves any existing file at filePath untouched.
			if (fos != null) {
				new File(filePath).delete();
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return resStr;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread, so the dialog can be updated here.
		pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		System.out.println("result: " + result);
		this.pd.dismiss();

		// The receiver reads the result under "content" and the target path under "apkpath" from a
		// what=107 message.
		Message message = handler.obtainMessage(107);
		Bundle bundle = new Bundle();
		bundle.putString("content", result);
		bundle.putString("apkpath", filePath);
		message.setData(bundle);
		handler.sendMessage(message);

	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		Message message = handler.obtainMessage(107);
		Bundle bundle = new Bundle();
		bundle.putString("content", "下载中断");
		bundle.putString("apkpath", filePath);
		message.setData(bundle);
		handler.sendMessage(message);

	}

}
