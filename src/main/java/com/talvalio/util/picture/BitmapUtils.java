/*
 * Static helpers for decoding, resizing and rotating bitmaps. decodeFileSampled reads an image
 * file at a power-of-two reduced size, while compressToSize and scaleBitmap shrink a bitmap by a
 * byte budget or to given dimensions. readExifOrientation with rotateBitmap turns a photo upright
 * from its EXIF orientation tag. The helpers share no state and may be called in any order.
 */
package com.talvalio.util.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * The file is opened twice: once for bounds only, once for pixels.
     */
    public static Bitmap decodeFileSampled(String path, int reqSize) throws IOException {
        InputStream in = new FileInputStream(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int originSize = 0;
        // Finds the smallest power-of-two divisor that brings both sides to reqSize or less.
        // Example: 4000x3000 with reqSize 1000 stops at shift 2, giving inSampleSize 4 and about
        // 1000x750.
        while ((options.outWidth >> originSize) > reqSize || (options.outHeight >> originSize) > reqSize) {
            originSize += 1;
        }

        in = new FileInputStream(path);
        options.inSampleSize = (int) Math.pow(2, originSize);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap retBmp = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return retBmp;
    }

    public static Bitmap compressToSize(Bitmap bitmap,double sizeKb){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Sizes are whole kilobytes from integer division. The pixel count should shrink by about
        // the size ratio, so each side is divided by its square root: a 400 KB JPEG with a 100 KB
        // target gives scale 4 and halves both sides. A bitmap that already fits is returned
        // unchanged.
        if (baos.toByteArray().length/1024 > sizeKb) {
            double scale = (baos.toByteArray().length/1024) / sizeKb;
            bitmap=scaleBitmap(bitmap,bitmap.getWidth()/Math.sqrt(scale),bitmap.getHeight()/Math.sqrt(scale));

        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap origin, double dstWidth, double dstHeight){
        float width = origin.getWidth();
        float height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) dstWidth / width, (float) dstHeight / height);
        // Filtering is on for smoother resampling, and the result is a new bitmap.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        return newBM;
    }

    public static int readExifOrientation(String file) {
        try {
            ExifInterface ef=new ExifInterface(file);
            // A missing tag or an unreadable file both give 1, the normal orientation.
            int orientation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION , 1);
            return orientation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static Bitmap rotateBitmap(Bitmap origin, int orientation){
        if (orientation > 1) {
            Matrix matrix = new Matrix();
            // Only the rotation values 6, 3 and 8 are handled; other values above 1 return the
            // input as is.
            if (orientation == 6) {
                matrix.setRotate(90);
            }else if (orientation == 3) {
                matrix.setRotate(180);
            }else if (orientation == 8) {
                matrix.setRotate(270);
            }else {
                return origin;
            }

            int width = origin.getWidth();
            int height = origin.getHeight();
            Bitmap newBM = null;
            try {
                newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
            }
            catch (OutOfMemoryError err) {
                matrix.postScale(1, 1);
                newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
            }
            return newBM;
        }
        return origin;
    }
}
