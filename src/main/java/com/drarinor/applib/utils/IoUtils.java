package com.drarinor.applib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    private static final String TAG = "IoUtils";

    /**
     * Reads the stream to its end and closes it. A read failure is logged and gives null.
     */
    public static byte[] toByteArray(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        try {
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtils.logErrorThrowable(TAG, e);
            }
        }
    }
}
