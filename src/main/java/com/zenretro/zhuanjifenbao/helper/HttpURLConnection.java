/*
 * Sends one request and returns the UTF-8 body: raw for doPost, and parsed as a JSON array or
 * object for the two GET wrappers. All three go through request. It joins the map into key=value
 * pairs separated by ampersands, in the map's iteration order, and either appends them to the URL
 * for GET or writes them as the form body for POST.
 */
package com.zenretro.zhuanjifenbao.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口请求
 */
public class HttpURLConnection {

	/**
	 * GET请求，返回JSON数组每个元素的文本
	 */
	public static String[] doGet(String url, Map<String, Object> params) throws Exception {
		JSONArray array = new JSONArray(request(url, params, false));
		String[] data = new String[array.length()];
		for (int i = 0; i < data.length; i++) {
			// Each element becomes its JSON text, so nested objects come back as strings that the
			// caller must parse again.
			data[i] = array.get(i).toString();
		}
		return data;
	}

	/**
	 * GET请求，返回一个JSON对象
	 */
	public static JSONObject doGetSingle(String url, Map<String, Object> params) throws Exception {
		return new JSONObject(request(url, params, false));
	}

	/**
	 * 表单POST请求，返回内容
	 */
	public static String doPost(String url, Map<String, Object> params) throws Exception {
		return request(url, params, true);
	}

	private static String request(String url, Map<String, Object> params, boolean post) throws Exception {
		// GET的参数由调用者编码，POST的参数在这里编码
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			String value = String.valueOf(entry.getValue());
			query.append(entry.getKey()).append('=').append(post ? URLEncoder.encode(value, "UTF-8") : value);
		}
		// For GET, e.g. act=version is appended as url?act=version; a null value becomes the text
		// null through String.valueOf.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
		// Both timeouts are ten seconds. A timeout, like an error status surfacing from
		// getInputStream, propagates to the caller as an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			body.write(buf, 0, len);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
