// Stand-in for the 有米 (net.youmi.android.offers) offer wall: showing it only toasts its name.
package net.youmi.android.offers;

import android.content.Context;
import android.widget.Toast;

public class OffersManager {
	private Context context;

	public static OffersManager getInstance(Context context) {
		OffersManager m = new OffersManager();
		m.context = context;
		return m;
	}

	public void showOffersWall() {
		Toast.makeText(context, "有米积分墙", Toast.LENGTH_SHORT).show();
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}
}
