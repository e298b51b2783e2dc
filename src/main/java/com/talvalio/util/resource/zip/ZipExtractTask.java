/*
 * Extracts a zip archive on an AsyncTask worker thread and reports progress while it writes. It
 * first sums the known uncompressed sizes and publishes (0, total), and then each file entry is
 * copied through ProgressOutputStream, which publishes a single running byte count after each
 * write. Directory entries, entries that resolve outside the target directory, and existing files
 * when overwrite is false are all skipped. The listener is called from the worker thread with a
 * success flag, and the task returns the number of bytes extracted.
 */
package com.talvalio.util.resource.zip;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Asynchronous task for extracting a zip archive into a target directory.
 * Reports progress while writing.
 */
public class ZipExtractTask extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "ZipExtractorTask";
    private ExtractListener listener;
    private String message;
    private final File sourceZip;
    private final File targetDir;
    private final Context context;
    private boolean overwrite;
    /**
     * A running total across all entries, updated by ProgressOutputStream and never reset.
     */
    private int bytesWritten = 0;

    /**
     * The target directory is created at once, and a failure to create it is only logged.
     */
    public ZipExtractTask(String inFile, String outDir, Context context,
                          boolean overwrite, final String message, ExtractListener msgListener) {

        sourceZip = new File(inFile);
        targetDir = new File(outDir);
        listener = msgListener;
        this.message = message;
        if (!targetDir.exists()) {
            // Make sure we can create the directory
            if (!targetDir.mkdirs()) {
                LogUtils.logErrorNamed(TAG, "Failed to make directories:"
                        + targetDir.getAbsolutePath());
            }
        }
        this.context = context;
        this.overwrite = overwrite;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return doExtract(params);
    }

    protected Long doExtract(Void... params) {
        return extractEntries();
    }

    @Override
    protected void onPostExecute(Long result) {
        onExtractFinished(result);
    }

    /**
     * The listener has already been told the outcome from the background thread, so nothing
     * further happens here.
     */
    protected void onExtractFinished(Long result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
    }

    private long extractEntries() {
        ZipFile zipFile = null;
        long extractedBytes = 0;
        boolean success = false;
        try {
            if (sourceZip == null) {
                return extractedBytes;
            }

            zipFile = new ZipFile(sourceZip);
            // A separate pass over the entries gives the total before any copying starts.
            long uncompressedSize = totalUncompressedSize(zipFile);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            // Signal the UI that we have our total bytes now
            publishProgress(0, (int)uncompressedSize);

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                File file = new File(targetDir, entry.getName());
                // Blocks entries such as "../x" whose canonical path leaves the target.
                if (!isInsideTargetDir(file)) {
                    LogUtils.logErrorNamed(TAG, "Skipping entry outside target directory: "
                            + entry.getName());
                    continue;
                }
                // Archives may omit directory entries, so parent directories are created here.
                if (!file.getParentFile().exists()) {
                    LogUtils.logErrorNamed(TAG, "make=" + file.getParentFile().getAbsolutePath());
                    file.getParentFile().mkdirs();
                }
                // existing files are skipped when the overwrite flag is false
                if (file.exists() && !overwrite) {
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new ProgressOutputStream(file);
                int written = copyStream(in, out);
                // A copy error removes the partial file and aborts the whole extraction with
                // success still false, while files extracted earlier stay in place.
                if (written < 0) {
                    file.delete();
                    throw new IOException("Failed to extract " + entry.getName());
                }
                extractedBytes += written;
                out.close();
            }
            success = true;
        } catch (IOException e) {
            LogUtils.logErrorThrowable(TAG, e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable(TAG, e);
                }
            }
            // The listener always runs, and the flag tells whether every entry was extracted.
            listener.onFinished(success, message);
        }
        return extractedBytes;
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        String base = targetDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/out2" from matching the target
        // "/data/out".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private long totalUncompressedSize(ZipFile zipFile) {
        long totalSize = 0;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            // Entries report size -1 when their size is unknown, so they add nothing and the total
            // can come out lower than the bytes actually written.
            if (ze.getSize() >= 0) {
                totalSize += ze.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Returns the number of bytes copied. A read or write error is logged, ends the copy and
     * makes the result -1. Both streams are closed in every case.
     */
    private int copyStream(InputStream in, OutputStream out) {
        int len;
        // For example, a 20000-byte entry is typically copied as reads of 8192, 8192 and 3616
        // bytes.
        int maxBufferSize = 1024 * 8;
        byte[] buffer = new byte[maxBufferSize];
        int totalBytes = 0;
        BufferedInputStream bi = new BufferedInputStream(in, maxBufferSize);
        BufferedOutputStream bo = new BufferedOutputStream(out, maxBufferSize);
        try {
            do {
                try {
                    len = bi.read(buffer, 0, maxBufferSize);
                    if (len == -1) {
                        bo.flush();
                        break;
                    }
                    bo.write(buffer, 0, len);

                    totalBytes += len;
                }catch(IOException err) {
                    LogUtils.logErrorThrowable(TAG, err);
                    totalBytes = -1;
                    break;
                }
            } while (true);
        } finally {
            try {
                bo.close();
                bi.close();
            }catch(IOException err) {
                LogUtils.logErrorThrowable("", err);
            }
        }
        return totalBytes;
    }

    /**
     * Only the three-argument write is counted, and BufferedOutputStream passes data through that
     * method, so progress arrives in chunks of up to 8 KB.
     */
    private final class ProgressOutputStream extends FileOutputStream {
        public ProgressOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            super.write(buffer, offset, count);
            bytesWritten += count;
            // 更新拷贝进度
            publishProgress(bytesWritten);
        }
    }

    /**
     * success is true only when the loop finished without an IOException, and message is the
     * string given to the constructor.
     */
    public interface ExtractListener{
        void onFinished(boolean success,String message);
    }
}
