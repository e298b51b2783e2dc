package com.hyphenate.chat;

import java.io.File;

/** Stand-in for the Hyphenate IM SDK's EMImageMessageBody: an image message's local file (nothing is uploaded). */
public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMImageMessageBody(File image) {
        this.localUrl = image.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
