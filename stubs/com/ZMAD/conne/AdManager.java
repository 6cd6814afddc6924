// Stand-in for the 指盟 (com.ZMAD) offer-wall SDK: keeps the user id that the wall toast names.
package com.ZMAD.conne;

import android.content.Context;

public class AdManager {
	public static String userId = "";
	private String uid;

	public AdManager(Context context, String appId, String uid) {
		this.uid = uid;
	}

	public void init() {
		userId = uid;
	}
}
