// Stand-in for the 有米 (net.youmi.android.offers) SDK: keeps the registered notifies; points arrive only through award().
package net.youmi.android.offers;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class PointsManager {
	private static final CopyOnWriteArrayList<PointsEarnNotify> notifies = new CopyOnWriteArrayList<PointsEarnNotify>();
	private static final PointsManager instance = new PointsManager();

	public static PointsManager getInstance(Context context) {
		return instance;
	}

	public void registerPointsEarnNotify(PointsEarnNotify notify) {
		notifies.addIfAbsent(notify);
	}

	public void unRegisterPointsEarnNotify(PointsEarnNotify notify) {
		notifies.remove(notify);
	}

	/** Award (called by a test or run): each registered notify gets one order of the given points. */
	public static void award(Context context, int points) {
		for (PointsEarnNotify n : notifies) {
			EarnPointsOrderList list = new EarnPointsOrderList();
			list.add(new EarnPointsOrderInfo(points));
			n.onPointEarn(context, list);
		}
	}
}
