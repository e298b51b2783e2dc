package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.common.constant.VerifyStatus;

/**
 * A licence photo kept on the device: the driver licence under the account/device key, a
 * vehicle licence under its plate.
 */
@DatabaseTable(tableName = "LicenceRecord")
public class LicenceRecord {

    @DatabaseField(id = true, columnName = "licence_key")
    private String key;
    /** The picture as Base64. */
    @DatabaseField
    private String image;
    /** Path of the picture file. */
    @DatabaseField
    private String imagePath;
    @DatabaseField
    private VerifyStatus status;

    public String getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public VerifyStatus getStatus() {
        return status;
    }
}
