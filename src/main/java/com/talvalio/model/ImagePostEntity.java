package com.talvalio.model;

/**
 * Body of a gallery upload: the uploader's key and the encrypted request.
 */
public class ImagePostEntity {
    public String key;
    public String content;
}
