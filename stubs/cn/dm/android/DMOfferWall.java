// Stand-in for the 多盟 (cn.dm.android) offer-wall SDK: showing the wall only toasts its name and user.
package cn.dm.android;

import android.content.Context;
import android.widget.Toast;

public class DMOfferWall {
	private static DMOfferWall instance = new DMOfferWall();
	private static String userId = "";

	/**
	 * publisherId is ignored in this stub, while the 多盟 SDK's own init uses it.
	 */
	public static void init(Context context, String publisherId, String uid) {
		userId = uid;
	}

	public static DMOfferWall getInstance(Context context) {
		return instance;
	}

	public void showOfferWall(Context context) {
		Toast.makeText(context, "多盟积分墙 用户" + userId, Toast.LENGTH_SHORT).show();
	}
}
