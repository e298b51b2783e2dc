package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.common.constant.VerifyStatus;

/**
 * A licence photo record, keyed by its certificate code. The image itself is cached as a file;
 * imageString carries it in memory as Base64.
 */
@DatabaseTable(tableName = "CertificatePo")
public class CertificatePo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "certificate_code")
    private String certificateCode;
    @DatabaseField
    private String imageString;
    @DatabaseField
    private VerifyStatus status;

    public String getCertificateCode() {
        return certificateCode;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public void setStatus(VerifyStatus status) {
        this.status = status;
    }
}
