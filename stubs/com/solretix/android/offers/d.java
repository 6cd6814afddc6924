// Stand-in for the 赢告 (com.solretix.android.offers) SDK's body coder (own one-letter name kept): the stand-in
// has no cipher, both calls hand the text on unchanged.
package com.solretix.android.offers;

final class d {
	static String a(String text, String key) {
		return text;
	}

	static String c(String text, String key) {
		return text;
	}
}
