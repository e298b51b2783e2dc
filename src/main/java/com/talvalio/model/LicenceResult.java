package com.talvalio.model;

import com.talvalio.common.constant.VerifyStatus;

/**
 * A licence as the server keeps it: the picture (Base64) and its review status.
 */
public class LicenceResult {

    private String imageData;
    private VerifyStatus status;

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public VerifyStatus getStatus() {
        return status;
    }

    public void setStatus(VerifyStatus status) {
        this.status = status;
    }
}
