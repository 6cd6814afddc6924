/*
 * Static entry points of an offers module: setters pass the app ID, user ID and location on to
 * helper calls, and showAdOffers opens OffersActivity. Score reads and spends run either on
 * started threads or synchronously. getAllscore sends the JSON from PhoneInfo.getJson to the
 * total-score action, then parses the score, the "ret" flag and the unit from the reply and stores
 * them. spendScore keeps its listener in the static sListener field before starting the spend
 * thread, so that field only ever holds the last listener passed. getUserID falls back to the
 * static user_ID field when the stored value fails a check.
 */
package com.solretix.android.offers;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**主类*/
public class AdManager  {

	private static final String CHEACKALLSCORE = "adreq/a/h/csh5.action"; //查看总积分
	/**
	 * One listener shared by the whole process; each spendScore call overwrites it.
	 */
	static SpendScoreListener sListener; //消耗积分监听器
	static final String LOG = "solreTix"; //log 标签
	private static String user_ID = "";
	private static final String REDUCESCORE = "adreq/a/h/opsh5.action"; //消耗积分
	static final String SBLOG = "submitInfo"; // 积分提示 标签

	/**广告请求参数*/
	static String buildRequestAdParamString(Context context, int start, String type, String os, String imeiOrImsi) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		// Concatenation turns the int into text, so 3 is stored as "3".
		args.put("start", start + "");
		args.put("data3", os);
		args.put("data4", imeiOrImsi);
		String jsonString = PhoneInfo.getJson(context, args);
		return d.a(jsonString, aj.e);
	}

	/**窗口广告请求参数*/
	static String buildRequestWindowAdParamString(Context context,
			int start, String type, String os, String imeiOrImsi) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("start", start + "");
		args.put("data3", os);
		args.put("data4", imeiOrImsi);
		String jsonString = PhoneInfo.getJson(context, args);
		return d.a(jsonString, aj.e);
	}

	/**获取总积分*/
	static int getAllscore(Context context) {
		String jsonString = PhoneInfo.getJson(context, null);
		// Stays 0 when the reply fails the check or anything below throws. For example, a
		// non-numeric "c" value makes parseInt throw, so nothing is stored.
		int result = 0;
		try {
			String encryString = d.c(jsonString, aj.e);
			String retString = ab.a(context, s.a + CHEACKALLSCORE, encryString);
			if (com.solretix.android.a.b.d(retString)) {
				String strResult = p.a(retString, "c");
				result = Integer.parseInt(strResult);
				String ret = p.a(retString, "ret");
				String unit = p.a(retString, "unit"); // 获取积分单位
				// Written only after the score parses, so the stored values never come from a
				// reply whose score was unreadable.
				aj.d(context, "allScore", result + "");
				aj.d(context, "visibale", ret);
				aj.d(context, "unit", unit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**设置位置*/
	public static void setPosition(Context context, String p) {
		aj.a(context, "location", "locationdataNew", p);
	}

	/**异步获取积分*/
	public static void getAsyncAllScore(Context context, TotalScoreListenter listenter) {
		// Returns at once; the query runs on the started thread rather than the caller's.
		c th = new c(listenter, context);
		th.start();
	}
	
	/**获取总积分*/
	public static int getSyncAllScore(Context context) {
		// Runs getAllscore, request included, on the calling thread, so it blocks until that
		// returns.
		return getAllscore(context);
	}

	/**展示AD  全屏*/
	public static void showAdOffers(Context context) {
		Intent intent = new Intent(context, OffersActivity.class);
		// setFlags replaces any flags set earlier, and addFlags then adds NEW_TASK. Android needs
		// that flag to start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**设置APPID*/
	public static void setAPPID(Context context, String appId) {
		aj.a(context, appId);
	}

	/**设置积分监听器*/
	public static void setAddScoreListener(Context context,
			AddScoreListener listener) {
		o.a(context, listener);
	}

	/**设置用户ID*/
	public static void setUserID(Context context, String id) {
		aj.a(context, "UserId", "user_id", id);
		// A copy is kept in memory so getUserID can still answer if the stored value fails its
		// check.
		user_ID = id;
	}

	/**获取用户ID*/
	static String getUserID(Context context) {
		String userID = aj.a(context, "UserId", "user_id");
		System.out.println("USERID;" + userID);
		// On fallback the result is "" until setUserID has run in this process.
		if (!com.solretix.android.a.b.b(userID)) {
			userID = user_ID;
		}
		return userID;
	}

	/**消耗积分*/
	public static void spendScore(Context context, int score, SpendScoreListener listener) {
		// Stored before the thread starts, so the listener is already in place when the thread
		// begins.
		sListener = listener;
		spend(context, score);
	}

	/**消耗积分*/
	private static void spend(Context context, int reduceScore) {
		b spendThread = new b(reduceScore, context);
		spendThread.start();
	}
}
