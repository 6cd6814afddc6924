/*
 * Holds the SDK's static state and is the entry point for the host app. initTalrozo stores the app
 * and user ids and creates the single instance, whose constructor sends the initapp request.
 * showOffers opens the offer web page and keeps the listener and a Handler for later download
 * rewards. The score methods and adComplete each start a new thread that waits in verifyInit for a
 * non-empty uid, makes a blocking request, parses the JSON reply and reports through a
 * TalrozoScoreOnListener. Every call except enableLogging expects initTalrozo to have run first;
 * otherwise the listener gets an error.
 */
package cn.talrozo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

public final class Talrozo {

	/**
	 * Non-null means initialized; the score methods and adComplete check it, and release clears
	 * it.
	 */
	private static Talrozo talrozo = null;
	/**
	 * Read by the constructor, which skips the initapp request when this is true.
	 */
	protected static boolean hasInit = false;	
	protected static String appID = "";
	/**
	 * Default channel, replaced only by the four-argument initTalrozo.
	 */
	protected static String channelID = "Talrozo";
	
	public static TalrozoScoreOnListener offerScoreListener = null;
	protected static final String osType = "android";
	protected static final String libraryVersion = "2.0.0";
	protected static final String resolution = "";
	
	/**
	 * Operation codes passed as the first argument of talrozoScoreListener, so one listener can
	 * tell which call produced a result.
	 */
	public static final int ALL_SCORE = 1;
	public static final int AWARD_SCORE = 2;
	public static final int CONSUME_SCORE = 3;
	public static final int DOWN_SCORE = 4;
	
	/**
	 * Sent as param0 both in initapp and in the offer-list URL.
	 */
	private static String userID = "";
	
	// handler
	static Handler offerHandler = null;
	
	/**
	 * 初始化appID
	 * 
	 * @param context
	 */
	public static void initTalrozo(Context context, String appid, String userid) {
		// 只初始化一次
		if (talrozo == null) {
			// Only the first call takes effect; later calls with a different appid or userid
			// change nothing here.
			appID = appid;
			userID = userid;
			talrozo = new Talrozo(context);
		}
	}
	
	public static void initTalrozo(Context context, String appid, String _channelID, String userid) {
		// Both assignments happen before the null check in the delegate, so channelID and userID
		// change even when the SDK is already initialized, while appID does not.
		channelID = _channelID;
		userID = userid;
		initTalrozo(context, appid, userid);
	}

	private Talrozo(Context context) {
		// 开始 initapp
		if (!hasInit) {
			// Sends the current channelID and userID, so both must be set before construction, as
			// both initTalrozo overloads do.
			TalrozoHttpRequest.initApp(context, channelID, userID);
		}
	}

	public static Talrozo getInstance() {
		return talrozo;
	}
	
	/**
	 * 打开或关闭 调试日志
	 */
	public static void enableLogging(boolean enable) {
		TalrozoLog.enableLogging(enable);
	}

	/**
	 * 获取广告列表WEBView
	 * @param context
	 * @param _offerScoreListener 回调
	 */
	public static void showOffers(Context context, TalrozoScoreOnListener _offerScoreListener) {
		// The no-argument Handler binds to the calling thread's Looper, so showOffers must be
		// called from a thread that has one, such as the main thread.
		offerHandler = new Handler();
		// Kept in a static field because adComplete reports download rewards to it rather than to
		// a listener of its own.
		offerScoreListener = _offerScoreListener;

		String uid = TalrozoUtil.getUid(context);
		// A null or empty userID becomes an empty param0. For example, appID "abc", uid "u1" and
		// no userID give "appkey=abc&uid=u1&param0=".
		String userID_str = "";
		if (userID != null && !"".equals(userID)) {
			userID_str = userID;
		}
		String params = "appkey=" + appID +
				"&uid=" + uid +
				"&param0=" + userID_str;
		// The signature is computed over exactly this params string, so the URL must append it
		// unchanged after sign.
		String signiture = TalrozoHttpManage.getInstance(context).getSigniture(params);
		String url = "https://www.talrozo.cn/api.php/Second_1/applist?" +
				"sign=" + signiture +
				"&" + params;
		Intent i = new Intent(context, TalrozoOffersActivity.class);
		i.putExtra(TalrozoOffersActivity.Talrozo_OFFER_URL, url);
		context.startActivity(i);
	}

	/**
	 * 通知服务器下载完成
	 * @param context
	 * @param adid
	 * @param token
	 * @param expcount
	 */
	protected static void adComplete(Context context, String adid, String token, String expcount) {
		// Reports through the static listener set by showOffers.
		if (talrozo == null) {
			offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new AdCompleteTask(context, adid, token, expcount)).start();
		}
	}

	/**
	 * 获取当前分数
	 * @param context
	 * @param listener 回调
	 */
	public static void getTotalScore(final Context context, final TalrozoScoreOnListener listener) {
		// Only this check runs on the caller's thread; the result or error arrives later on the
		// worker thread.
		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Can block the worker thread for about 15 seconds while waiting for a uid.
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
						return;
					}
					try {
						String result = TalrozoHttpRequest.totalscore(context);	
						// A null or empty reply produces no callback at all.
						if (result != null && !"".equals(result)) {
							JSONObject json = new JSONObject(result);
							// Any status other than 200, including a missing one, which optInt
							// reads as 0, is reported as the server's errormsg.
							if (json.optInt("status") == 200) {
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								// A plain query, so the change amount is 0 and the app fields are
								// empty.
								listener.talrozoScoreListener(ALL_SCORE, allscore, 0, unit, "", "");
							} else {
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {
						listener.talrozoErrorListener(e.getMessage());
					}
				}
			}).start();
		}
	}

	/**
	 * 消费积分
	 * @param context
	 * @param amount 消费积分
	 * @param listener 回调
	 */
	public static void consumeScore(final Context context, final int amount, final TalrozoScoreOnListener listener) {
		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
						return;
					}
					try {
						String result = TalrozoHttpRequest.consumescore(context, amount);
						if (result != null && !"".equals(result)) {
							JSONObject json = new JSONObject(result);
							if (json.optInt("status") == 200) {
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								int consume = json.optInt("consume");
								// The consumed amount comes from the server reply, not from the
								// amount argument.
								listener.talrozoScoreListener(CONSUME_SCORE, allscore, consume, unit, "", "");
							} else {
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {
						listener.talrozoErrorListener(e.getMessage());
					}
				}
			}).start();
		}
	}

	/**
	 * 积分奖励
	 * @param context
	 * @param amount 奖励积分
	 * @param listener 回调
	 */
	public static void awardScore(final Context context, final int amount, final TalrozoScoreOnListener listener) {
		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
						return;
					}
					try {
						String result = TalrozoHttpRequest.awardscore(context, amount);
						if (result != null && !"".equals(result)) {
							JSONObject json = new JSONObject(result);
							if (json.optInt("status") == 200) {
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								int award = json.optInt("award");
								// Passes the server's award and the new total.
								listener.talrozoScoreListener(AWARD_SCORE, allscore, award, unit, "", "");
							} else {
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {
						listener.talrozoErrorListener(e.getMessage());
					}
				}
			}).start();
		}
	}
	
	/**
	 * 释放
	 */
	public void release() {
		// Instance method that clears the static singleton, so the next initTalrozo builds a new
		// instance and resends initapp; appID and userID keep their values.
		talrozo = null;
	}

	/**
	 * 验证uid是否有效
	 * @param context
	 * @return
	 */
	static boolean verifyInit(Context context) {
		// Returns true as soon as a uid is stored.
		boolean result = true;
		// Polls up to 15 times, one second apart, while the uid is empty. At i == 8, after about
		// nine seconds, it resends initapp once. If the uid appears after three seconds, the loop
		// condition fails at i = 3 and the method returns true.
		for (int i = 0; "".equals(TalrozoUtil.getUid(context)) && i < 15; i++) {
			try {
				// An interrupt is only printed; polling carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (i == 8) {
				if (!"".equals(TalrozoUtil.getUid(context))) {
					break;
				} else {
					// 重新发送 initapp
					TalrozoHttpRequest.initApp(context, channelID, userID);
				}
			}
		}
		
		// False only when the uid is still empty after the last poll.
		if ("".equals(TalrozoUtil.getUid(context))) {
			result = false;
		}
		return result;
	}

	/**
	 * 通知服务器下载完成，并把奖励交给回调
	 */
	private static class AdCompleteTask implements Runnable {

		private final String adid;
		private final Context context;
		private final String token;
		private final String expcount;

		AdCompleteTask(Context context, String adid, String token, String expcount) {
			this.context = context;
			this.adid = adid;
			this.token = token;
			this.expcount = expcount;
		}

		@Override
		public void run() {
			// Same wait-for-uid step as the score methods.
			if (!Talrozo.verifyInit(context)) {
				Talrozo.offerScoreListener.talrozoErrorListener("网络链接失败...");
				return;
			}
			try {
				String result = TalrozoHttpRequest.adcomplete(context, adid, token, expcount);
				if (result != null && !"".equals(result)) {
					JSONObject json = new JSONObject(result);
					if (json.optInt("status") == 200) {
						int allscore = json.optInt("totalscore");
						int award = json.optInt("award");
						String unit = json.optString("unit");
						String appid = json.optString("appid");
						String appname = json.optString("appname");
						Talrozo.offerScoreListener.talrozoScoreListener(Talrozo.DOWN_SCORE, allscore, award, unit, appid, appname);
					} else {
						Talrozo.offerScoreListener.talrozoErrorListener(json.optString("errormsg"));
						Talrozo.offerHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
			} catch (Exception e) {
				Talrozo.offerScoreListener.talrozoErrorListener(e.getMessage());
			}
		}
	}

}
