package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talvalio.R;
import com.zhihu.matisse.filter.Filter;

import java.io.InputStream;

/**
 * Picture picker filter: rejects images smaller than minWidth x minHeight pixels or larger than
 * maxSize bytes.
 */
public class ImageSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    /**
     * The reason a picture is refused, or null when it may be picked (or cannot be read).
     */
    public String filter(Context context, Uri uri, long size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            return null;
        }
        if (options.outWidth < minWidth || options.outHeight < minHeight || size > maxSize) {
            return context.getString(R.string.image_size_limit, minWidth, minHeight, maxSize / Filter.K / Filter.K);
        }
        return null;
    }
}
