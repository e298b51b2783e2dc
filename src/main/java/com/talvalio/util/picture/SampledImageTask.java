/*
 * Background task that reads an image file named by a LoadCallback and decodes it downsampled so
 * its shorter side is near 200 pixels. It then re-encodes the image as JPEG at falling quality
 * until it is about 100 KB, and delivers the bytes on the UI thread. doInBackground calls
 * compressFromCallback, and onPostExecute calls deliverResult. The volatile running flag, cleared
 * in onCancelled, keeps a cancelled task from doing the work or calling back. The source path is
 * used exactly as the callback gives it.
 */
package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talvalio.util.BitmapCache2;

import java.io.ByteArrayOutputStream;

public class SampledImageTask extends AsyncTask<Void, Void, byte[]> {
    private static final String TAG="imageCompressTask";
    private volatile boolean running = true;
    private LoadCallback callback;

    String filePath=null;
    Context context;

    private static final int MAX_SIZE_KB=100;
    public static final String UNCOMPRESSED_NAME="uncompress.jpg";
    /**
     * These paths are fixed when the class is loaded, from the cache directory at that moment.
     */
    public static final String UNCOMPRESSED_PATH = BitmapCache2.getCacheDir()+"/"+ UNCOMPRESSED_NAME;
    public static final String COMPRESSED_PATH = BitmapCache2.getCacheDir()+"/compressed.jpg";

    public SampledImageTask(Context context,LoadCallback callback) {
        this.context=context;
        this.callback=callback;
    }

    protected byte[] compressFromCallback(Void... params) {
        if (!running) {
            return null;
        }
        byte[] compressedData = null;
        if (callback != null) {
            String filePath=callback.getSourcePath();
            compressedData=compressFile(filePath);
        }
        return compressedData;
    }


    private byte[] compressFile(String path){
        try{
            // The KB constant doubles as the pixel target: 100 * 2 = 200 pixels for the shorter
            // side.
            Bitmap currentBitmap = decodeSampled(path,MAX_SIZE_KB*2);
            byte [] result = compressToKb(currentBitmap, MAX_SIZE_KB);
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap decodeSampled(String sourcePath,int reqSize){
        // The default divisor 2 applies even to images already smaller than reqSize.
        int inSampleSize=2;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(sourcePath,options);
        int originSize=Math.min(options.outHeight,options.outWidth);
        if(originSize>reqSize){
            // Example: a 3000x4000 photo with reqSize 200 gives 3000/200 = 15, while a 300-pixel
            // short side gives 1, so no downsampling.
            inSampleSize=(int)(originSize/(reqSize*1.0f));
        }
        options.inJustDecodeBounds=false;
        options.inSampleSize=inSampleSize;
        Bitmap originBitmap= BitmapFactory.decodeFile(sourcePath,options);
        return originBitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    protected void deliverResult(byte[] result){
        super.onPostExecute(result);
        if (!running) {
            return;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void handleProgress(Void... values) {
        super.onProgressUpdate(values);
        if (!running) {
            return;
        }

    }

    /**
     * getSourcePath is read on the worker thread; onResult runs on the UI thread and gets null on
     * failure.
     */
    public interface LoadCallback {
        void onResult(byte[] data);
        String getSourcePath();
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return compressFromCallback(params);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        deliverResult(bytes);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

    private byte[] compressToKb(Bitmap bitmap, int sizeKb) {
        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // The check uses whole kilobytes, so anything under (sizeKb + 1) * 1024 bytes passes.
            // Quality steps through 90, 80 and so on; going below 0 makes Bitmap.compress throw,
            // which the catch turns into a null result.
            while (baos.toByteArray().length / 1024 > sizeKb) {
                baos.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            result=baos.toByteArray();
        } catch (Exception e) {
            result=null;
            e.printStackTrace();
        }finally {
            // The input bitmap is recycled here whether or not compression succeeded, so it must
            // not be used after this call.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return result;
    }
}
