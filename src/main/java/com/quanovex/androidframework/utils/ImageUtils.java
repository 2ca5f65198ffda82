/*
 * Shrinks a local image into a JPEG temp file in the app's cache directory. compressImage first
 * reads only the bounds. It then decodes at a power-of-two sample size, scales down exactly to fit
 * the limits, and steps the JPEG quality down in memory. The file is written only once, at the
 * end. The single instance keeps the application context, so holding it in a static field does not
 * keep an Activity alive.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩，在工作线程中调用
 */
public class ImageUtils {
    /**
     * This instance is created lazily and guarded by the synchronized getInstance.
     */
    private static ImageUtils instance;
    private Context context;

    private ImageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtils(context);
        }
        return instance;
    }

    /**
     * 把图片缩小到maxWidth*maxHeight以内，再降低jpeg质量直到不大于maxKB，写入临时文件
     *
     * @param path 本地图片路径
     * @return 临时文件，用完后由调用者删除；失败时返回null
     */
    public File compressImage(String path, int maxWidth, int maxHeight, int maxKB) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file that cannot be decoded leaves no positive size, so the method returns null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles while halving again would still keep either side at or above its
            // limit. For example, 4000x3000 with a 1000x1000 limit goes from 1 to 2 to 4, then
            // stops because 500 and 375 are both below 1000, so it decodes to about 1000x750.
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            // The scale is exact and never enlarges. For example, 1200x900 with an 800x800 limit
            // gives min(0.667, 0.889), which produces 800x600. Math.max(1, ...) keeps a very thin
            // image from reaching a zero dimension.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                // The original is recycled only when a scaled copy replaces it, because otherwise
                // it is still the bitmap being compressed.
                bitmap.recycle();
                bitmap = scaled;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Quality starts at 90 and drops by 10 down to 10, so there are at most nine
            // encodings. If even quality 10 exceeds maxKB, that last output is written anyway.
            while (out.size() > maxKB * 1024 && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            bitmap.recycle();
            // createTempFile gives a unique name under the cache directory, and the caller must
            // delete the file.
            File file = File.createTempFile("img", ".jpg", context.getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
