/*
 * Wraps the stored output stream in a GZIPOutputStream, choosing the constructor by the level from
 * NetworkUtils.getSdkVersion(): below 19 the one-argument form, otherwise the two-argument form
 * with sync flushing turned off.
 */
package com.drarinor.cxystatistics.gzip;

import android.annotation.SuppressLint;

import com.drarinor.cxystatistics.log.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipStreamFactory {
    OutputStream out;

    GzipStreamFactory(OutputStream out) {
        this.out = out;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream createGzipStream() throws IOException {
        if (NetworkUtils.getSdkVersion() < 19) {
            return new GZIPOutputStream(out);
        } else {
            return new GZIPOutputStream(out, false);
        }
    }

}
