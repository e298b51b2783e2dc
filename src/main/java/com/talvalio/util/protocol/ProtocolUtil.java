/*
 * Wraps request bodies in an encrypted JSON envelope and unwraps server replies, using the key and
 * key version stored in SPManager. buildRequestJson encrypts the body with the stored key and adds
 * protocolVersion and keyVersion, and sendRequest posts it through HttpClientManager.
 * parseResponse turns the returned map into either decrypted JSON or a synthetic error JSON of the
 * form {code, msg, data}. fetchNewKeyVersion requests a fresh key and stores it with its version,
 * so it must succeed before encrypted calls can be understood by the server.
 */
package com.talvalio.util.protocol;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.BaseApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.GetKeyResult;
import com.talvalio.util.crypto.CryptoHelper;
import com.talvalio.util.crypto.TimeCrypto;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ProtocolUtil {
	private static final String TAG = "ProtocolUtil";
	public static final String CODE_SUCCESS = "1000";
	public static final String CODE_KEY_INVALID = "900";
	public static final String CODE_PARSE_FAIL = "901";

	/**
	 * Has the same value as CODE_KEY_INVALID, so checks against either one match the same reply.
	 */
	public static final String CODE_KEY_ERROR = "900";
	public static final String CODE_BAD_SIGNATURE = "4001";
	public static final String CODE_EXPIRED_TOKEN = "4002";
	public static final String CODE_PLATE_NOT_FOUND = "2101";
	public static final String CODE_QUERY_FAILED = "2102";
	public static final String CODE_QUOTA_EXCEEDED = "2103";
	public static final String CODE_SERVICE_BUSY = "2104";
	public static final String CODE_MAINTENANCE = "2105";

	/**
	 * Computed once when the class loads, so later changes to the cached config value are not
	 * picked up.
	 */
	public static final String PROTOCOL_URL = CouponConfig.getCachedValue()
			+ "/protocol/protocol.gdo";
	public static final String PARAM_PROTOCOL_VERSION = "protocolVersion";
	public static final String PARAM_KEY_VERSION = "keyVersion";
	public static final String PARAM_DATA = "data";
	public static final String PARAM_CODE = "code";
	public static final String PARAM_MSG = "msg";

	public static Gson gson = AppUtils.createGson();

	public static String requestPlain(String url, String sourceRequest) {

		return sendRequest(url, sourceRequest, "", false);
	}

	public static String requestEncrypted(String url, String sourceRequest) {
		return sendRequest(url, sourceRequest, "", true);
	}

	/**
	 * Both modes wrap the body through buildRequestJson; isAes only chooses which
	 * HttpClientManager post method is used. tipStr prefixes each log line.
	 */
	public static String sendRequest(String url, String sourceRequest,
			String tipStr, boolean isAes) {
		LogUtils.logInfoTagged(TAG, tipStr + " Request url:" + url);
		String request = buildRequestJson(sourceRequest);

		String response = null;
		HttpClientManager client = new HttpClientManager();
		if (isAes) {
			response = parseResponse(client.postEncryptedShort(url, request));
		}else { // no aes used

			response = parseResponse(client.postEncrypted(url, request));
		}
		LogUtils.logInfoTagged(TAG, tipStr + " Request:" + sourceRequest);
		LogUtils.logInfoTagged(TAG, tipStr + " Response:" + response);
		return response;
	}



	/**
	 * 构建请求参数<br/>
	 * 将参数用 key 加密后放入 data, 并加入 protocolVersion, keyVersion
	 */
	public static String buildRequestJson(String body) {
		// The key comes from SPManager.getDecryptedTime(), and keyVersion tells the server which
		// key was used.
		Map<String, String> params = new HashMap<String, String>();
		String encoded = CryptoHelper.encrypt(SPManager.getDecryptedTime(),
				body);
		params.put(PARAM_PROTOCOL_VERSION, "1.0");
		params.put(PARAM_KEY_VERSION, SPManager.getCheckValue());
		params.put(PARAM_DATA, encoded);
		return gson.toJson(params);
	}

	public static String buildEncryptedBody(String body) {
		return buildRequestJson(body);
	}

	/**
	 * The response map must not be null. Code "200" means its data field holds a JSON map whose
	 * own data field is decrypted with the stored key. A parse exception leaves aesTestResult as
	 * the empty map, so an inner data field that is unparseable or missing gives code 901. Any
	 * other code is returned as error JSON, and a missing code becomes 900 through
	 * buildErrorResponse.
	 */
	public static String parseResponse(Map<String, String> response) {
		Map<String, String> aesTestResult = new HashMap<String, String>();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		String resultJson = null;
		if (response.get(PARAM_CODE) != null) {
			if ("200".equals(response.get(PARAM_CODE))) { // 成功
				try {
					aesTestResult = gson.fromJson(response.get(PARAM_DATA),
							response.getClass());
				} catch (Exception e) {
					LogUtils.logErrorThrowable("", e);
					buildErrorResponse(response.get(PARAM_CODE));
				}
				if (aesTestResult == null || TextUtils.isEmpty(aesTestResult.get(PARAM_DATA))) {
					resultJson = buildErrorResponse(CODE_PARSE_FAIL);
				} else {
					String resultJsonString = CryptoHelper.decrypt(
							SPManager.getDecryptedTime(), aesTestResult.get(
									PARAM_DATA).toString());
					resultJson = resultJsonString;
				}

			} else {
				// Code "900" is only logged differently; both branches build the same error JSON.
				if ("900".equals(response.get(PARAM_CODE))) {
					LogUtils.logErrorNamed("parsedData", "invalid key");
					resultJson = buildErrorResponse(response.get(PARAM_CODE));
				} else {
					resultJson = buildErrorResponse(response.get(PARAM_CODE));
				}
			}
		} else {
			resultJson = buildErrorResponse(response.get(PARAM_CODE));
		}
		// Reached only when decrypt returns null, in which case the caller gets "{}".
		if (resultJson == null) {
			returnMap = new HashMap<String, Object>();
			return gson.toJson(returnMap);
		}
		return resultJson;
	}

	/**
	 * A parse exception gives code 901 with an empty data map, and Gson returns null for null or
	 * empty input, so the caller always gets a BaseResponse.
	 */
	public static BaseResponse parseBaseResponse(String responseJson) {
		BaseResponse parseResult = new BaseResponse();
		try {
			parseResult = gson.fromJson(
					responseJson, BaseResponse.class);

		} catch (Exception e) {
			LogUtils.logErrorTagged(TAG, "An unknow error occur ", e);
			parseResult.setCode(CODE_PARSE_FAIL);
			parseResult.setMsg("fail to parseBaseResponseJsonByGson");
			parseResult.setData(new HashMap<>());
		}
		if (parseResult == null) { // null value of a responseJson
			parseResult = new BaseResponse();
		}
		return parseResult;
	}

	/**
	 * 访问服务器获取key设置到SPManager
	 */
	public static boolean fetchNewKeyVersion() {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_KEY_VERSION, SPManager.getCheckValue());
		// 添加公共参数
		Map<String, Object> requestParams = BaseApi.addCommonParams(parameters);
		requestParams.put("command", "Protocol.getNewKeyVersion");
		requestParams.put("params", params);

		String requestContent = gson.toJson(requestParams);
		// This reply is still wrapped by buildRequestJson with whatever key is currently stored.
		String returnStr = ProtocolUtil.requestPlain(PROTOCOL_URL,
				requestContent);

		// 解析返回协议
		GetKeyResult result = null;
		Map<String, String> returnMap = new HashMap<String, String>();
		Map<String, Object> returnInfo = (Map<String, Object>) gson
				.fromJson(returnStr, returnMap.getClass());
		// Success here is the application code "1000", checked after parseResponse has already
		// handled the transport code "200".
		if (CODE_SUCCESS.equals(returnInfo.get(PARAM_CODE))) {

			String strData = "" + returnInfo.get(PARAM_DATA);
			result = gson.fromJson(strData,
					GetKeyResult.class);

			if (result.isSuccess()) {

				String updateSuccessKey = result.getKey();
				String updateSuccessVersion = result.getVersion();
				// 记录获取 key 的时间戳
				SPManager.setNowTime(Calendar.getInstance().getTimeInMillis());
				try {
					// key 转换后再保存
					updateSuccessKey = TimeCrypto.encrypt(updateSuccessKey);
				} catch (Exception e) {
					LogUtils.logErrorTagged(TAG, "", e);
				}
				SPManager.setEncryptedTime(updateSuccessKey);
				// 保存 version 信息
				SPManager.setCheckValue(updateSuccessVersion);
				SPManager.setUpdateKeySuccess(true);
				return true;
			}
		}

		return false;

	}

	// 构建错误的响应报文
	private static String buildErrorResponse(String resultCode) {
		// A null or empty code becomes "900".
		if (TextUtils.isEmpty(resultCode)) {
			resultCode = CODE_KEY_INVALID;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		Map<String, String> data = new HashMap<String, String>();
		param.put(PARAM_CODE, resultCode);
		param.put(PARAM_MSG, "");
		param.put(PARAM_DATA, data);
		return gson.toJson(param);
	}

}
