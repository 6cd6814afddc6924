// Stand-in for the 桔子 (com.dradalio.main) SDK's log helper. The callers hand the level calls no message, so those log nothing.
package com.dradalio.main;

import android.util.Log;

final class LogUtils {
	static void verbose() {
	}

	static void debug() {
	}

	static void info() {
	}

	static void logException(Exception e) {
		Log.w("JuZi", e);
	}
}
