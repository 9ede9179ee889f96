/*
 * Fetches an image over HTTP off the main thread and sets it on the given ImageView when done. A
 * non-200 response, a failed decode or any exception yields null, and onPostExecute then leaves
 * the view as it was.
 */
package com.dalradex.updownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture and shows it in the view; shows nothing when the server has none.
 */
public class SyncDownloadBitmap extends AsyncTask<Void, Void, Bitmap> {

	private ImageView imageView;
	private String url;

	public SyncDownloadBitmap(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(false);
			// Checked before reading, so the body of an error response is never handed to the
			// decoder.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early return and the catch.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
