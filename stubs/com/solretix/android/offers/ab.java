// Stand-in for the 赢告 (com.solretix.android.offers) SDK's transport (own one-letter name kept): POST of the body.
package com.solretix.android.offers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

final class ab {
	static String a(Context context, String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** POSTs the PhoneInfo body with "score" to s.a + path; the answer, or null when it fails the check. */
	static String b(Context context, String path, int score) throws IOException {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("score", score + "");
		String ret = a(context, s.a + path, d.c(PhoneInfo.getJson(context, args), aj.e));
		return com.solretix.android.a.b.d(ret) ? ret : null;
	}

	/** b, accepted: the answer with "ret" 1; else an Exception with the refusal's msg, or fail when the answer fails the check. */
	static String c(Context context, String path, int score, String fail) throws Exception {
		String ret = b(context, path, score);
		if (ret == null)
			throw new Exception(fail);
		if (!"1".equals(p.a(ret, "ret")))
			throw new Exception(p.a(ret, "msg"));
		return ret;
	}
}
