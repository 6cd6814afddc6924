// Stand-in for the 有米 (net.youmi.android.offers) SDK: the list of earned-points orders.
package net.youmi.android.offers;

import java.util.ArrayList;

public class EarnPointsOrderList extends ArrayList<EarnPointsOrderInfo> {
}
