/*
 * Sends a JSON string as an HTTP POST and returns a map with a "code" and, when the server
 * answered, a "data" entry. Each instance keeps its own header and cookie maps. Cookies from
 * Set-Cookie headers of a 200 response are collected into the cookie map.
 */
package com.drarinor.cxystatistics.transport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpPoster {

	private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	private static final int READ_TIMEOUT_MS = 15 * 1000;
	
	private Map<String, String> cookies;
	private Map<String, String> requestHeaders;

	public HttpPoster() {
		requestHeaders = new HashMap<>();
		cookies = new HashMap<>();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map<String, Object> postJson(String uriString, String param) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		HttpURLConnection conn = null;
		Map<String, Object> result = new HashMap<>();
		int responseCode = -1;
		try {
			// Uses the platform default charset to turn the JSON into bytes.
			byte[] data = param.getBytes();
			conn = (HttpURLConnection) new URL(uriString).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);// milliseconds
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("content-type", "application/json");
			conn.setRequestMethod("POST");

			if (requestHeaders != null) {
				for (String key : requestHeaders.keySet()) {
					conn.addRequestProperty(key, requestHeaders.get(key));
				}
			}
			conn.getOutputStream().write(data, 0, data.length);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();// remember to close OutputStream
			responseCode = conn.getResponseCode();
			// Only a 200 status reads the body. Any other status gives empty data, with the status
			// number as the code.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				int len;
				while (true) {
					len = is.read(bs, 0, 1024);
					if (len != -1) {
						baos.write(bs, 0, len);
					} else {
						break;
					}
				}
				Map<String, List<String>> map = conn.getHeaderFields();
				Iterator<String> it = map.keySet().iterator();
				String key = null;
				List<String> list;
				while (it.hasNext()) {
					key = it.next();
					list = map.get(key);
					for (int i = 0; i < list.size(); i++) {
						String value = list.get(i);
						if ("Set-Cookie".equals(key)) {
							// Keeps only the first name=value pair, so "sid=ab12; Path=/" stores
							// sid → ab12. A value with no '=' throws and ends in the catch block.
							String[] vs = value.split(";")[0].split("=");
							cookies.put(vs[0], vs[1]);
						}
					}
				}
				result.put("data", new String(baos.toByteArray()));
			} else {
				result.put("data", "");
			}
			result.put("code", responseCode + "");
		} catch (Exception e) {
			// A timeout gets code "4002". Other failures return a map that may lack both code and
			// data, and Api callers treat that as a failed request.
			if (e instanceof SocketTimeoutException) {
				result.put("code", "4002");
			}
			return result;
		} finally {
			CloseUtils.closeQuietly(is);
			CloseUtils.closeQuietly(baos);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
