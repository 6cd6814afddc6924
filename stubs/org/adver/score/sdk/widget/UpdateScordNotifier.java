// Stand-in for the 易积分 (org.adver.score) SDK: the score-update callback the app registers.
package org.adver.score.sdk.widget;

public interface UpdateScordNotifier {
	void updateScoreSuccess(int type, int current, int change, String unit);

	void updateScoreFailed(int errorCode, int offerId, String error);
}
