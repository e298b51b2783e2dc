package com.talvalio.model;

/**
 * The ImageInfo JSON of a gallery upload; the field names are the JSON keys.
 */
public class ImageEntity {
    /** Base64 of the image. */
    public String image_content;
    public String image_format;
    public String upload_channel;
}
