/*
 * Downloads a URL into a file inside a given directory, named after the last segment of the URL's
 * path, and reports progress as bytes reach disk. download opens the connection, deletes an
 * existing file of the same size, then copies the response through buffered streams into
 * ProgressOutputStream, whose writes add to a shared running count and publish it. The number of
 * bytes copied is the task result and is handed with the caller's extra string to DownloadCallback
 * on the UI thread. A malformed URL leaves url null, so download returns zero without opening a
 * connection.
 */
package com.talvalio.common.task;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, Integer, Long> {

	private final String TAG = "DownLoaderTask";
	
	private URL url;
	// 要下载的文件
	private File targetFile;
	
	private ProgressOutputStream fileStream;
	
	/**
	 * Running total across all writes of this task, updated on the background thread by
	 * ProgressOutputStream.
	 */
	private int downloadedBytes = 0;
	
	private String extra;
	
	private DownloadCallback callback;
	
	public FileDownloadTask(String path, String out, String extra, DownloadCallback callback) {
		this.callback = callback;
		this.extra = extra;
		try {
			url = new URL(path);
			// The name is the last segment of the URL's file part, so "/files/a.zip" gives "a.zip"
			// under the out directory.
			String name = new File(url.getFile()).getName();
			targetFile = new File(out, name);
			LogUtils.logDebugTagged(TAG, "out=" + out + ", name=" + name + ",mUrl.getFile()=" + url.getFile());
		} catch (MalformedURLException e) {
			LogUtils.logErrorThrowable(TAG, e);
		} 
		
	}

	@Override
	protected Long doInBackground(Void... params) {
		return runDownload(params);
	}
	
	@Override
	protected void onPostExecute(Long result) {
		onDownloadDone(result);
	}
	
	protected Long runDownload(Void... params) {
		return download();
	}
	
	protected void onDownloadDone(Long result) {
		if(isCancelled()) {
			return;
		}
		String path = new String("");
		String name = "";
		if(null != targetFile) {
			name = targetFile.getName();
		}
		// The callback receives the copied byte count, which is zero when the URL was malformed or
		// the connection or copy failed.
		callback.onDownloaded(result, extra);
	}
	
	private long download() {
		// 本次下载的长度
		int countLen = 0;
		if (url == null) {
			return countLen;
		}
		try {
			URLConnection connection = url.openConnection();
			// 要下载的文件大小
			int length = connection.getContentLength();
			// A file that already holds exactly the reported length is deleted and downloaded
			// again; an unknown length of -1 never matches an existing file.
			if(targetFile.exists() && length == targetFile.length()) {
				LogUtils.logDebugTagged(TAG, "file " + targetFile.getName() + " already exits!!");
				LogUtils.logDebugTagged(TAG, "delete the file:" + targetFile.getName());
				targetFile.delete();
			}
			fileStream = new ProgressOutputStream(targetFile);
			// The first progress update carries two values, 0 and the total length; later updates
			// from ProgressOutputStream carry only the running count.
			publishProgress(new Integer[] {0, length});
			// 得到要下载的文件的输入流，这里就是联网读取网络数据的方法
			InputStream in = connection.getInputStream();
			countLen = copyStream(in, fileStream);
			// A mismatch is only logged, and with an unknown length of -1 the check is skipped;
			// the count is returned either way.
			if (countLen != length && length != -1) {
				LogUtils.logErrorNamed(TAG, "Download incomplete bytesCopied=" + countLen + ", length" + length);
			}
			fileStream.close();
		} catch (IOException e) {
			LogUtils.logErrorThrowable(TAG, e);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					LogUtils.logErrorThrowable(TAG, e);
				}
			}
		}
		return countLen;
	}
	
	private int copyStream(InputStream inputStream, OutputStream outputStream) {
		// 定义一个buffer,将要下载的文件放置在buffer数组中
		byte[] buffer = new byte[8192];
		int bytesCopied = 0;
		BufferedInputStream input = new BufferedInputStream(inputStream, 8192);
		BufferedOutputStream output = new BufferedOutputStream(outputStream, 8192);
		try {
			int len;
			// Reads up to 8192 bytes per pass until the end of the stream; BufferedOutputStream
			// passes data on to ProgressOutputStream in flushes, so progress moves in chunks
			// rather than once per read.
			while ((len = input.read(buffer, 0, 8192)) != -1) {
				output.write(buffer, 0, len);
				bytesCopied += len;
			}
			output.flush();
		} catch (IOException e) {
			LogUtils.logErrorThrowable("", e);
			// Any read or write error discards the count, so a partial download reports zero.
			bytesCopied = 0;
		} finally {
			try {
				// Closing the buffered output also closes the file stream beneath it, before
				// download closes that stream again.
				output.close();
				input.close();
			} catch (IOException e2) {
				LogUtils.logErrorThrowable("", e2);
			}
		}
		return bytesCopied;
	}
	
	private final class ProgressOutputStream extends FileOutputStream {

		public ProgressOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
			// The count grows after the bytes are written, so a published value never exceeds what
			// is on disk.
			downloadedBytes += byteCount;
			FileDownloadTask.this.publishProgress(new Integer[] {downloadedBytes});
		}
		
	}
	
	public static interface DownloadCallback {
		void onDownloaded(long bytesDownloaded, String extra);
	}
}
