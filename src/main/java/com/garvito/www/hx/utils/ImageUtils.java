/*
 * Turns image files into JPEG byte arrays: one method shrinks and recompresses toward a size
 * limit, the other turns the picture upright from its EXIF orientation. Both decode the file,
 * encode through toJpeg and recycle the bitmaps they decode.
 */
package com.garvito.www.hx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.cylelio.utils.CurstomUtils;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;
    /** 压缩后图片的目标大小 */
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * 缩小图片并压缩成不超过 300KB 左右的 JPEG
     */
    public static byte[] compressBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longest side fits 1280: a 4000x3000 photo gives 4000 /
        // 2 = 2000, then 4000 / 4 = 1000, so it decodes at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int quality = 90;
        byte[] bytes = toJpeg(bitmap, quality);
        // Lowers quality by 10 while the JPEG is over 300 KB and stops at 30, so the result can
        // still be over the limit.
        while (bytes.length > MAX_BYTES && quality > 30) {
            quality -= 10;
            bytes = toJpeg(bitmap, quality);
        }
        bitmap.recycle();
        return bytes;
    }

    /**
     * 按 EXIF 的旋转角度把图片转正，返回 JPEG
     */
    public static byte[] degreeBitmapDec(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degree = CurstomUtils.getInstance().getExifOrientation(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Filtering smooths the rotated pixels; the source is recycled once the rotated copy
            // exists.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        byte[] bytes = toJpeg(bitmap, 90);
        bitmap.recycle();
        return bytes;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
