// Stand-in for the 赢告 (com.solretix.android.offers) SDK's settings (own one-letter name kept): SharedPreferences.
package com.solretix.android.offers;

import android.content.Context;

final class aj {
	/** Key handed to d.a / d.c (unused there: the stand-in passes text through). */
	static final String e = "solretix";
	/** Preferences file of the app id and of d(...). */
	static final String f = "solretix";

	static void a(Context context, String appId) {
		a(context, f, "appid", appId);
	}

	static void a(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static String a(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	static void d(Context context, String key, String value) {
		a(context, f, key, value);
	}
}
