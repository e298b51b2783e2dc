package com.talvalio.database;

import android.net.Uri;

/**
 * URIs of CarPhotoProvider.
 */
public final class CarPhotoContract {

    public static final class CarPhotos {
        /** The car_photo table; a row is this URI plus "/" + _id. */
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvalio.provider.car_photo_provider/car_photo");
    }
}
