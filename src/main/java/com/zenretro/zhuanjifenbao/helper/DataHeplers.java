/*
 * Shared helpers: endpoint URLs built from one base, file paths on external storage, the cached
 * logged-in user, a profile fetch, QR bitmaps, a download to a fixed file and device-description
 * strings. The user cache is a single stored user that setUserCache replaces whole and
 * getUserCache reads back. getUserInfo feeds it from the API through HttpURLConnection.doGetSingle
 * and jsonObjectToMap. The other helpers are independent static calls.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenretro.zhuanjifenbao.dbhelper.UserInfoHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公共数据与方法
 */
public class DataHeplers {
	/** 接口地址，由系统属性api.base设置 */
	private static final String BASE_URL = System.getProperty("api.base", "http://127.0.0.1:8080/");
	/**
	 * The endpoint fields are built once at class load by plain concatenation onto BASE_URL, so
	 * the base must end with a slash.
	 */
	public static String API_URL = BASE_URL + "api.php";
	public static String WALL_API_URL = BASE_URL + "wall.php";
	public static String SHARE_IMAGE_URL = BASE_URL + "pic/share.png";
	private static final String SD_PATH = Environment.getExternalStorageDirectory() + "/zhuanjifenbao/";
	public static String SHARE_IMAGE = SD_PATH + "share.png";
	public static String IMAGE = SD_PATH + "image.jpg";

	/** 缓存的登录用户，空表示未登录 */
	public static HashMap<String, Object> getUserCache(Context context) {
		return new UserInfoHelper(context).getUser();
	}

	public static void setUserCache(HashMap<String, Object> user, Context context) {
		if (user == null)
			return;
		UserInfoHelper helper = new UserInfoHelper(context);
		// Deleting before adding keeps the cache to one user: the new map replaces whatever was
		// stored instead of sitting beside it.
		helper.delete();
		helper.add(user);
	}

	/** 从接口获取用户资料，失败返回null */
	public static HashMap<String, Object> getUserInfo(String uid) {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "userinfo");
			paramMap.put("uid", uid);
			JSONObject obj = HttpURLConnection.doGetSingle(API_URL, paramMap);
			// A reply that carries a code key is treated as an error answer and yields null, as
			// does any network or JSON exception.
			if (!obj.has("code"))
				return jsonObjectToMap(obj);
		} catch (Exception e) {}
		return null;
	}

	public static HashMap<String, Object> jsonObjectToMap(JSONObject obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps nested objects, arrays and JSON nulls as their org.json values, so only
			// the top level is turned into map entries.
			map.put(key, obj.opt(key));
		}
		return map;
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10 dip at density 1.33
		// gives 13.3 + 0.5 = 13.8, cast to 13.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 生成二维码 */
	public static Bitmap createQRImage(Context context, String text) {
		try {
			int size = dipToPx(context, 200);
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			// Each matrix cell becomes one pixel in row-major order, so a 200 dip code at density
			// 1.5 is a 300 by 300 bitmap; any encoder failure returns null.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}

	/** 下载推广图片到IMAGE */
	public static void initimage(Context context, String url) {
		try {
			InputStream in = new URL(url).openStream();
			// Parent directories are created before the file is opened, and every error is
			// swallowed, so callers cannot tell from this method whether IMAGE was written.
			new java.io.File(IMAGE).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(IMAGE);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {}
	}

	public static String getHeightAndWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first, then height, ending with a semicolon like the other device strings,
		// e.g. 1080*1920;.
		return dm.widthPixels + "*" + dm.heightPixels + ";";
	}

	public static String getInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + ";";
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress() + ";";
		} catch (Exception e) {
			return ";";
		}
	}

	public static String getCpuInfo() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The first line starting with any of the three keys wins, and its value after the
				// colon is trimmed; an unreadable file or no matching line gives an empty string.
				if (line.startsWith("model name") || line.startsWith("Hardware") || line.startsWith("CPU implementer")) {
					reader.close();
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
			reader.close();
		} catch (Exception e) {}
		return "";
	}
}
