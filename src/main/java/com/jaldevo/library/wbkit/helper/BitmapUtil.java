/*
 * Compresses an image for upload in stages. A bounds-only decode picks a power-of-two sample size,
 * the sampled bitmap is turned to match its EXIF orientation, and JPEG quality is stepped down
 * until the bytes fit a target size. The result is written to the cache directory, and the
 * original path is returned whenever reading or writing fails.
 */
package com.jaldevo.library.wbkit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传前压缩图片
 */
public class BitmapUtil {

    /**
     * 长边不超过此像素
     */
    private static final int MAX_SIDE = 1280;
    /**
     * 目标大小（字节），超过时逐步降低质量
     */
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * 把图片缩小、按拍摄方向摆正后存为 JPEG（应用缓存目录 compress/ 下，文件名同原图），返回新文件路径；
     * 读不出图片或写入失败时返回原路径
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills in the dimensions on options and allocates no pixels.
        decode(path, options);
        // A size of zero or less means the file could not be read or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sampleSize = 1;
        // Doubles the sample size until the long side fits. For a 4000x3000 photo, 4000/2 = 2000
        // is still too large, but 4000/4 = 1000 is at most 1280, so sampleSize is 4 and the decode
        // is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return path;
        }
        // Rotating after sampling means the matrix works on the smaller bitmap.
        bitmap = rotate(bitmap, readDegree(path));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encoding starts at quality 90 and drops by 10 while the output exceeds 300 KB. It stops
        // at 30 even if the result is still larger, so there are at most seven encodings (90 down
        // to 30).
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > MAX_BYTES && quality > 30) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The bytes are already in memory at this point, so the bitmap is recycled and must not be
        // used afterwards.
        bitmap.recycle();

        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The base name is kept and .jpg is forced, so "IMG_1.png" becomes compress/IMG_1.jpg. A
        // name like ".hidden" keeps its whole name because dot > 0 fails. Sources with the same
        // base name write to the same output file.
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bos.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return out.getAbsolutePath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        // The stream is closed by try-with-resources, and a path that cannot be opened gives null,
        // which the caller handles like an undecodable image.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations are mapped. Mirrored orientations, a missing tag or an
            // unreadable file give 0, and such images are left unturned.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filter true the matrix is applied with smoothing, and for 90 or 270 degrees the
        // width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the same instance, and in that case it must not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
