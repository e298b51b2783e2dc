/*
 * Decodes an image file on a background thread and re-encodes it as JPEG. It downsamples the image
 * to fit optional width and height limits, then lowers JPEG quality until the bytes fit maxSize,
 * and hands the bytes to a ResultCallback on the UI thread. doInBackground runs prepareImage,
 * which picks the file from the callback, and onPostExecute passes the result to deliverResult.
 * The volatile running flag, cleared by onCancelled, is the state shared between the worker and UI
 * sides; it is checked before the work starts and before the callback runs.
 */
package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.BitmapCache2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCompressTask extends AsyncTask<Void, Void, byte[]> {
    private volatile boolean running = true;
    private ResultCallback callback;

    String path = null;
    /**
     * Quality, width and height arrive as numeric strings, parsed with Double.parseDouble and
     * truncated, so "85.7" gives 85; an empty width or height means no limit.
     */
    private String quality = new String();
    private String maxWidth = new String();
    private String maxHeight = new String();
    /**
     * Upper bound in bytes for the final JPEG; the constructor always replaces this default.
     */
    private int maxSize = 153600;
    Context context;


    public BitmapCompressTask(Context context, String quality, String maxWidth, String maxHeight,
                              ResultCallback callback, int maxSize) {
        this.quality = quality;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.context = context;
        this.callback = callback;
        this.maxSize = maxSize;
    }

    /**
     * Runs on the worker thread. A non-empty fallback path is decoded as given; otherwise the
     * source path is treated as relative to the BitmapCache2 cache directory. With no callback, or
     * after cancellation, the result is null.
     */
    protected byte[] prepareImage(Void... params) {
        if (!running) {
            return null;
        }
        byte[] compressedData = null;
        if (callback != null) {
            String fallback = callback.getFallbackPath();
            if (TextUtils.isEmpty(fallback)) {
                compressedData = compressFromFile(callback.getSourcePath());
            } else {
                compressedData = decodeAndCompress(fallback);
            }
        }
        return compressedData;
    }

    private byte[] compressFromFile(String path) {
        // Example: source "a.jpg" becomes the cache directory followed by "/a.jpg".
        path = new String(BitmapCache2.getCacheDir() + "/" + path);
        return decodeAndCompress(path);
    }

    /**
     * Any exception, including the one from a null bitmap when the file can't be decoded, is
     * printed and yields null.
     */
    private byte[] decodeAndCompress(String path) {
        try {
            Bitmap currentBitmap = BitmapFactory.decodeFile(path);
            byte[] result = compressBitmap(currentBitmap);
            if (currentBitmap != null) {
                currentBitmap.recycle();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cleared here so that deliverResult and handleProgress return early once the task is
        // cancelled, and the callback is not reached.
        running = false;
    }

    protected void deliverResult(byte[] result) {
        super.onPostExecute(result);
        if (!running) {
            return;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    protected void handleProgress(Void... values) {
        super.onProgressUpdate(values);
        if (!running) {
            return;
        }

    }

    /**
     * Supplies the paths to read and receives the bytes; onResult gets null when decoding or
     * compression fails.
     */
    public abstract static class ResultCallback {
        public abstract void onResult(byte[] data);

        public abstract String getSourcePath();

        /**
         * The default null selects the cache-relative source path.
         */
        public String getFallbackPath() {
            return null;
        }
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return prepareImage(params);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        deliverResult(bytes);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

    /**
     * Encodes the bitmap once at the requested quality, reads that JPEG back at a reduced sample
     * size, then re-encodes until it fits maxSize. The passed bitmap and the intermediate one are
     * recycled in finally, so callers must not use the input afterwards; any failure is logged and
     * returns null.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais;
        byte[] returnData = null;
        Bitmap fixedImage = null;
        try {
            try {
                int quality = 100;
                if (!"".equals(this.quality)) {
                    int requestedQuality = (int) Double.parseDouble(this.quality);
                    // 质量压缩[0-100], 100为最大质量
                    if (requestedQuality >= 0 && 100 >= requestedQuality) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, requestedQuality, baos);
                    }
                } else {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                bais = new ByteArrayInputStream(baos.toByteArray());
                // 对压缩后的图像进行比例压缩
                BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
                // The first decode reads only the dimensions of the re-encoded JPEG, without
                // allocating pixels.
                bmFactoryOptions.inJustDecodeBounds = true;
                fixedImage = BitmapFactory.decodeStream(bais, null, bmFactoryOptions);
                bmFactoryOptions.inJustDecodeBounds = false;
                int imgWidth = bmFactoryOptions.outWidth;
                int imgHeight = bmFactoryOptions.outHeight;
                if ("".equals(maxWidth)) {
                    maxWidth = "0";
                }
                if ("".equals(maxHeight)) {
                    maxHeight = "0";
                }
                int maxHeight = (int) Double.parseDouble(this.maxHeight);
                int maxWidth = (int) Double.parseDouble(this.maxWidth);
                // Example: a 1000x800 image with maxWidth 300 and maxHeight 0 gives scale 1000/300
                // = 3. A zero limit is skipped, and the larger ratio of the two sides wins.
                int scale = 1;
                //比宽
                if (imgWidth > maxWidth && maxWidth != 0) {
                    //按比例
                    scale = bmFactoryOptions.outWidth / maxWidth;
                }
                if (imgHeight > maxHeight && maxHeight != 0) {
                    scale = Math.max(scale, bmFactoryOptions.outHeight / maxHeight);
                }
                // A negative limit gives a zero or negative ratio; this resets it to 1, meaning no
                // downsampling.
                if (scale <= 0) {
                    scale = 1;
                }
                bmFactoryOptions.inSampleSize = scale;
                // The second decode of the same JPEG bytes produces pixels at 1/scale per side.
                fixedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bmFactoryOptions);
                baos.reset();
                Double.parseDouble(this.maxHeight);
                // 质量压缩[0-100], 100为最大质量
                fixedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Steps quality 100, 95, 90 and so on, until the output fits maxSize or quality 0
                // has been tried.
                while (baos.toByteArray().length > maxSize && quality >= 0) {
                    baos.reset();
                    fixedImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 5;
                }
                returnData = baos.toByteArray();
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        } finally {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                LogUtils.e("", e);
            }
            if (fixedImage != null) {
                fixedImage.recycle();
            }
        }
        return returnData;
    }
}
