// Stand-in for the 有米 (net.youmi.android.offers) SDK: one earned-points order.
package net.youmi.android.offers;

public class EarnPointsOrderInfo {
	private final int points;

	public EarnPointsOrderInfo(int points) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}
}
