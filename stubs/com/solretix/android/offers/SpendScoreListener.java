// Stand-in for the 赢告 (com.solretix.android.offers) SDK: the spend-score callback.
package com.solretix.android.offers;

public interface SpendScoreListener {
	void spendScoreSucceed(int totalScore, int spendScore, String unit);

	void spendScoreFaild(String message);
}
