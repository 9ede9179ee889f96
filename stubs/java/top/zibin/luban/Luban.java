// Stand-in for the Luban image-compression library: Luban.with(context).load(paths).get() really
// compresses each image (downsampled with BitmapFactory, re-encoded as JPEG) into the context's
// cache dir and returns the new files in the same order.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    /** Longest side, in pixels, an image is reduced to (by power-of-two sampling). */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private final Context context;
    private final List<String> paths = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /** Adds image file paths to compress. */
    public Luban load(List<String> imagePaths) {
        paths.addAll(imagePaths);
        return this;
    }

    /** Compresses every loaded image; fails on the first one that cannot be read or written. */
    public List<File> get() throws IOException {
        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<File> results = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            compress(paths.get(i), out);
            results.add(out);
        }
        return results;
    }

    private static void compress(String path, File out) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a readable image: " + path);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + path);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                throw new IOException("cannot encode image: " + path);
            }
        } finally {
            bitmap.recycle();
        }
    }
}
