/*
 * Caches bitmaps decoded from raw resources, keyed by resource id and held through soft references
 * so the garbage collector may reclaim them under memory pressure. loadBitmap returns a live
 * cached bitmap or decodes and stores a new one. Each collected reference lands on a shared
 * ReferenceQueue, and removeClearedRefs drains it to drop the matching map entries before each
 * insert and on clearCache.
 */
package com.talvalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {

    private static BitmapCache instance;

    private Hashtable<Integer, SoftBitmapReference> cacheMap =
                    new Hashtable<Integer, SoftBitmapReference>();

    /**
     * Receives each SoftBitmapReference once its bitmap has been collected; removeClearedRefs uses
     * the reference's resourceId to find the map entry to remove.
     */
    private ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<Bitmap>();

    public static BitmapCache getInstance() {

        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    private BitmapCache() {}

    private void putBitmap(Bitmap bitmap, Integer resourceId) {
        removeClearedRefs();
        SoftBitmapReference softBitmapReference =
                        new SoftBitmapReference(bitmap, referenceQueue, resourceId);
        cacheMap.put(resourceId, softBitmapReference);
    }


    public Bitmap loadBitmap(int resourceId,Context context) {

        Bitmap bitmap = null;
        if (cacheMap.containsKey(resourceId)) {
            SoftBitmapReference bitmapReference = cacheMap.get(resourceId);
            // get() returns null when the bitmap was reclaimed, which sends an id that is still in
            // the map down the decode path as well.
            bitmap = bitmapReference.get();
        }

        if (bitmap==null) {

            InputStream inputStream = context.getResources().openRawResource(resourceId);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Closing a raw resource stream has nothing further to release.
                }
            }

            putBitmap(bitmap, resourceId);
        }
        return bitmap;
    }

    private void removeClearedRefs() {
        SoftBitmapReference bitmapReference;
        while ((bitmapReference = ((SoftBitmapReference) referenceQueue.poll())) != null) {
            cacheMap.remove(bitmapReference.resourceId);
        }
    }

    public void clearCache() {
        removeClearedRefs();
        // Clearing the map drops every soft reference; the gc and finalization calls only request
        // a collection.
        cacheMap.clear();
        System.gc();
        System.runFinalization();
    }

    private class SoftBitmapReference extends SoftReference<Bitmap> {
        private Integer resourceId = 0;

        public SoftBitmapReference(Bitmap bitmap, ReferenceQueue<Bitmap> referenceQueue,
                        int resourceId) {
            super(bitmap, referenceQueue);
            this.resourceId = resourceId;
        }
    }

}
