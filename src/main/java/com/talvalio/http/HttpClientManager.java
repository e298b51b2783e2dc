/*
 * Sends the app's HTTP requests through HttpURLConnection and an HttpConnection helper, and
 * returns raw bytes, a code/data map or a string. The instance methods share two maps.
 * requestHeaders is filled through addHeader and added to each postBytes and postEncrypted
 * request, so a header must be added before the request it should travel with. cookies is filled
 * from the Set-Cookie headers of those POST replies and read through getCookies. The encrypted
 * GETs append an encrypted timestamp as a content parameter and decrypt the reply using the same
 * key source. The static upload methods read their endpoints and credentials from
 * AppBaseSettingManager: one posts an encrypted JSON envelope holding a Base64 JPEG, the other a
 * multipart form.
 */
package com.talvalio.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.ImageEntity;
import com.talvalio.model.ImagePostEntity;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.StreamUtils;
import com.talvalio.util.crypto.AesCipher;
import com.talvalio.util.crypto.Base64Codec;
import com.talvalio.util.crypto.CryptoHelper;
import com.drarinor.applib.utils.gzip.GzipUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientManager {
    /**
     * Keys of the map returned by postEncrypted and postEncryptedShort; DATA_KEY is also the key
     * read from the upload reply JSON in uploadImage.
     */
    public static final String CODE_KEY = "code";
    public static final String DATA_KEY = "data";
    /**
     * Put under CODE_KEY when a post ends in SocketTimeoutException, so callers can tell a timeout
     * apart from an HTTP status, which is stored as its numeric string.
     */
    public static final String TIMEOUT_CODE = "4002";
    private static final String TAG = "HttpClientManager";
    /**
     * Milliseconds: a 10 s connect limit and a 15 s read limit for normal calls.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    /**
     * The 3 s pair is used by postEncryptedShort; httpGet uses only SHORT_CONNECT_TIMEOUT and sets
     * no read limit.
     */
    private static final int SHORT_CONNECT_TIMEOUT = 3000;
    private static final int SHORT_READ_TIMEOUT = 3000;

    //自定的header
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    /**
     * Cookie name to value, taken from Set-Cookie headers; a later cookie with the same name
     * replaces the earlier one.
     */
    private Map<String, String> cookies = new HashMap<String, String>();

    /**
     * Appends "&content=" and the URL-encoded encryption of the current time to url, so url must
     * already hold a query part. A 503 reply is returned as its error body. Any other status has
     * its body decrypted with the same SPManager.getDecryptedTime key that encrypted the
     * parameter. If reading throws, null is returned. If decrypting throws after the read, the raw
     * undecrypted bytes are returned.
     */
    public byte[] getEncryptedBytes(String url) {
        String key = SPManager.getCheckValue();
        // The current moment as Date.toString text is the plaintext that gets encrypted into the
        // content parameter.
        String content = Calendar.getInstance().getTime().toString();

        // Encoding keeps characters of the ciphertext that are reserved in a query from splitting
        // it; URLEncoder.encode with no charset uses the platform default.
        String params = "&content=" + URLEncoder.encode(CryptoHelper.encrypt(SPManager.getDecryptedTime(), content));

        url += params;
        HttpConnection httpConn = new HttpConnection("GET", url, CONNECT_TIMEOUT, key);
        httpConn.configure();

        byte[] data = null;
        // Only 503 takes the error path; every other status, 200 or not, goes on to
        // readResponseBytes and decryption.
        if (503 == httpConn.getResponseCode()) {
            byte[] error = httpConn.readErrorBytes();
            String errorStr = new String(error);
            // Wrapping gives callers a single tagged form to detect an invalid key; any other 503
            // text passes through unchanged.
            if ("invalid key".equals(errorStr)) {
                errorStr = "<invalid_key>invalid key</invalid_key>";
            }
            data = errorStr.getBytes();
        } else {
            try {
                data = httpConn.readResponseBytes();
                String res = new String(data);
                res = CryptoHelper.decrypt(SPManager.getDecryptedTime(), res);
                data = res.getBytes();
                // Disconnect happens only here, after a read and decrypt that both succeeded.
                httpConn.getConnection().disconnect();
            } catch (Exception e) {
                LogUtils.exception("", e);
            }
        }
        return data;
    }

    @Nullable
    public static byte[] getBytes2(String url) {
        String key = "";
        HttpConnection httpConn = new HttpConnection("GET", url, CONNECT_TIMEOUT, key);
        httpConn.configure();

        byte[] data = null;
        if (200 == httpConn.getResponseCode()) {
            try {
                byte[] bResult = httpConn.readResponseBytes();
                data = bResult;
                httpConn.getConnection().disconnect();
            } catch (Exception e) {
                LogUtils.exception("", e);
            }
        }
        return data;
    }

    /**
     * Posts body unchanged, with version, channel and device-id headers plus the headers from
     * addHeader, then returns the whole response body and records its cookies. Any exception
     * returns null. This includes getInputStream throwing for error statuses, so a 4xx or 5xx
     * reply gives null rather than its body. body must be non-null.
     */
    public byte[] postBytes(String url, byte[] body) {
        LogUtils.info(TAG, "httpPost2>>>url = " + url + "postContent = " + body);
        HttpURLConnection httpHttpURLConnection = null;
        InputStream is = null;
        ByteArrayOutputStream outStream = null;
        try {
            httpHttpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpHttpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpHttpURLConnection.setUseCaches(false);
            httpHttpURLConnection.setDoInput(true);
            httpHttpURLConnection.setDoOutput(true);
            httpHttpURLConnection.setRequestProperty("content-type", "text/html");
            httpHttpURLConnection.setRequestMethod("POST");
            //版本
            httpHttpURLConnection.addRequestProperty("Version", AppActionUtils.getVersionName(MainApplication.getInstance()));
            //渠道
            httpHttpURLConnection.addRequestProperty("Channel", AppActionUtils.getChannel());
            //设备ID
            httpHttpURLConnection.addRequestProperty("deviceId", UserManager.getUser().getDeviceId());

            // The custom headers go through addRequestProperty after the fixed ones, so a key such
            // as Version is sent with both values rather than replaced.
            if (requestHeaders != null) {
                for (String key : requestHeaders.keySet()) {
                    String requestHeader = requestHeaders.get(key);
                    httpHttpURLConnection.addRequestProperty(key, requestHeader);
                }
            }

            // Writing the body makes the connection, so every request property must be set before
            // this line; HttpURLConnection rejects changes once connected.
            httpHttpURLConnection.getOutputStream().write(body, 0, body.length);

            httpHttpURLConnection.getOutputStream().flush();
            // Closing the output stream ends the request before getResponseCode waits for the
            // reply.
            httpHttpURLConnection.getOutputStream().close();
            int responseCode = httpHttpURLConnection.getResponseCode();
            LogUtils.info(TAG, "httpPost2>>>url = " + url + ", response code = " + responseCode);
            is = httpHttpURLConnection.getInputStream();

            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until -1 is returned; for example, a 2500-byte body takes reads
            // of 1024, 1024 and 452 bytes.
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, len);
            }

            Map<String, List<String>> headers = httpHttpURLConnection.getHeaderFields();
            // getHeaderFields may hold a null key for the status line. Only the exact,
            // case-matched name Set-Cookie is handled, so that entry is skipped.
            for (String name : headers.keySet()) {
                List<String> values = headers.get(name);
                for (int i = 0; i < values.size(); i++) {
                    String value = values.get(i);
                    if ("Set-Cookie".equals(name)) {
                        String[] valLines = value.split(";");
                        // Only the text before the first ';' is kept, and it is split at the first
                        // '=' only, so "sid=a=b; Path=/" stores sid as "a=b"; a part without '='
                        // is ignored.
                        String[] cookieKv = valLines[0].split("=", 2);
                        if (cookieKv.length == 2) {
                            cookies.put(cookieKv[0], cookieKv[1]);
                        }
                    }
                }
            }

            // Cookies are stored before the return; the finally block still closes both streams
            // and disconnects.
            return outStream.toByteArray();
        } catch (Exception e) {
            LogUtils.exception("", e);
        } finally {
            StreamUtils.closeQuietly(outStream);
            StreamUtils.closeQuietly(is);
            if (httpHttpURLConnection != null) {
                httpHttpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * A header stays in the map for every later post from this instance; adding an existing key
     * replaces its value.
     */
    public void addHeader(String key, String value) {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<String, String>();
        }
        requestHeaders.put(key, value);
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this instance's map.
     */
    public Map<String, String> getCookies() {
        return cookies;
    }

    /**
     * Same as postEncrypted but with 3 s connect and read limits, so a slow reply ends sooner with
     * TIMEOUT_CODE.
     */
    public Map<String, String> postEncryptedShort(String urlOrigin, String param) {
        return postEncryptedWithTimeouts(urlOrigin, param, SHORT_CONNECT_TIMEOUT, SHORT_READ_TIMEOUT);
    }

    public Map<String, String> postEncrypted(String urlOrigin, String param) {
        return postEncryptedWithTimeouts(urlOrigin, param, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Gzips param and posts it with gzip encoding headers plus the custom headers; the body is
     * only compressed here. On 200 the map holds DATA_KEY with the decompressed body and CODE_KEY
     * "200". On another status it holds only CODE_KEY, plus an empty DATA_KEY for status 900. On a
     * timeout CODE_KEY is TIMEOUT_CODE, and on any other exception the map is empty.
     */
    private Map<String, String> postEncryptedWithTimeouts(String urlOrigin, String param, int connectTimeout, int readTimeout) {
        Map<String, String> map = new HashMap<String, String>();
        LogUtils.info(TAG, "httpPost2>>>url = " + urlOrigin + "postContent = " + param);
        HttpURLConnection httpHttpURLConnection = null;
        InputStream is = null;
        ByteArrayOutputStream outStream = null;
        try {
            // param.getBytes uses the platform default charset; a null param throws inside the try
            // and returns an empty map.
            byte[] body = GzipUtils.compress(param.getBytes());

            httpHttpURLConnection = (HttpURLConnection) new URL(urlOrigin).openConnection();
            httpHttpURLConnection.setConnectTimeout(connectTimeout);
            httpHttpURLConnection.setReadTimeout(readTimeout);
            httpHttpURLConnection.setUseCaches(false);
            httpHttpURLConnection.setDoInput(true);
            httpHttpURLConnection.setDoOutput(true);
            httpHttpURLConnection.setRequestProperty("content-type", "text/html");
            httpHttpURLConnection.setRequestMethod("POST");
            //版本
            httpHttpURLConnection.addRequestProperty("Version", AppActionUtils.getVersionName(MainApplication.getInstance()));
            //渠道
            httpHttpURLConnection.addRequestProperty("Channel", AppActionUtils.getChannel());

            // Content-Encoding marks the body as gzip, and Accept-Encoding asks for a gzip reply,
            // which the 200 path passes to GzipUtils.decompress.
            httpHttpURLConnection.addRequestProperty("Content-Encoding", "gzip");
            httpHttpURLConnection.addRequestProperty("Accept-Encoding", "gzip");

            if (requestHeaders != null) {
                for (String key : requestHeaders.keySet()) {
                    String requestHeader = requestHeaders.get(key);
                    httpHttpURLConnection.addRequestProperty(key, requestHeader);
                }
            }

            httpHttpURLConnection.getOutputStream().write(body, 0, body.length);

            httpHttpURLConnection.getOutputStream().flush();
            httpHttpURLConnection.getOutputStream().close();
            int responseCode = httpHttpURLConnection.getResponseCode();
            LogUtils.info(TAG, "httpPost2>>>url = " + urlOrigin + ", response code = " + responseCode);

            // The status is checked before getInputStream, which throws for error codes; a 404,
            // for example, returns a map with code "404" and no body read.
            if (200 != responseCode) {
                // Only 900 also gets an empty DATA_KEY, so for that status containsKey(DATA_KEY)
                // is true.
                if (900 == responseCode) {
                    map.put(DATA_KEY, "");
                }
                map.put(CODE_KEY, "" + responseCode);
                return map;
            }

            is = httpHttpURLConnection.getInputStream();

            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, len);
            }

            Map<String, List<String>> headers = httpHttpURLConnection.getHeaderFields();
            for (String name : headers.keySet()) {
                List<String> values = headers.get(name);
                for (int i = 0; i < values.size(); i++) {
                    String value = values.get(i);
                    if ("Set-Cookie".equals(name)) {
                        String[] valLines = value.split(";");
                        String[] cookieKv = valLines[0].split("=", 2);
                        if (cookieKv.length == 2) {
                            cookies.put(cookieKv[0], cookieKv[1]);
                        }
                    }
                }
            }
            // The decompressed bytes are turned into text with the platform default charset.
            map.put(DATA_KEY, new String(GzipUtils.decompress(outStream.toByteArray())));
            map.put(CODE_KEY, "" + responseCode);
            return map;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            // Only a timeout sets a code. Other failures, such as an unknown host, return the map
            // with no CODE_KEY, so callers must handle a missing code.
            if (e instanceof SocketTimeoutException) {
                map.put(CODE_KEY, TIMEOUT_CODE);
            }
        } finally {

            // Each close has its own try, so a failure in one still lets the other close and the
            // disconnect run.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
            }

            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
            }

            if (httpHttpURLConnection != null) {
                httpHttpURLConnection.disconnect();
            }
        }
        return map;
    }

    /**
     * Runs the same steps as getEncryptedBytes: the encrypted time parameter, the 503 handling,
     * and decryption of any other reply.
     */
    public byte[] getEncryptedContent(String url) {
        String key = SPManager.getCheckValue();
        String content = Calendar.getInstance().getTime().toString();

        String params = "&content=" + URLEncoder.encode(CryptoHelper.encrypt(SPManager.getDecryptedTime(), content));

        url += params;
        HttpConnection httpConn = new HttpConnection("GET", url, CONNECT_TIMEOUT, key);
        httpConn.configure();

        byte[] data = null;
        if (503 == httpConn.getResponseCode()) {
            byte[] error = httpConn.readErrorBytes();
            String errorStr = new String(error);
            if ("invalid key".equals(errorStr)) {
                errorStr = "<invalid_key>invalid key</invalid_key>";
            }
            data = errorStr.getBytes();
        } else {
            try {
                data = httpConn.readResponseBytes();
                String res = new String(data);
                res = CryptoHelper.decrypt(SPManager.getDecryptedTime(), res);
                data = res.getBytes();
                httpConn.getConnection().disconnect();
            } catch (Exception e) {
                LogUtils.exception("", e);
            }
        }
        return data;
    }

    /**
     * Builds url?k1=v1&k2=v2 without URL-encoding keys or values, so callers must pass text that
     * is already encoded. Returns the body lines joined with no line breaks. The result is an
     * empty string when getInputStream throws for an error status. If an IOException hits partway
     * through the read, the part read so far is returned.
     */
    public String httpGet(String url, Map<String, String> paramsMap) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = "";
        // 构建请求参数
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        // A null or empty map leaves a bare trailing '?'. Otherwise at least one pair is appended,
        // so the removed character is always the final '&'.
        if (paramsMap != null && paramsMap.size() != 0) {
            // 迭代Map
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                sb.append(entry.getKey()).append("=");
                sb.append(entry.getValue()).append("&");
            }
            // 删除最后一个&
            sb.deleteCharAt(sb.length() - 1);
        }
        try {
            URL urls = new URL(sb.toString());
            conn = (HttpURLConnection) urls.openConnection();
            // No read timeout is set, so HttpURLConnection's default applies to the read.
            conn.setConnectTimeout(SHORT_CONNECT_TIMEOUT);
            // 设置通用的请求属性
            conn.setRequestMethod("GET");

            // 定义BufferedReader输入流来读取URL的响应
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a two-line reply "a" and "b" comes back as "ab".
                result += line;
            }

        } catch (IOException e) {
            LogUtils.exception("", e);
        } finally {
            StreamUtils.closeQuietly(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 上传图片
     *
     * @param path 文件所在绝对路径
     * @param type 上传文件类型
     * @return 图片访问URL
     */
    public static String uploadImage(String path, PictureType type) {
        // Returns an empty string when any of the three settings is missing, the image can't be
        // decoded, the status isn't 200, the reply lacks data.url, or an exception occurs.
        String url = "";
        String uploadPicServiceUrl = "";
        String picUserName = "";
        String picUserKey = "";

        Gson gson = AppUtils.getGson();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        HttpURLConnection httpHttpURLConnection = null;
        InputStream is = null;
        ByteArrayOutputStream outStream = null;
        try {
            // The endpoint, user name and key come from stored app settings named
            // uploadPicService, picUserName and picPwd; all three must be non-empty.
            AppBaseSetting uploadPicServiceUrlSetting = AppBaseSettingManager.getAppBaseSettingByName("uploadPicService");
            AppBaseSetting picUserNameSetting = AppBaseSettingManager.getAppBaseSettingByName("picUserName");
            AppBaseSetting picUserKeySetting = AppBaseSettingManager.getAppBaseSettingByName("picPwd");
            if (uploadPicServiceUrlSetting != null && !TextUtils.isEmpty(uploadPicServiceUrlSetting.getModelValue())) {
                uploadPicServiceUrl = uploadPicServiceUrlSetting.getModelValue();
            }
            if (picUserNameSetting != null && !TextUtils.isEmpty(picUserNameSetting.getModelValue())) {
                picUserName = picUserNameSetting.getModelValue();
            }
            if (picUserKeySetting != null && !TextUtils.isEmpty(picUserKeySetting.getModelValue())) {
                picUserKey = picUserKeySetting.getModelValue();
            }
            if (TextUtils.isEmpty(uploadPicServiceUrl) || TextUtils.isEmpty(picUserName) || TextUtils.isEmpty(picUserKey)) {
                return "";
            }
            // decodeFile returns null for a missing or unreadable file. The bitmap is then
            // re-encoded as JPEG at quality 100 whatever its source format, and those bytes are
            // Base64 encoded into the entity.
            Bitmap mybm = BitmapFactory.decodeFile(path);
            if (mybm == null) return "";
            mybm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String Picture = Base64Codec.encode(baos.toByteArray());
            ImageEntity image = new ImageEntity();
            image.image_content = Picture;
            image.image_format = "jpg";
            image.upload_channel = "App";
            // 拼接接口参数
            String imgUrl = "";
            // The request text wraps an API id, the image entity as JSON inside ImageInfo, and the
            // code from PictureType.getValue, all inside req_data tags.
            StringBuilder sbContent = new StringBuilder();
            sbContent.append(imgUrl);
            sbContent.append("<req_data> ");
            sbContent.append("<apiid>" + "Gallery.Service.ImagesService.upload" + "</apiid>");
            sbContent.append("<ImageInfo>");
            sbContent.append(gson.toJson(image));
            sbContent.append("</ImageInfo>");
            sbContent.append("");
            sbContent.append("" + PictureType.getValue(type) + "");
            sbContent.append("</req_data> ");
            sbContent.append("");
            ImagePostEntity imagePostEntity = new ImagePostEntity();
            //*****用户参数******
            imagePostEntity.key = picUserName;
            // The whole request text is encrypted with AesCipher using picUserKey; picUserName is
            // sent in clear beside the ciphertext.
            imagePostEntity.content = AesCipher.encrypt(picUserKey, new String(sbContent));
            String body = gson.toJson(imagePostEntity);
            httpHttpURLConnection = (HttpURLConnection) new URL(uploadPicServiceUrl).openConnection();
            httpHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            // The read limit is 30 s, twice READ_TIMEOUT.
            httpHttpURLConnection.setReadTimeout(30 * 1000);
            httpHttpURLConnection.setUseCaches(false);
            httpHttpURLConnection.setDoInput(true);
            httpHttpURLConnection.setDoOutput(true);
            httpHttpURLConnection.setRequestProperty("content-type", "text/html");
            httpHttpURLConnection.setRequestMethod("POST");
            //版本
            httpHttpURLConnection.addRequestProperty("Version", AppActionUtils.getVersionName(MainApplication.getInstance()));
            //渠道
            httpHttpURLConnection.addRequestProperty("Channel", AppActionUtils.getChannel());
            // The body is written in one call. Headers from addHeader are not sent, because this
            // static method has no instance state.
            httpHttpURLConnection.getOutputStream().write(body.getBytes(), 0, body.getBytes().length);

            httpHttpURLConnection.getOutputStream().flush();
            httpHttpURLConnection.getOutputStream().close();
            int responseCode = httpHttpURLConnection.getResponseCode();
            LogUtils.info(TAG, "uploadFile >>response code = " + responseCode);
            if (200 != responseCode) {
                return "";
            }
            is = httpHttpURLConnection.getInputStream();

            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, len);
            }
            String resultJson = new String(outStream.toByteArray());
            // The TypeToken keeps the Map<String, Object> type for Gson, which turns nested JSON
            // objects into maps, as the cast of data needs. If url is not a string, the cast
            // throws; the exception is caught and url stays empty.
            Type resultMapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> uploadResultMap = (Map<String, Object>) gson.fromJson(resultJson, resultMapType);
            if (uploadResultMap != null && uploadResultMap.containsKey(DATA_KEY)) {
                Map<String, Object> dataMap = (Map<String, Object>) uploadResultMap.get(DATA_KEY);
                if (dataMap != null && dataMap.containsKey("url")) {
                    url = (String) dataMap.get("url");
                }
            }
            LogUtils.info(TAG, "uploadFile >>result resultJson = " + resultJson);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(outStream);

            if (httpHttpURLConnection != null) {
                httpHttpURLConnection.disconnect();
            }

        }
        return url;
    }

    /**
     * 上传图片文件
     *
     * @param path     图片地址
     * @param type     上传文件类型
     * @param infoType 上传证件相关信息
     * @return 服务器返回的内容
     */
    public static String uploadPictureFile(String path, PictureType type, String infoType) {
        // Sends a multipart/form-data POST to the URL in setting uploadPic. It carries the fields
        // accountId, pictureType and token, plus the file at path under the part name pictureName.
        // Returns the reply text with a newline after each line, or an empty string on any
        // exception inside the try. All five PictureType constants have a case, so the file part
        // is always added and default does not run.
        String result = "";
        // A fresh random boundary per request; it must not appear inside any part's content.
        String BOUNDARY = java.util.UUID.randomUUID().toString(); //边界标识
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        // These lookups run outside the try, so an exception from them reaches the caller instead
        // of producing an empty result.
        String accountId = UserManager.getUser().getAccountId();
        String token = SPManager.getStringValue("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("pictureType", PictureType.getValue(type));
        params.put("token", token);

        Map<String, String> file = new HashMap<>();
        switch (type) {
            case TOU_XIANG:
                file.put("pictureName", accountId + "_" + PictureType.getValue(type) + ".png"); //请求的名字
                break;
            case XING_SHI_ZHENG_SHOU_YE:
                file.put("pictureName", accountId + "_" + infoType + "_" + PictureType.getValue(type) + ".png"); //请求的名字
                break;
            case XING_SHI_ZHENG_FU_YE:
                file.put("pictureName", accountId + "_" + infoType + "_" + PictureType.getValue(type) + ".png"); //请求的名字
                break;
            case JIA_SHI_ZHENG_SHOU_YE:
                file.put("pictureName", accountId + "_" + infoType + "_" + PictureType.getValue(type) + ".png"); //请求的名字
                break;
            case JIA_SHI_ZHENG_FU_YE:
                file.put("pictureName", accountId + "_" + infoType + "_" + PictureType.getValue(type) + ".png"); //请求的名字
                break;
            default:
                break;
        }
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        // The setting is read with a built-in URL as second argument, and getModelValue is called
        // outside the try, so the returned setting must be non-null.
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("uploadPic", "http://mobile.upload.example:9092/appmsg/appUploadPicture");
        String RequestURL = setting.getModelValue();
        try {
            LogUtils.debug(TAG, "upload file:url=" + RequestURL);
            conn = (HttpURLConnection) new URL(RequestURL).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true); // 允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary named in Content-Type must match the one written between the parts
            // below.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);

            outStream = new DataOutputStream(conn.getOutputStream());

            //发送普通字段
            StringBuffer sb = new StringBuffer();
            // Each field part is CRLF, "--", the boundary and CRLF, then its disposition line and
            // a blank line, then the value. For example, token "abc" becomes CRLF --B CRLF
            // Content-Disposition: form-data; name="token" CRLF CRLF abc. HashMap order decides
            // the field order.
            for (Map.Entry<String, String> entry : params.entrySet()) {//构建表单字段内容
                String inputName = entry.getKey();
                String inputValue = entry.getValue();
                // A field with a null value is left out of the form.
                if (inputValue == null) {
                    continue;
                }
                sb.append(LINE_END);
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"" + inputName + "\"" + LINE_END + LINE_END);
                sb.append(inputValue);
            }

            outStream.write(sb.toString().getBytes());

            // The built name stored in the file map is only checked for null; the filename sent in
            // the part is the file's own name taken from path.
            for (Map.Entry<String, String> entry : file.entrySet()) {//构建文件字段内容
                String inputName = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    continue;
                }
                File fileE = new File(path);
                String fileName = fileE.getName();
                String suffix = "";
                if (fileName.endsWith(".png")) {
                    suffix = "";
                }
                if (suffix.equals("")) {
                    suffix = "";
                }

                StringBuffer contentBody = new StringBuffer();
                contentBody.append(LINE_END);
                contentBody.append(PREFIX).append(BOUNDARY).append(LINE_END);
                contentBody.append("Content-Disposition: form-data; name=\"" + inputName + "\"");
                contentBody.append("; filename=\"" + fileName + "\"" + LINE_END);
                contentBody.append("Content-Type:" + suffix + LINE_END + LINE_END);
                outStream.write(contentBody.toString().getBytes());
                // Streams the file in 1 MB chunks so the image is not held whole in memory; a
                // missing file throws here, and the method returns an empty string.
                DataInputStream in = new DataInputStream(new FileInputStream(fileE));
                int bytes = 0;
                byte[] bufferOut = new byte[1024 * 1024];
                while ((bytes = in.read(bufferOut)) != -1) {
                    outStream.write(bufferOut, 0, bytes);
                }
                in.close();
            }
            // The closing delimiter is CRLF, "--", the boundary, "--", CRLF; the trailing "--"
            // marks the end of the multipart body.
            byte[] endData = (LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();//最后的结束标识
            outStream.write(endData);
            outStream.flush();
            outStream.close();

            //读取返回数据
            StringBuffer strBuf = new StringBuffer();
            // InputStreamReader with no charset decodes with the platform default; getInputStream
            // throws for error statuses, which leaves the result empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            result = strBuf.toString();
            reader.close();

        } catch (Exception e) {
            LogUtils.error(TAG, "发送POST请求出错。", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Each constant maps to a two-digit code, 01 to 05 in declaration order, which is sent as
     * pictureType and built into the pictureName entry.
     */
    public enum PictureType {
        TOU_XIANG, XING_SHI_ZHENG_SHOU_YE, XING_SHI_ZHENG_FU_YE, JIA_SHI_ZHENG_SHOU_YE, JIA_SHI_ZHENG_FU_YE;

        /**
         * A null type throws NullPointerException at the switch; the empty default result is
         * returned only for a constant with no case.
         */
        public static String getValue(PictureType type) {
            String typeValue = "";
            switch (type) {
                case TOU_XIANG:
                    typeValue = "01";
                    break;
                case XING_SHI_ZHENG_SHOU_YE:
                    typeValue = "02";
                    break;
                case XING_SHI_ZHENG_FU_YE:
                    typeValue = "03";
                    break;
                case JIA_SHI_ZHENG_SHOU_YE:
                    typeValue = "04";
                    break;
                case JIA_SHI_ZHENG_FU_YE:
                    typeValue = "05";
                    break;
                default:
                    break;
            }
            return typeValue;
        }
    }

}
