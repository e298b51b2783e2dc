/*
 * Loads bitmaps from files in the cache directory, raw and drawable resources, or HTTP URLs, and
 * keeps them in the shared LRU cache returned by getLruCache2. Each lookup first checks that
 * cache: a hit that has been recycled is removed and the bitmap is decoded again, and any other
 * hit is returned. After a decode the bitmap is put back in the cache. File paths are
 * getCacheDir() plus "/" plus a name, and URL-based methods use only the text after the last slash
 * (getFileName2), so isBitmapSaved, getBitmapByUrl2 and deleteBitmapByUrl all reach the same file
 * for one URL. Cache keys depend on the source: full paths for files, the decimal resource id for
 * resources, and the raw URL for downloads.
 */
package com.talvalio.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存
 */

public class BitmapCache2 extends BitmapUtils2
{

    /**
     * 保存bitmap
     *
     * @return 是否保存成功
     */
    public static boolean isBitmapSaved(Bitmap bitmap, String url)
    {
        // saveBitmap comes from BitmapUtils2; success means it returned a file and that file now
        // exists on disk.
        File file = saveBitmap(bitmap, getFileName2(url));
        return file != null && file.exists();
    }

    /**
     * 根据Url获取bitmap
     */
    public static Bitmap getBitmapByUrl2(String url)
    {
        Bitmap bitmap;
        // Only the last path segment of the URL names the file, so a URL ending in "img/c.png"
        // maps to getCacheDir() + "/c.png".
        String fullPath = getCacheDir() + "/" + getFileName2(url);

        bitmap = getLruCache2().<String, Bitmap>get(fullPath);
        if (bitmap != null)
        {
            // A recycled bitmap can no longer be drawn, so its entry is dropped and the method
            // falls through to decode the file again.
            if (bitmap.isRecycled())
            {
                getLruCache2().remove(fullPath);
            }
            else
            {
                return bitmap;
            }
        }

        LogUtils.logDebugTagged(TAG, "getBitmapByUrl():" + fullPath);
        File file = new File(fullPath);
        // The decodeFile result is cached and returned without a null check, unlike
        // getResourceBitmap.
        if (file.exists())
        {
            bitmap = BitmapFactory.decodeFile(fullPath);
            getLruCache2().put(fullPath, bitmap);
            return bitmap;
        }
        // Reached only when there is no usable cache hit and no file on disk.
        return null;
    }

    /**
     * raw下的Bitmap
     *
     * @return 返回raw资源中的bitmap
     */
    public static Bitmap getRawBitmap(int rawResId)
    {

        // The key is the id as a decimal string, the same key getResourceBitmap and
        // getSampledBitmap use, so all three share one entry for a given id.
        Bitmap bitmap = getLruCache2().get("" + rawResId);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove("" + rawResId);
            }
            else
            {
                return bitmap;
            }
        }
        // An id of zero or less is never decoded and gives null.
        if (rawResId > 0)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel and drops alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream rawStream = MainApplication.getInstance().getResources()
                    .openRawResource(rawResId);
            try
            {
                bitmap = BitmapFactory.decodeStream(rawStream, null, options);
            }
            finally
            {
                // The stream is closed even when decoding throws; a failure while closing is only
                // printed.
                try
                {
                    rawStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            getLruCache2().put("" + rawResId, bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * 获取bitmap
     *
     * @return 资源中的bitmap
     */
    public static Bitmap getResourceBitmap(int drawableId)
    {
        Bitmap bitmap = getLruCache2().get("" + drawableId);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove("" + drawableId);
            }
            else
            {
                return bitmap;
            }
        }
        // decodeResource returns null for an id it cannot decode; only a non-null bitmap is
        // cached, and null is passed back to the caller.
        bitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), drawableId);
        if (bitmap != null)
        {
            getLruCache2().put("" + drawableId, bitmap);
        }
        return bitmap;
    }

    /**
     * 计算SamleSize
     *
     * @param options   用于计算option的BitmapFactory.Options
     * @param reqWidth  指定的图片宽度
     * @param reqHeight 指定的图片高度
     * @return 图片压缩因子
     */
    public static int calculateInSampleSize2(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean hoston)
    {
        // Missing options or a non-positive target size means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0 || options == null)
        {
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // With hoston the larger ratio is taken, so the result roughly fits inside the target box.
        // For a 2000x1000 image and a 500x500 target, heightRatio = 2 and widthRatio = 4, so
        // hoston gives 4 (about 500x250). Otherwise the result is 2 (about 1000x500), which covers
        // the target in at least one dimension.
        if (hoston)
        {
            if (height > reqHeight || width > reqWidth)
            {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = Math.max(heightRatio, widthRatio);
            }
        }
        else
        {
            // When neither dimension exceeds the target, inSampleSize stays 1. Because of
            // rounding, a ratio below 1.5 also gives 1.
            if (height > reqHeight || width > reqWidth)
            {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = Math.min(heightRatio, widthRatio);
            }
        }

        return inSampleSize;
    }

    /**
     * 获取缩放后的bitmap
     *
     * @param rawResId  指定的资源ID
     * @param reqWidth  指定的图片宽度
     * @param reqHeight 指定的图片高度
     * @return 缩放后的Bitmap
     */
    public static Bitmap getSampledBitmap(int rawResId, int reqWidth, int reqHeight, boolean hoston)
    {
        // The requested size is not part of the key, so after the first decode, later calls with
        // the same id get that same bitmap whatever size they ask for.
        Bitmap bitmap = getLruCache2().get("" + rawResId);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove("" + rawResId);
            }
            else
            {
                return bitmap;
            }
        }
        // 首先解码图像边框
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize2 needs those values.
        options.inJustDecodeBounds = true;
        MainApplication mainApplication = MainApplication.getInstance();
        Resources res = mainApplication.getResources();
        BitmapFactory.decodeResource(res, rawResId, options);
        // 计算SampleSize
        options.inSampleSize = calculateInSampleSize2(options, reqWidth, reqHeight, hoston);
        // 根据计算出来的SampleSize来解码图像
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels using the computed sample size.
        bitmap = BitmapFactory.decodeResource(res, rawResId, options);
        getLruCache2().put("" + rawResId, bitmap);
        return bitmap;
    }

    /**
     * Defaults to hoston = false, which uses the smaller ratio.
     */
    public static Bitmap getSampledBitmap(int rawResId, int reqWidth, int reqHeight)
    {
        return getSampledBitmap(rawResId, reqWidth, reqHeight, false);
    }

    /**
     * 删除指定URL的Bitmap
     *
     * @param url 需要删除Bitmap的URL
     * @return 删除是否成功
     */
    public static boolean deleteBitmapByUrl(String url)
    {

        // Builds the same path as getBitmapByUrl2, so it removes the file that method reads.
        String bmPath = getCacheDir() + "/" + getFileName2(url);
        LogUtils.logDebugTagged(TAG, "deleteBitmapBuUrl():" + bmPath);
        File file = new File(bmPath);
        if (file.exists())
        {
            // Returns true whenever the file existed, even if delete() fails.
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * 获取缓存的Bitmap
     *
     * @param fileName 待读取的资源
     * @return 缓存的bitmap
     */
    public static Bitmap getLocalBitmap(String fileName)
    {
        Bitmap bitmap;
        // fileName is taken relative to the cache directory as given; unlike getBitmapByUrl2,
        // nothing is trimmed from it.
        String fullPath = getCacheDir() + "/" + fileName;

        bitmap = getLruCache2().<String, Bitmap>get(fullPath);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove(fullPath);
            }
            else
            {
                return bitmap;
            }
        }
        File file = new File(fullPath);
        // Exceptions while decoding are logged, and the method then returns null.
        try
        {
            if (file.exists())
            {
                bitmap = BitmapFactory.decodeFile(getCacheDir() + "/" + fileName);
                getLruCache2().put(fullPath, bitmap);
                return bitmap;
            }
        }
        catch (Exception e)
        {
            LogUtils.logErrorTagged(TAG, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    /**
     * 获取本地路径的bitmap
     */
    public static Bitmap getBitmapFromPath(String fullPath)
    {
        Bitmap bitmap;
        // The path itself is the cache key, so a file reached through getBitmapByUrl2 or
        // getLocalBitmap shares this entry.
        bitmap = getLruCache2().<String, Bitmap>get(fullPath);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove(fullPath);
            }
            else
            {
                return bitmap;
            }
        }
        File file = new File(fullPath);
        try
        {
            if (file.exists())
            {
                bitmap = BitmapFactory.decodeFile(fullPath);
                getLruCache2().put(fullPath, bitmap);
                return bitmap;
            }
        }
        catch (Exception e)
        {
            LogUtils.logErrorTagged(TAG, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    /**
     * Returns null when the file is missing or reading fails. Lines are joined with no separators,
     * so a file holding "ab" and "cd" on two lines gives "abcd". The FileInputStream is opened but
     * never read; it is only closed.
     */
    @SuppressWarnings({"resource"})
    public static String readStringFromFile(String fileName)
    {
        File file = new File(getCacheDir() + "/" + fileName);
        BufferedReader reader = null;
        FileInputStream ips = null;
        try
        {
            if (!file.exists())
            {
                return null;
            }
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            ips = new FileInputStream(file);
            StringBuffer sb = new StringBuffer();
            while ((tempString = reader.readLine()) != null)
            {
                sb.append(tempString);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            LogUtils.logErrorTagged(TAG, "An error occur when get image string from SDCard", e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (ips != null)
            {
                try
                {
                    ips.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 判断广告文件是否存在
     */
    public static boolean hasAdvertiseImage(String url)
    {
        // The name is formed as "advertise" + url + ".png" in the cache directory, so an argument
        // of "7" checks for "advertise7.png". Only existence is tested.
        String fullPath = getCacheDir() + "/advertise" + url + ".png";
        File file = new File(fullPath);
        if (file.exists())
        {
            return true;
        }
        return false;
    }

    /**
     * 放大图片n倍
     */
    public static Bitmap enlargeBitmap(Bitmap bmp)
    {
        // Uses a fixed 2.15x scale, so a 100x40 bitmap becomes about 215x86. Filtering is on for
        // smoother scaling.
        float n = 2.15f;
        Matrix matrix = new Matrix();

        matrix.postScale(n, n); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        LogUtils.logErrorNamed("xiaoming resizeBmp", "width=" + resizeBmp.getWidth() + "height"
                + resizeBmp.getHeight());

        return resizeBmp;
    }

    /**
     * download Bitmap
     */
    public static Bitmap downloadBitmap2(String url)
    {
        // The URL itself is the key here, so downloads do not share entries with the file-path
        // keys used by getBitmapByUrl2.
        Bitmap bitmap = getLruCache2().get(url);
        if (bitmap != null)
        {
            if (bitmap.isRecycled())
            {
                getLruCache2().remove(url);
            }
            else
            {
                return bitmap;
            }
        }
        HttpURLConnection conn = null;
        InputStream input = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            input = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both width and height, giving a quarter of the pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(input, null, options);
            getLruCache2().put(url, bitmap);
        }
        catch (Exception e)
        {
            // Network and decode exceptions are logged, and the stream and connection are then
            // released in finally.
            LogUtils.logErrorThrowable("", e);
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
     * string is returned; for example "a/b/c.png" gives "c.png".
     */
    public static String getFileName2(String url)
    {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        return fileName;

    }

    /**
     * Every other member is static, so the instance carries no state of its own.
     */
    public static BitmapCache2 newInstance()
    {
        BitmapCache2 data = new BitmapCache2();
        return data;
    }

    /**
     * Drawables with transparency get ARGB_8888 to keep alpha, and opaque ones get RGB_565. A
     * drawable with no intrinsic size reports -1, and Bitmap.createBitmap rejects that size with
     * an IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap2(Drawable drawable)
    {
        // 取 drawable 的长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        // 建立对应 bitmap
        System.out.println("Drawable转Bitmap");
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds that match the bitmap, draw would not fill the canvas.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

}
