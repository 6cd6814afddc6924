// Stand-in for the 赢告 (com.solretix.android.offers) SDK's JSON reader (own one-letter name kept).
package com.solretix.android.offers;

import org.json.JSONException;
import org.json.JSONObject;

final class p {
	static String a(String json, String field) throws JSONException {
		return new JSONObject(json).optString(field);
	}
}
