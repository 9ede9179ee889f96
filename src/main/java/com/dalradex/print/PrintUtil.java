/*
 * Sends ESC/POS commands to a printer over one output stream. Text and line feeds go through a
 * character-encoding writer, while images are scaled, turned into 24-dot bit-image bands and
 * written as raw bytes. The writer is flushed after each write, so its buffered text reaches the
 * stream before any raw bytes that follow. The constructor resets the printer, so each new
 * instance starts from default settings.
 */
package com.dalradex.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class PrintUtil {

	public final static int IMAGE_SIZE_W = 320;

	private OutputStream mOutputStream = null;
	private OutputStreamWriter mWriter = null;

	public PrintUtil(OutputStream outputstream, String charsetname) throws IOException {
		mWriter = new OutputStreamWriter(outputstream, charsetname);
		mOutputStream = outputstream;
		
		initPrinter();
	}

	/**
	 * Writes without flushing, unlike printRawBytes.
	 */
	public void print(byte[] data) throws IOException {
		mOutputStream.write(data);
	}

	public void printRawBytes(byte[] data) throws IOException {
		mOutputStream.write(data);
		mOutputStream.flush();
	}
	
	// ESC @ 初始化打印机
	public void initPrinter() throws IOException {
		mWriter.write(0x1B);
		mWriter.write(0x40);
		mWriter.flush();
	}
	
	public void printLine(int count)throws IOException {
		for (int i = 0; i < count; i++) {
			mWriter.write("\n");
		}
		mWriter.flush();
	}

	public void printLine() throws IOException {
		printLine(1);
	}

	// 打印图片
	public void printBitmap(Bitmap bitmap) throws IOException {
		Bitmap mbitmap = compressPic(bitmap);
		byte[] imageByte = draw2PxPoint(mbitmap);
		printRawBytes(imageByte);
	}

	// 将图片转换成打印指令
	private byte[] draw2PxPoint(Bitmap bitmap) {
		// Each 24-row band takes 5 header bytes, 3 bytes per column and one line feed, and the
		// fixed prefix and suffix add 8 more. A 320x50 image needs 3 bands: 3*(960+6)+8 = 2906
		// bytes.
		int len = ((bitmap.getHeight() + 23) / 24) * (bitmap.getWidth() * 3 + 6) + 8;
		byte[] bitdata = new byte[len];
		int p = 0;
		bitdata[p++] = 0x1B;
		bitdata[p++] = 0x33;
		bitdata[p++] = 0x00;
		bitdata[p++] = 0x1B;
		bitdata[p++] = 0x61;
		bitdata[p++] = 0x01;// 居中
		// Comparing against height/24f rounds the band count up, so a 50-row image gives bands 0,
		// 1 and 2. Rows past the bottom come back as 0 from px2Byte and print white.
		for (int index = 0; index < bitmap.getHeight() / 24f; index++) {
			bitdata[p++] = 0x1B;
			bitdata[p++] = 0x2A;
			bitdata[p++] = 33;
			bitdata[p++] = (byte) (bitmap.getWidth() % 256);
			bitdata[p++] = (byte) (bitmap.getWidth() / 256);

			for (int i = 0; i < bitmap.getWidth(); i++) {
				for (int m = 0; m < 3; m++) {
					for (int n = 0; n < 8; n++) {
						byte b = px2Byte(i, index * 24 + m * 8 + n, bitmap);
						// This doubles the byte and adds the new bit, packing 8 pixels top-first
						// into one byte. Bits 1, 0, 1 give 1, then 2, then 5.
						bitdata[p] += bitdata[p] + b;
					}
					p++;
				}
			}
			bitdata[p++] = 10;// 换行
		}
		bitdata[p++] = 0x1B;
		bitdata[p++] = 0x32;
		byte[] retdata = new byte[p];
		System.arraycopy(bitdata, 0, retdata, 0, p);
		return retdata;
	}

	// 像素转换成位，深色为1

	private byte px2Byte(int x, int y, Bitmap bit) {
		byte b = 0;
		if (x < bit.getWidth() && y < bit.getHeight()) {
			int pixel = bit.getPixel(x, y);
			int red = (pixel & 0x00ff0000) >> 16; // 取高两位
			int green = (pixel & 0x0000ff00) >> 8; // 取中两位
			int blue = pixel & 0x000000ff; // 取低两位
			int gray = RGB2Gray(red, green, blue);
			if (gray < 128) {
				b = 1;
			}
		}
		return b;
	}

	private int RGB2Gray(int r, int g, int b) {
		int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
		// 灰度转化公式
		return gray;
	}

	// 按比例缩放到固定宽度，白色背景
	private Bitmap compressPic(Bitmap mbmp) {
		int width = mbmp.getWidth();
		int height = mbmp.getHeight();
		int nh = height * IMAGE_SIZE_W / width;
		Bitmap output = Bitmap.createBitmap(IMAGE_SIZE_W, nh,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		final Rect src = new Rect(0, 0, width, height);
		final Rect dst = new Rect(0, 0, IMAGE_SIZE_W, nh);
		canvas.drawBitmap(mbmp, src, dst, null);

		return output;
	}

}
