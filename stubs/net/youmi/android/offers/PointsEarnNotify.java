// Stand-in for the 有米 (net.youmi.android.offers) SDK: the points-earned callback.
package net.youmi.android.offers;

import android.content.Context;

public interface PointsEarnNotify {
	void onPointEarn(Context context, EarnPointsOrderList list);
}
