package cn.talrozo;

import android.content.Context;

import org.json.JSONObject;

class Talrozo$1 implements Runnable {

	private final String adid;
	private final Context context;
	private final String token;
	private final String expcount;

	Talrozo$1(Context context, String adid, String token, String expcount) {
		this.context = context;
		this.adid = adid;
		this.token = token;
		this.expcount = expcount;
	}

	@Override
	public void run() {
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
