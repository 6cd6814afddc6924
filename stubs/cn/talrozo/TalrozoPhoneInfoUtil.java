// Stand-in for the 椰果 (cn.talrozo) SDK's device description (TelephonyManager, Build, Locale, ConnectivityManager).
package cn.talrozo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class TalrozoPhoneInfoUtil {
	private final Context context;

	private TalrozoPhoneInfoUtil(Context context) {
		this.context = context;
	}

	public static TalrozoPhoneInfoUtil getInstance(Context context) {
		return new TalrozoPhoneInfoUtil(context);
	}

	private TelephonyManager tm() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		try {
			return tm().getDeviceId();
		} catch (Throwable t) {
			return "";
		}
	}

	public String getIMSI() {
		try {
			return tm().getSubscriberId();
		} catch (Throwable t) {
			return "";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getNetType() {
		try {
			NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return ni == null ? "none" : ni.getTypeName();
		} catch (Throwable t) {
			return "none";
		}
	}

	/** The device's local id (ANDROID_ID): callers use ""+instance as the uuid. */
	@Override
	public String toString() {
		try {
			return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Throwable t) {
			return "";
		}
	}
}
