// Stand-in for the 椰果 (cn.talrozo) SDK's HTTP layer: form POST of the params (plus "sign") to
// api.base + "api.php" + path; api.base is the System property (default http://127.0.0.1:8080/).
package cn.talrozo;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class TalrozoHttpManage {
	private static final TalrozoHttpManage instance = new TalrozoHttpManage();
	private static final AtomicLong requestId = new AtomicLong();

	public static TalrozoHttpManage getInstance(Context context) {
		return instance;
	}

	public String getSigniture(String params) {
		return TalrozoCryptoUtil.md5(params + Talrozo.appID);
	}

	/** POSTs on a background thread and returns the request id; the initapp answer's uid is stored for getUid. */
	public long asynRequest(final Context context, final String path, final LinkedHashMap<String, Object> params) {
		final long id = requestId.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = synRequest(context, path, params, id);
					if ("/Second_1/initapp".equals(path)) {
						JSONObject json = new JSONObject(body);
						if (json.optInt("status") == 200 && json.optString("uid").length() > 0) {
							TalrozoSharedPreferenceUtil.getInstance(context).putString("uid", json.optString("uid"));
						}
					}
				} catch (Exception e) {
					TalrozoLog.v("asynRequest", path + " " + e);
				}
			}
		}).start();
		return id;
	}

	/** Blocking POST; returns the answer body. */
	public String synRequest(Context context, String path, LinkedHashMap<String, Object> params, long time) throws Exception {
		StringBuilder raw = new StringBuilder(), form = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue().toString();
			raw.append(raw.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(v);
			form.append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8")).append('&');
		}
		form.append("sign=").append(getSigniture(raw.toString()));
		String base = System.getProperty("api.base", "http://127.0.0.1:8080/");
		HttpURLConnection c = (HttpURLConnection) new URL(base + "api.php" + path).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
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
}
