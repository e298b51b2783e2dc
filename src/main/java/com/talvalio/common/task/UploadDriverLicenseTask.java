package com.talvalio.common.task;

import android.content.Context;

import com.talvalio.http.HttpClientManager;

/**
 * Uploads the photo of a driver's licence (驾驶证), named after the licence number.
 */
public class UploadDriverLicenseTask extends UploadCertificateTask {

    public UploadDriverLicenseTask(Context context, String licenseNumber, byte[] imageData,
                                   boolean showProgress, UploadCallback callback) {
        super(context, HttpClientManager.PictureType.JIA_SHI_ZHENG_SHOU_YE, licenseNumber, imageData,
                showProgress, callback);
    }
}
