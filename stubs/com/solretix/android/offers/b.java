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
		String msg = "消耗积分失败", unit = "";
		int total = -1;
		try {
			String ret = ab.b(context, "adreq/a/h/opsh5.action", score);
			if (ret != null && "1".equals(p.a(ret, "ret"))) {
				total = Integer.parseInt(p.a(ret, "c"));
				unit = p.a(ret, "unit");
			} else if (ret != null) {
				msg = p.a(ret, "msg");
			}
		} catch (Exception e) {
			msg = String.valueOf(e.getMessage());
		}
		if (l == null) {
			return;
		}
		if (total >= 0) {
			l.spendScoreSucceed(total, score, unit);
		} else {
			l.spendScoreFaild(msg);
		}
	}
}
