// Stand-in for the 赢告 (com.solretix.android.offers) SDK: the add-score callback the app registers.
package com.solretix.android.offers;

public interface AddScoreListener {
	void addScoreSucceed(int totalScore, int increaseScore, String unit);

	void addScoreFaild(String message);
}
