/*
 * Launches image picking and cropping activities and converts images: rotation by degrees, bitmap
 * or bytes to Base64 and back, and reading a rotation from EXIF. Pick results come back to
 * onActivityResult under request code MODE_CAMERA (2) and crop results under MODE_GALLERY (1),
 * whatever the names suggest. readExifRotation yields the degree value that rotateBitmap takes.
 */
package com.talvalio.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * These are the request codes passed to startActivityForResult. Callers must compare against
     * the code each method actually passes, not against the name.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_GALLERY = 1;
    public static final int MODE_CAMERA = 2;

    /**
     * The intent comes from ImageIntents.createPickerIntent. If no activity can handle it, a long
     * toast is shown instead.
     */
    public static void openGallery(Activity activity) {
        try {
            activity.startActivityForResult(ImageIntents.createPickerIntent(), MODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLong((Context) activity, "photoPickerNotFoundText1");
        }

    }

    public static String generateImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The result has the form IMG_yyyyMMdd_HHmmss.jpg in the default time zone, so two calls
        // within the same second produce the same name.
        SimpleDateFormat dataFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dataFormat.format(date) + ".jpg";
    }



    /**
     * A null bitmap gives null. A 90 or 270 degree rotation swaps width and height in the result.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        if (bitmap == null) {
            return null;
        }
        // 获得图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 旋转图片 动作
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT inserts line
     * breaks into the output. If an exception occurs, the result is an empty string.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        } finally {
            StreamUtils.closeQuietly(bos);
        }
        return result;
    }

    /**
     * If encoding throws, the exception is logged and an empty string is returned.
     */
    public static String bytesToBase64(byte[] bitmapAsBytes) {
        String result = "";
        try {
            result = Base64.encodeToString(bitmapAsBytes, Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        } finally {
            StreamUtils.closeQuietly((Closeable) null);
        }
        return result;
    }

    /**
     * The bitmap returned is the one from the unconditional decode after the if block. A null
     * string throws at string.getBytes(), and invalid Base64 throws in decode; both are caught and
     * logged, so null is returned.
     */
    public static Bitmap base64ToBitmap(String string) {
        ByteArrayInputStream bis = null;
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(string)) {
                byte[] bitmapAsBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
                bis = new ByteArrayInputStream(bitmapAsBytes);
                bitmap = BitmapFactory.decodeStream(bis);
            }
            byte[] bitmapAsBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            bis = new ByteArrayInputStream(bitmapAsBytes);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("decodeBase64BmpString", e);
        } finally {
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception e) {
                LogUtils.logErrorThrowable("decodeBase64BmpString", e);
            }
        }
        return bitmap;
    }

    public static void pickImage(Activity activity) {
        // On API 19 and later the document picker is used; older versions send GET_CONTENT
        // restricted to openable images. Both report back under MODE_CAMERA.
        boolean useDocumentPicker = Build.VERSION.SDK_INT >= 19;

        try {
            if (useDocumentPicker) {
                openDocumentPicker(activity);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                activity.startActivityForResult(intent, MODE_CAMERA);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort((Context) activity, "photoPickerNotFoundText1");
        }
    }

    /**
     * Sends the CROP action with a 15:22 crop box and a 320x240 output size. The result arrives
     * under MODE_GALLERY. Any exception, including a missing crop activity, is only logged.
     */
    public static void cropImage(Activity activity, Uri uri) {
        try {
            final String CROP_ACTION = "com.android.camera.action.CROP";
            Intent intent = new Intent(CROP_ACTION);

            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 15); // 裁剪框的宽高比例
            intent.putExtra("aspectY", 22);
            intent.putExtra("outputX", 320); // 输出图片的宽高
            intent.putExtra("outputY", 240);
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, MODE_GALLERY);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT needs API 19; this method is reached only through the SDK check in
     * pickImage.
     */
    @TargetApi(19)
    private static void openDocumentPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, MODE_CAMERA);
    }

    /**
     * Converts the EXIF orientation to degrees; for example ORIENTATION_ROTATE_90 gives 90, which
     * can be passed to rotateBitmap. An unreadable file, a missing tag or any other orientation
     * value, including mirrored ones, gives 0.
     */
    public static int readExifRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            // On an IOException, exif stays null and the method falls through to return 0.
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            LogUtils.logDebug("cannot read exif" + e);
        }

        if (exif != null) {
            // We only recognize a subset of orientation tag values
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }

        return 0;
    }
}
