// Stand-in for the 赢告 (com.solretix.android.offers) SDK's spend thread (own one-letter name kept): POSTs to
// s.a + "adreq/a/h/opsh5.action" and answers AdManager.sListener.
package com.solretix.android.offers;

import android.content.Context;

final class b extends Thread {
	private final int score;
	private final Context context;

	b(int score, Context context) {
		this.score = score;
		this.context = context;
	}

	@Override
	public void run() {
		SpendScoreListener l = AdManager.sListener;
		int total;
		String unit;
		try {
			String ret = ab.c(context, "adreq/a/h/opsh5.action", score, "消耗积分失败");
			total = Integer.parseInt(p.a(ret, "c"));
			unit = p.a(ret, "unit");
		} catch (Exception e) {
			if (l != null)
				l.spendScoreFaild(String.valueOf(e.getMessage()));
			return;
		}
		if (l != null)
			l.spendScoreSucceed(total, score, unit);
	}
}
