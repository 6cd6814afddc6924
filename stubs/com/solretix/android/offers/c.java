// Stand-in for the 赢告 (com.solretix.android.offers) SDK's total-score thread (own one-letter name kept): runs
// AdManager.getAllscore and answers the listener.
package com.solretix.android.offers;

import android.content.Context;

final class c extends Thread {
	private final TotalScoreListenter listener;
	private final Context context;

	c(TotalScoreListenter listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		aj.d(context, "allScore", "");
		int total = AdManager.getAllscore(context);
		// getAllscore stores "allScore" only for an answer it could read
		if (com.solretix.android.a.b.b(aj.a(context, aj.f, "allScore"))) {
			listener.getTotalScoreSucceed(total, aj.a(context, aj.f, "unit"));
		} else {
			listener.getTotalScoreFaild("获取积分失败");
		}
	}
}
