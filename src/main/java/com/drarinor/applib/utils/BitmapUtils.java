/*
 * Bitmap helpers for decoding, resizing, tiling, rounding corners, rotating, encoding and
 * describing images. The decode methods share a two-pass pattern: a bounds-only decode fills
 * BitmapFactory.Options with the source size, calculateInSampleSize turns that size and the
 * requested bounds into a sample factor, and a second decode applies the factor. fitToView and
 * rotateBitmap recycle their input whenever they return a new bitmap, so callers must switch to
 * the returned one. scaleBitmap and toRoundedCorners do not recycle the source. readExifRotation
 * yields an angle that rotateBitmap accepts directly, and its -1 error value is ignored there.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Draws copies of part side by side from x = 0 until srcWidth is covered, taking the height
     * from part. count is the ceiling of srcWidth / partWidth: a width of 250 with a 100-wide part
     * gives (250 + 99) / 100 = 3 copies, and the last copy is clipped to the 250-pixel canvas.
     * part must have a positive width, because that width is the divisor.
     */
    public static Bitmap tileBitmap(int srcWidth, Bitmap part) {
        int partWidth = part.getWidth();
        int count = (srcWidth + partWidth - 1) / partWidth;
        Bitmap dest = Bitmap.createBitmap(srcWidth, part.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        for (int i = 0; i < count; i++) {
            float x = part.getWidth() * i;
            canvas.drawBitmap(part, x, 0, null);
        }
        return dest;
    }

    /**
     * Null input gives null; otherwise the bitmap is compressed into memory as a JPEG at quality
     * 100 and the bytes are returned.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * 从资源路径加载图片并适当压缩尺寸
     *
     * @param context
     * @param resourceId
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeResource(Context context,
                                        int resourceId, int reqWidth, int reqHeight) {
        // Delegates to the two-pass sampled decode with safeMode false, so the smaller of the
        // width and height ratios is used.
        return decodeResourceSampled(context.getResources(), resourceId, reqWidth, reqHeight);
    }

    /**
     * 从资源路径加载图片并适当压缩尺寸
     *
     * @param res
     * @param resId
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static Bitmap decodeResourceSampled(Resources res, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels; inSampleSize must
        // be computed from these values before the real decode runs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, false);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be reset before this call, or this decode would again return no
        // bitmap.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 计算压缩比例（举例：压缩后目标是1024x600，图片是2048x1200的则压缩比例为2，即压缩后图片是1024x600）
     *
     * @param options   结构内部得包含图片的宽高
     * @param minWith   当小于1时忽略此参数
     * @param minHeight 当小于1时忽略此参数
     * @param safeMode  为true时取较大的比例，否则取较小的比例
     * @return 可能得到小于1的缩放比例（即可能放大）
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minWith, int minHeight, boolean safeMode) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The factor stays 1 when no positive bound is exceeded, so small images decode at full
        // size.
        int inSampleSize = 1;

        // Sampling starts only when a dimension exceeds a positive bound. A bound below 1 takes no
        // part in this test, and its ratio stays 0.
        if ((minHeight > 0 && height > minHeight) || (minWith > 0 && width > minWith)) {

            // Calculate ratios of height and width to requested height and width
            int heightRatio = 0;
            if (minHeight > 0) {
                // Ratios are rounded rather than floored: 2048 / 1024 gives 2, while 1500 / 1024 =
                // 1.46 gives 1.
                heightRatio = Math.round((float) height / (float) minHeight);
            }
            int widthRatio = 0;
            if (minWith > 0) {
                widthRatio = Math.round((float) width / (float) minWith);
            }

            // In safe mode the larger ratio is used, otherwise the smaller one
            if (safeMode) {
                // Safe mode takes the larger ratio and so shrinks more. A 2048x1200 source with
                // bounds 1024x300 gives widthRatio 2 and heightRatio 4, so this branch picks 4 and
                // the other branch picks 2.
                inSampleSize = Math.max(heightRatio, widthRatio);
            } else {
                // When only one bound is positive, the other ratio is 0 and min returns 0;
                // BitmapFactory treats any value below 1 as 1.
                inSampleSize = Math.min(heightRatio, widthRatio);
            }
        }
        LogUtils.logDebugTagged("--->", "calculateInSampleSize: reqWidth=" + minWith + ", srcHeight=" + height +
                ", reqHeight=" + minHeight + ", srcWidth=" + width + ", SampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * 从字节数组加载图片并适当压缩尺寸
     *
     * @param bytes
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeByteArray(byte[] bytes, int reqWidth, int reqHeight) {
        return decodeByteArraySampled(bytes, reqWidth, reqHeight);
    }

    /**
     * Same two-pass decode as for resources, reading from bytes with safeMode false; bytes must be
     * non-null, because its length is read before the first decode.
     */
    private static Bitmap decodeByteArraySampled(byte[] bytes, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, false);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }


    /**
     * 从文件加载图片并适当压缩尺寸
     *
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeFile(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass pattern, but file decoding passes safeMode true, so the larger ratio wins
        // and the decoded image is shrunk more than through the resource or byte-array paths.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, true);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * Scales to exactly newWidth x newHeight with independent x and y factors, so the aspect ratio
     * is not kept: 200x100 to 100x100 uses factors 0.5 and 1.0. Filtering is on.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int newWidth,
                                     int newHeight) {
        // 获得图片的宽，高
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
                matrix, true);
        return newBitmap;
    }


    /**
     * 等比例缩小为图片的长和宽至少一个适应view(长宽都不超过尺寸)
     *
     * @param iv
     * @param bitmap
     * @return 缩放后的位图
     */
    public static Bitmap fitToView(ImageView iv, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        //目标尺寸，未测量时取原图尺寸
        int target_w = iv.getMeasuredWidth();
        int target_h =  iv.getMeasuredHeight();
        if(target_w <=0){
            target_w = bitmap.getWidth();
        }
        if(target_h <=0){
            target_h = bitmap.getHeight();
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //缩放后的尺寸
        int fit_w = target_w;
        int fit_h = target_h;
        int scaled_h;
        // The first step fits the width, keeping the aspect ratio with integer math, and Math.max
        // keeps the height at least 1. This step only shrinks: a narrower image keeps its own
        // width and height.
        if (width > target_w) {//原图宽大于目标宽：按目标宽等比例缩放
            scaled_h = Math.max(1, height * target_w / width);
        } else {
            fit_w = width;
            scaled_h = height;
        }
        // If the image is still too tall, the width is scaled by target_h / scaled_h and fit_h
        // keeps target_h. For 1000x800 into a 500x300 view, scaled_h = 800 * 500 / 1000 = 400 >
        // 300, so fit_w = 500 * 300 / 400 = 375 and the result is 375x300.
        if (scaled_h > target_h) {//上述缩小完成后图的高仍然大于目标高，继续缩小
            fit_w = fit_w * target_h / scaled_h;
        } else {
            // Otherwise the height from the width step is kept: 1000x400 into 500x300 gives
            // 500x200.
            fit_h = scaled_h;
        }

        Bitmap newImg;
        // The input is recycled once a scaled copy exists, so only the returned bitmap may be used
        // afterwards; at the same size the input itself is returned.
        if (fit_w != width || fit_h != height) {//如果即为原始尺寸则不缩放
            newImg = Bitmap.createScaledBitmap(bitmap, fit_w, fit_h, false);
            bitmap.recycle();
        } else {
            newImg = bitmap;
        }

        return newImg;

    }

    /**
     * 将位图等比裁切成圆角图片
     *
     * @param bitmap       位图
     * @param pixelsRadius 圆角像素
     * @return 圆角位图
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixelsRadius) {
        // Draws an opaque rounded rectangle as a mask on a transparent ARGB_8888 canvas, then
        // draws the bitmap with SRC_IN, so only pixels inside the mask keep the source and the
        // corners become transparent. The mask's grey never shows, because SRC_IN keeps the source
        // color and uses only the destination's alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixelsRadius;

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * bitmap转base64字符串
     *
     * @param bitmap
     * @return
     */

    public static String bitmapToBase64(Bitmap bitmap) {

        // Encodes as PNG, where the quality argument has no effect, then as Base64 with no line
        // breaks. An IOException leaves the buffer empty, so an empty string is returned, and the
        // length is printed to standard output.
        StringBuffer stringBuffer = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            baos.flush();
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            String result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            stringBuffer.append(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + stringBuffer.length()); // 打印Base64字符串的长度
        return stringBuffer.toString();
    }

    /**
     * Null gives an empty string, not null.
     */
    public static String bytesToBase64(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Null counts as 0 bytes. From API 19 the allocation size is returned, which can exceed the
     * pixel size of a reused bitmap; API 12 to 18 use getByteCount, and earlier levels multiply
     * row bytes by height.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    //API 19
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {//API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Prints the dimensions and memory size with two decimals in the default locale, using B below
     * 1024, KB below 1024 * 1024 and MB otherwise. 4000 bytes print as 3.91 KB, and 1048576 bytes
     * fail the KB test and print as 1.00 MB. For null, both dimensions and the size print as 0.
     */
    public static String describeBitmap(Bitmap bitmap) {
        int w_h = 0;
        float size = 0;
        String unit = "B";
        if (bitmap != null) {
            w_h = bitmap.getWidth();
            int h = bitmap.getHeight();
            size = getBitmapSize(bitmap);

            boolean unitFound = false;
            if (size < 1024) {
                unit = "B";
                unitFound = true;
            }
            if (!unitFound && size < 1024 * 1024) {
                size = size / 1024;
                unit = "KB";
                unitFound = true;
            }
            if (!unitFound) {
                size = size / 1024 / 1024;
                unit = "MB";
            }
            return String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", w_h, h, size, unit);

        } else {
            return String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", w_h, w_h, size, unit);
        }
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Any other value, including mirrored
     * orientations and a missing tag (read as ORIENTATION_NORMAL), yields 0, and a file that
     * cannot be read yields -1 after being logged.
     */
    public static int readExifRotation(String imagePath) {
        ExifInterface exif = null;
        int rotate = 0;
        try {
            exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            return rotate;
        } catch (IOException e1) {
            LogUtils.logErrorThrowable(TAG, e1);
            rotate = -1;
            return rotate;
        }

    }

    /**
     * Returns the input unchanged for angle 0, a negative angle, null or a recycled bitmap, which
     * covers the -1 from readExifRotation.
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, int rotateAngle) {
        if (rotateAngle == 0 || srcBitmap == null || srcBitmap.isRecycled() || rotateAngle < 0)
            return srcBitmap;

        int cx = srcBitmap.getWidth() / 2;
        int cy = srcBitmap.getHeight() / 2;
        Matrix matrix = new Matrix();
        // Rotates about the center; createBitmap then sizes the output to the rotated bounds, so
        // 90 degrees turns 400x300 into 300x400.
        matrix.setRotate(rotateAngle, cx, cy);
        Bitmap newImg = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        // The source is recycled after the copy, so callers must use only the returned bitmap.
        srcBitmap.recycle();

        srcBitmap = newImg;

        return srcBitmap;
    }


}
