/*
 * Wraps one HttpURLConnection for a single request. The constructor parses the URL and creates the
 * connection object at once, and configure sets the method, connect timeout and headers. connect,
 * getResponseCode and the read methods then carry out and drain the exchange. Method, timeout and
 * headers have to be applied before connecting or reading, because HttpURLConnection refuses
 * changes once connected. Most methods log errors instead of throwing, so a failed step shows up
 * later as a 0 code, an empty body or a null stream.
 */
package com.talvalio.http;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.util.AppActionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 访问网络
 */

public class HttpConnection {
    private static final String TAG = "HttpConnection";
    private HttpURLConnection connection;
    private String requestMethod;
    private URL url;
    private int connectTimeout;
    /**
     * Sent as the Key-Version and Version headers by applyDefaultHeaders.
     */
    private String keyVersion, version;

    public HttpConnection(String requestMethod, String urlString, int connectTimeout, String keyVersion) {
        this.requestMethod = requestMethod;
        this.connectTimeout = connectTimeout;
        this.keyVersion = keyVersion;
        // The version name is read once, at construction, so every request from this instance
        // carries the same Version header.
        version = AppActionUtils.getVersionName(MainApplication.getInstance());//获取版本号
        try {
            // On a malformed URL the error is logged and url stays null. openConnection then fails
            // and logs as well, and connection also stays null.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
        openConnection();
    }

    private void openConnection() {
        try {
            // Only creates the connection object. No network traffic happens until connect or a
            // read.
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public void setRequestHeader(String key, String value) {
        try {
            connection.setRequestProperty(key, value);
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public void connect() {
        try {
            // Only IOException is caught here. A timeout set by applyConnectTimeout surfaces as a
            // logged SocketTimeoutException.
            connection.connect();
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public int getResponseCode() {
        try {
            // Returns 0 on failure. No real HTTP status is 0, so the value marks failure.
            return connection.getResponseCode();
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
            return 0;
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void applyRequestMethod() {
        try {
            connection.setRequestMethod(requestMethod);// 设置请求方法
        } catch (ProtocolException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public void applyConnectTimeout() {
        try {
            connection.setConnectTimeout(connectTimeout);//设置链接超时时间
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public void applyDefaultHeaders() {
        try {
            // Fixed header values added to every configured request. Only Key-Version and Version
            // come from the instance fields.
            connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.126 Safari/533.4 ChromePlus/1.4.1.0)");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Key-Version", keyVersion);
            connection.setRequestProperty("Version", version);
        } catch (Exception e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public String readResponseString() {
        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[1024];
            // For error statuses such as 404, getInputStream throws, which lands in the catch
            // below. readErrorBytes reads the body in that case.
            inputStream = connection.getInputStream();// 接收流
            if (inputStream != null) {
                int hasRead = 0;
                while ((hasRead = inputStream.read(buffer, 0, buffer.length)) != -1)
                    responseData.write(buffer, 0, hasRead);
            }
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } finally {
            closeQuietly(inputStream);
        }
        // Decoding once, after all chunks are joined, keeps intact a UTF-8 character split across
        // two 1024-byte reads. After an I/O error, the text read so far is returned, possibly
        // empty.
        return new String(responseData.toByteArray(), Charset.forName("UTF-8"));
    }

    public byte[] readResponseBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[1024];
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                int hasRead = 0;
                while ((hasRead = inputStream.read(buffer, 0, buffer.length)) != -1)
                    byteArrayOutputStream.write(buffer, 0, hasRead);
            }
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } finally {
            closeQuietly(inputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public byte[] readErrorBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[1024];
            // getErrorStream returns null when there is no error body, so the result is then an
            // empty array.
            inputStream = connection.getErrorStream();
            if (inputStream != null) {
                int hasRead = 0;
                while ((hasRead = inputStream.read(buffer, 0, buffer.length)) != -1)
                    byteArrayOutputStream.write(buffer, 0, hasRead);
            }
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        } finally {
            closeQuietly(inputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
    }

    public InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            // The stream is returned open, and the caller owns and closes it. It is null if
            // opening failed with an IOException.
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            LogUtils.logThrowableTagged(e, TAG);
        }
        return inputStream;
    }

    public void configure() {
        // All three steps must run before connect. Each step logs its own failure, and the next
        // step still runs.
        applyRequestMethod();
        applyConnectTimeout();
        applyDefaultHeaders();
    }
}
