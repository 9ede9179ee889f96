// Stand-in for the app's zxing helper EncodingHandler: createBarcode draws a real Code 128 barcode
// with zxing core and returns it as a black-on-white Bitmap.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public final class EncodingHandler {

    private EncodingHandler() {
    }

    /**
     * Encodes contents as Code 128, at least width x height pixels (wider if the code needs more
     * room). Throws WriterException, or IllegalArgumentException for characters Code 128 cannot
     * carry.
     */
    public static Bitmap createBarcode(String contents, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
