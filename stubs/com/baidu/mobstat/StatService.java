// Stand-in for Baidu Mobile Statistics (百度移动统计): page visits are only written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void onResume(Context context) {
		// Only logs here; the real Baidu StatService also records the visit for Baidu's
		// statistics.
		Log.i("StatService", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "onPause " + context.getClass().getName());
	}
}
