// Stand-in for the 椰果 (cn.talrozo) SDK's settings: the "talrozo" SharedPreferences.
package cn.talrozo;

import android.content.Context;
import android.content.SharedPreferences;

public class TalrozoSharedPreferenceUtil {
	private final SharedPreferences sp;

	private TalrozoSharedPreferenceUtil(Context context) {
		sp = context.getSharedPreferences("talrozo", Context.MODE_PRIVATE);
	}

	public static TalrozoSharedPreferenceUtil getInstance(Context context) {
		return new TalrozoSharedPreferenceUtil(context);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
}
