// Stand-in for the 有米 (net.youmi.android) SDK: app registration with the network.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static AdManager instance = new AdManager();

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
