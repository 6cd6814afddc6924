// Stand-in for the 万普 (cn.waps) offer-wall SDK: showing the wall only toasts its name and user.
package cn.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public static AppConnect getInstance(String appId, String appPid, Context context) {
		return getInstance(context);
	}

	public void showOffers(Context context, String userId) {
		Toast.makeText(context, "万普积分墙 用户" + userId, Toast.LENGTH_SHORT).show();
	}

	public void close() {
		instance = null;
	}
}
