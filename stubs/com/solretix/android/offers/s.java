// Stand-in for the 赢告 (com.solretix.android.offers) SDK's server address (own one-letter name kept): System property api.base.
package com.solretix.android.offers;

final class s {
	static String a = System.getProperty("api.base", "http://127.0.0.1:8080/");
}
