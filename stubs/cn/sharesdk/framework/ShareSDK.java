// Stand-in for ShareSDK (social sharing): hands out the Platform of a name; sharing goes through
// Android's own ACTION_SEND chooser (see Platform).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	/**
	 * Only logs, unlike ShareSDK, which sets itself up here.
	 */
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}

	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "stopSDK");
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
