// Stand-in for the 椰果 (cn.talrozo) SDK's helpers: the device uid from initapp, device ids, installed apps, links.
package cn.talrozo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TalrozoUtil {
	/** The uid the ad server gave in its initapp answer; "" until then. */
	public static String getUid(Context context) {
		return TalrozoSharedPreferenceUtil.getInstance(context).getString("uid");
	}

	public static String getIMMI() {
		return Build.SERIAL;
	}

	public static String checkLocalAddress(String address) {
		if (address == null || "null".equals(address.trim())) {
			return "";
		}
		return address.trim();
	}

	/** Package names of the installed non-system apps, comma separated. */
	public static String getAppInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
			if (p.applicationInfo == null || (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				sb.append(sb.length() > 0 ? "," : "").append(p.packageName);
			}
		}
		return sb.toString();
	}

	public static boolean openApp(Context context, String packageName) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (i == null) {
			return false;
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	/** The query parameters of a link, values URL-decoded. */
	public static Map<String, String> paramURL(String url) {
		Map<String, String> map = new HashMap<String, String>();
		for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				String v = kv.substring(e + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception ex) {
				}
				map.put(kv.substring(0, e), v);
			}
		}
		return map;
	}
}
