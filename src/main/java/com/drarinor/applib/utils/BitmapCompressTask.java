/*
 * Loads an image file from the app cache directory on a background thread, shrinks it and
 * re-encodes it as JPEG under a byte limit, then hands the bytes to a callback on the UI thread.
 * The callback supplies the file path in doInBackground and receives the result, which may be
 * null, in onPostExecute. compressBitmap works in three steps: encode the decoded bitmap at the
 * configured quality, read the size and pick a subsample factor from the width or height limit,
 * then re-encode the downsampled bitmap at falling quality until it fits maxBytes. Cancelling
 * clears running, which stops delivery.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCompressTask extends AsyncTask<Void, Void, byte[]> {
    /**
     * Written by onCancelled on the UI thread and read by doInBackground on the worker thread,
     * hence volatile.
     */
    private volatile boolean running = true;

    private CompressCallback callback;
    String label = null;
    /**
     * quality, maxWidth and maxHeight hold numeric text that is parsed with Double.parseDouble and
     * truncated to int; an empty string means quality 100 or no size limit.
     */
    private String quality = new String();// 压缩质量
    private String maxWidth = new String();// 宽最大值
    private String maxHeight = new String();// 高最大值
    private int maxBytes = 150 * 1024;
    Context context;

    public BitmapCompressTask(Context context, String quality, String maxWidth, String maxHeight, CompressCallback callback, int maxBytes) {
        this.quality = quality;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.context = context;
        this.callback = callback;
        // The 150 KB field default is always replaced by the caller's maxBytes here.
        this.maxBytes = maxBytes;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        if (running) {
            if (null == callback) {
                return null;
            }
            // getFilePath is called on the background thread, and its result is taken relative to
            // the cache directory.
            return compressFile(callback.getFilePath());
        }
        return null;
    }

    private byte[] compressFile(String filePath) {
        String filesDir = BitmapUtils2.getCacheDir() + "/";
        String pathString = new String(filesDir + filePath);
        byte[] dataSrc = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(pathString);
            // If decodeFile cannot read the file, bitmap is null and the first compress call in
            // compressBitmap throws; that method logs it and returns null, so the callback
            // receives null.
            dataSrc = compressBitmap(bitmap);
            if (null != bitmap) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSrc;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (!running) {
            return;
        }
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        // After a cancel the result is dropped and onCompressed is not called.
        if (!running) {
            return;
        }
        if (null != callback) {
            callback.onCompressed(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 计算并压缩Bitmap，返回byte[]
     */
    private byte[] compressBitmap(Bitmap bitMap) {
        ByteArrayOutputStream imageos = new ByteArrayOutputStream();
        byte[] resultBytes = null;
        Bitmap bitmap = null;
        try {
            do {
                if (!"".equals(quality)) {
                    // Text such as "80.9" gives quality 80; a value outside 0..100 skips this
                    // encode.
                    int quality = (int) Double.parseDouble(this.quality);
                    boolean isQuality = 0 <= quality && 100 >= quality;
                    if (isQuality) {
                        imageos.reset();
                        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, imageos);
                    }
                } else {
                    imageos.reset();
                    bitMap.compress(Bitmap.CompressFormat.JPEG, 100, imageos);
                }
                ByteArrayInputStream inputStream = new ByteArrayInputStream(imageos.toByteArray());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
                // pixels are allocated.
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                options.inJustDecodeBounds = false;
                int width = options.outWidth;
                int height = options.outHeight;
                if ("".equals(maxWidth)) {
                    maxWidth = "0";
                }
                if ("".equals(maxHeight)) {
                    maxHeight = "0";
                }
                int maxHeight1 = (int) Double.parseDouble(maxHeight);
                int maxWidth1 = (int) Double.parseDouble(maxWidth);
                // Landscape images use the width limit and portrait ones the height limit; a
                // square image or a zero limit keeps inSampleSize 1. E.g. 4000x3000 with maxWidth
                // "1000" gives 4000 / 1000 = 4, a 1000x750 decode.
                if (width > height && width > maxWidth1 && maxWidth1 != 0) {
                    options.inSampleSize = options.outWidth / maxWidth1;

                } else if (width < height && height > maxHeight1 && maxHeight1 != 0) {
                    options.inSampleSize = options.outHeight / maxHeight1;
                } else {
                    options.inSampleSize = 1;
                }
                // A negative limit passes the != 0 test and produces a negative factor, e.g. 4000
                // / -500 = -8; this resets it to 1.
                if (options.inSampleSize <= 0) {
                    options.inSampleSize = 1;
                }
                // A fresh stream is needed because the bounds-only decode consumed the first one.
                inputStream = new ByteArrayInputStream(imageos.toByteArray());
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                imageos.reset();
                double maxHeight2 = Double.parseDouble(maxHeight);
                // When this quality-100 encode of the scaled bitmap already fits maxBytes, it is
                // the output and the loop below never runs.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageos);
                int offset = 5;
                int qualityLevel = 100;
                // Each pass re-encodes from the scaled bitmap. The first pass repeats quality 100,
                // and each later pass is 5 lower (100, 95, 90, ...), until the output fits
                // maxBytes or quality 0 has been tried.
                while (imageos.toByteArray().length > maxBytes && qualityLevel >= 0) {
                    imageos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, qualityLevel, imageos);
                    qualityLevel -= offset;
                }
                resultBytes = imageos.toByteArray();
            } while (false);
        } catch (Exception e) {
            // Any exception, including a parse failure on the quality or size text, ends here and
            // the method returns null.
            LogUtils.logErrorThrowable("", e);
        } finally {
            // The source bitmap and the scaled copy are both recycled whether or not encoding
            // succeeded.
            if (null != bitMap && !bitMap.isRecycled()) {
                bitMap.recycle();
            }
            try {
                imageos.flush();
                imageos.close();
            } catch (IOException e) {
                LogUtils.logErrorThrowable("", e);
            }
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        return resultBytes;
    }


    public interface CompressCallback {
        void onCompressed(byte[] data);

        String getFilePath();
    }
}
