// Stand-in for the 赢告 (com.solretix.android.offers) SDK's add-score plumbing (own one-letter name kept): keeps
// the listener; points arrive only through award().
package com.solretix.android.offers;

import android.content.Context;

public final class o {
	private static AddScoreListener listener;

	static void a(Context context, AddScoreListener l) {
		listener = l;
	}

	/** Award (called by a test or run, blocking): POSTs to s.a + "adreq/a/h/adsh5.action" and answers the kept listener. */
	public static void award(Context context, int score) {
		AddScoreListener l = listener;
		if (l == null) {
			return;
		}
		int total;
		String unit;
		try {
			String ret = ab.c(context, "adreq/a/h/adsh5.action", score, "积分添加失败");
			total = Integer.parseInt(p.a(ret, "c"));
			unit = p.a(ret, "unit");
		} catch (Exception e) {
			l.addScoreFaild(String.valueOf(e.getMessage()));
			return;
		}
		l.addScoreSucceed(total, score, unit);
	}
}
