// Stand-in for the 点乐 (com.dlnetwork) offer-wall SDK: showing the wall only toasts its name and user.
package com.dlnetwork;

import android.content.Context;
import android.widget.Toast;

public class Dianle {
	private static String userId = "";

	public static void initGoogleContext(Context context, String appId) {
	}

	public static void setCurrentUserID(Context context, String id) {
		userId = id;
	}

	public static void showOffers(Context context) {
		Toast.makeText(context, "点乐积分墙 用户" + userId, Toast.LENGTH_SHORT).show();
	}
}
