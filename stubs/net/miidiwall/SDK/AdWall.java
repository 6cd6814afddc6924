// Stand-in for the 米迪 (net.miidiwall) SDK: keeps the running total (starts 0); points arrive only through award().
package net.miidiwall.SDK;

import android.content.Context;
import android.widget.Toast;

public class AdWall {
	private static Context context;
	private static int total = 0;
	private static IAdWallEarnPointsNotifier earnListener;

	public static void init(Context ctx, String appId, String appSecret) {
		context = ctx;
	}

	public static void getPoints(IAdWallGetPointsNotifier notifier) {
		notifier.onReceivePoints("积分", total);
	}

	public static void setEarnPointsListener(IAdWallEarnPointsNotifier listener) {
		earnListener = listener;
	}

	public static void showAppOffers(Context ctx) {
		Toast.makeText(ctx != null ? ctx : context, "米迪积分墙", Toast.LENGTH_SHORT).show();
	}

	/** Award (called by a test or run): the total rises and the earn listener gets the new total. */
	public static void award(int points) {
		total += points;
		if (earnListener != null) {
			earnListener.onEarnPoints("", "", total);
		}
	}
}
