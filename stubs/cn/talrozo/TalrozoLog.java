// Stand-in for the 椰果 (cn.talrozo) SDK's debug log switch.
package cn.talrozo;

import android.util.Log;

public class TalrozoLog {
	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void v(String tag, String msg) {
		if (enabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}
