// Stand-in for the 易积分 (org.adver.score) SDK: keeps the registered notifier; points arrive only through award().
package org.adver.score.sdk;

import android.content.Context;

import org.adver.score.sdk.widget.UpdateScordNotifier;

public class YjfSDK {
	private static YjfSDK instance;
	private UpdateScordNotifier notifier;
	private int total = 0;

	public static YjfSDK getInstance(Context context, UpdateScordNotifier notifier) {
		if (instance == null) {
			instance = new YjfSDK();
		}
		if (notifier != null) {
			instance.notifier = notifier;
		}
		return instance;
	}

	public void initInstance(String appId, String appKey, String devId, String channel) {
	}

	public void recordAppClose() {
		notifier = null;
	}

	/** Award (called by a test or run): the registered notifier gets updateScoreSuccess(3, total, change, "积分"). */
	public static void award(int change) {
		if (instance == null || instance.notifier == null) {
			return;
		}
		instance.total += change;
		instance.notifier.updateScoreSuccess(3, instance.total, change, "积分");
	}
}
