// Stand-in for the 赢告 (com.solretix.android.offers) SDK's request body: JSON with appid, userid (the app's, else
// an id of this install) and the extra args.
package com.solretix.android.offers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class PhoneInfo {
	static String getJson(Context context, HashMap<String, Object> args) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", aj.a(context, aj.f, "appid"));
			String userid = AdManager.getUserID(context);
			if (!com.solretix.android.a.b.b(userid)) {
				// no user id set by the app: this install's own id
				userid = aj.a(context, aj.f, "installid");
				if (!com.solretix.android.a.b.b(userid)) {
					userid = UUID.randomUUID().toString();
					aj.d(context, "installid", userid);
				}
			}
			json.put("userid", userid);
			if (args != null) {
				for (Map.Entry<String, Object> e : args.entrySet()) {
					json.put(e.getKey(), e.getValue());
				}
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
