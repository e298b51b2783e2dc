package com.drarinor.applib.utils.encrypt;

import com.drarinor.applib.utils.LogUtils;

import java.security.MessageDigest;

public class Sha1Utils {

    private static final String TAG = "Sha1Utils";

    /**
     * SHA-1 of the UTF-8 bytes as lower-case hex; null for null input or on failure.
     */
    public static String encode(String source) {
        if (source == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }
}
