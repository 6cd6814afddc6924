// Stand-in for the 赢告 (com.solretix.android.offers) SDK: the total-score callback.
package com.solretix.android.offers;

public interface TotalScoreListenter {
	void getTotalScoreSucceed(int totalScore, String unit);

	void getTotalScoreFaild(String message);
}
