/*
 * Stream helpers: closeQuietly closes a Closeable and only logs an IOException, and
 * readStreamBytes reads an InputStream to its end into a byte array. readStreamBytes uses
 * closeQuietly in its finally block, so the stream it is given is always closed when it returns,
 * whether reading worked or not.
 */
package com.talvalio.util;

import com.drarinor.applib.utils.LogUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class StreamUtils {

    private static final String TAG = "StreamUtils";

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and ignored, so callers can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.logErrorThrowable(TAG, e);
            }
        }
    }


    /**
     * 返回输入流内容的byte数组
     *
     * @return byte[] contents
     * @Description: 读取一个流的内容来byte[]
     */
    public static byte[] readStreamBytes(InputStream inStream) {
        try {
            // The Apache buffer grows as chunks are appended, starting at 1024 bytes.
            ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
            byte[] b = new byte[1024];
            int len;
            while ((len = inStream.read(b)) != -1) {
                buffer.append(b, 0,
                        len);
            }

            if (len > 0) {
                buffer.append(b, 0, len);
            }
            return buffer.toByteArray();
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
            return null;
        } finally {
            // The stream is closed here on every path, so callers must not use it after this call.
            closeQuietly(inStream);
        }
    }
}
