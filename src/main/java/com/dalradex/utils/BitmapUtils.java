/*
 * Image file helpers: file size, draining a stream into bytes, resolving a gallery pick to a file
 * path, and Luban compression into a fixed file under GlobalVar.getExternalStorageUri().
 * compressLuban compresses a single path, copies the first result to that fixed name with
 * readStream, and returns the new path or null.
 */
package com.dalradex.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalradex.cnetinventory.GlobalVar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 *
 * 图片处理
 * 
 */

public class BitmapUtils {

	/**
	 * Returns 0 for a missing file or any exception.
	 */
	public static long getFileSize(String filePath) {
		long size = 0;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				size = file.length();
			}
		} catch (Exception e) {

		}

		return size;
	}

	/**
	 * Factor is the integer part of the larger side divided by 1024, plus 1. For example,
	 * 3000×2000 gives 2.93, then 2 + 1 = 3, and 800×600 gives 1.
	 */
	private static int getSimpleSizeForCompress(Bitmap bm) {
		int bmpWidth = bm.getWidth();
		int bmpHeight = bm.getHeight();
		int size = 1;
		int maxEdge = 1024;
		float wRatio = (float) bmpWidth / (float) maxEdge;
		float hRatio = (float) bmpHeight / (float) maxEdge;
		if (wRatio > hRatio) {
			size = (int) wRatio;
		} else {
			size = (int) hRatio;
		}
		size++;
		return size;
	}

	/**
	 * Reads until -1 and also closes the caller's stream; closing it again in a try-with-resources
	 * is harmless.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}


	/**
	 *Luban算法 图片压缩
	 */
	/** The file of an image picked from the gallery, or null when the provider gives no cursor or no row. */
	public static String pickedImagePath(Context context, Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		try {
			// Reads the MediaStore DATA column of the first row, and the cursor is closed on every
			// path.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : null;
		} finally {
			cursor.close();
		}
	}

	public static String compressLuban(Context context, String filePath) {
		String  storePath = null;
		try {
			List<String> photoList = new ArrayList<>();
			photoList.add(filePath);
			// get() compresses synchronously and returns the output files; only the first is used,
			// since one path was given.
			List<File> compressFileList = Luban.with(context).load(photoList).get();
			if(compressFileList != null && compressFileList.size() > 0) {
				byte[] data;
				try (InputStream inStream = new FileInputStream(compressFileList.get(0))) {
					data = readStream(inStream);
				}
				// A fixed file name means each call overwrites the previous output.
				storePath = GlobalVar.getExternalStorageUri() + "/" + "swy_compress_imag.jpg";
				try (FileOutputStream fos = new FileOutputStream(new File(storePath))) {
					fos.write(data);
					fos.flush();
					fos.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Null on any exception; also null when Luban returns no files.
			storePath = null;
		}
		return storePath;
	}

}
