/*
 * Renders a string as a black-and-white QR code bitmap of the requested size using ZXing, and
 * returns null for empty input or when encoding fails.
 */
package com.dalradex.wxpay;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZxingUtils {

	public static Bitmap createQRImage(String url, final int width,
			final int height) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			// 生成二维码矩阵信息
			BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE, width,
					height, hints);
			// 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息

			int[] pixels = new int[width * height];

			// Each matrix cell maps to one pixel in row-major order at index y*width+x; for
			// example, x=5, y=2 at width 300 gives 605. Set cells become opaque black and the rest
			// opaque white.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// 记录黑白像素块

					if (martix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;

					} else {
						pixels[y * width + x] = 0xffffffff;

					}

				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
			return bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
