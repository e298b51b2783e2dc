package com.drarinor.cxystatistics.transport;

import java.io.Closeable;

public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
