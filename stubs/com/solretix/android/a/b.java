// Stand-in for the 赢告 (com.solretix.android.a) SDK's text checks (own one-letter names kept).
package com.solretix.android.a;

public final class b {
	/** Non-empty text. */
	public static boolean b(String text) {
		return text != null && text.trim().length() > 0 && !"null".equals(text.trim());
	}

	/** Looks like a JSON answer. */
	public static boolean d(String text) {
		return b(text) && text.trim().startsWith("{");
	}
}
