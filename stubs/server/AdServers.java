/*
 * Stand-in for the ad networks' servers, as plain ledgers (one score per ad-network user): the Talrozo
 * offer-wall server (api.php/Second_1/...: initapp, applist page, adcomplete, totalscore, awardscore,
 * consumescore, clientinfo, sensor_xyz), the Solretix score server (adreq/a/h/csh5|opsh5|adsh5.action,
 * keyed by appid + userid) and the Juzi offers page. Offers come from the seed data.
 */
package server;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class AdServers {

	private final String base, unit;
	private final List<JSONObject> offers;
	private final Map<String, Integer> talrozo = new HashMap<String, Integer>();
	private final Map<String, Integer> solretix = new HashMap<String, Integer>();
	private int nextDevice = 500001;

	AdServers(JSONObject seed, String base) throws Exception {
		this.base = base;
		unit = seed.getJSONObject("config").getString("unit");
		offers = AppApi.table(seed, "offers");
	}

	/** Talrozo JSON calls; errors are {"status":<non-200>,"errormsg":"…"}. */
	synchronized String talrozo(String call, Map<String, String> p) throws Exception {
		if (call.equals("initapp")) {
			String uid = String.valueOf(nextDevice++);
			talrozo.put(uid, 0);
			return new JSONObject().put("status", 200).put("uid", uid).toString();
		} else if (call.equals("clientinfo") || call.equals("sensor_xyz")) {
			return new JSONObject().put("status", 200).toString();
		}
		String uid = AppApi.get(p, "uid");
		Integer total = talrozo.get(uid);
		if (total == null) {
			return error(404, "用户不存在，请先初始化");
		}
		JSONObject r = new JSONObject().put("status", 200);
		if (call.equals("awardscore") || call.equals("consumescore")) {
			String field = call.equals("awardscore") ? "award" : "consume";
			int n = AppApi.toInt(AppApi.get(p, field), 0);
			if (n <= 0) {
				return error(400, "积分数量不正确");
			} else if (field.equals("consume") && n > total) {
				return error(403, "积分不足");
			}
			total += field.equals("award") ? n : -n;
			r.put(field, n);
		} else if (call.equals("adcomplete")) {
			JSONObject offer = offer(AppApi.get(p, "adid"));
			if (offer == null) {
				return error(404, "该广告不存在");
			} else if (!token(uid, offer.getString("adid")).equals(AppApi.get(p, "token"))) {
				return error(403, "token无效");
			}
			int award = Integer.parseInt(offer.getString("award"));
			total += award;
			r.put("award", award).put("appid", offer.getString("adid")).put("appname", offer.getString("name"));
		} else if (!call.equals("totalscore")) {
			return error(404, "未知的请求");
		}
		talrozo.put(uid, total);
		return r.put("totalscore", total).put("unit", unit).toString();
	}

	/** The Talrozo offers page (GET api.php/Second_1/applist?appkey=..&uid=<device uid>&param0=<app uid>). */
	synchronized String applist(Map<String, String> p) throws Exception {
		String uid = AppApi.get(p, "uid");
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>椰果任务</title></head><body>"
				+ "<p><a href=\"talrozo:return\">返回</a></p><ul>");
		if (!talrozo.containsKey(uid)) {
			sb.append("<li>请先初始化</li>");
		}
		for (JSONObject o : offers) {
			if (!talrozo.containsKey(uid)) {
				break;
			}
			String adid = o.optString("adid"), pkg = o.optString("package");
			sb.append("<li>").append(StubServer.esc(o.optString("name"))).append(" +").append(o.optString("award")).append(unit)
					.append(" <a href=\"").append(base).append("api.php/Second_1/applist?a=download&advid=").append(adid).append("&advname=")
					.append(StubServer.enc(o.optString("name"))).append("&package=").append(pkg).append("&expcount=0&exp=0&download=")
					.append(base).append("apk/").append(pkg).append(".apk&token=").append(token(uid, adid)).append("\">下载</a>")
					.append(" <a href=\"talrozo:open:").append(pkg).append("\">打开</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** Solretix: body = PhoneInfo JSON with appid, userid (and score for opsh5/adsh5); answers {c, ret, unit}. */
	synchronized String solretix(String call, String body, Map<String, String> p) throws Exception {
		JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject(p);
		String appid = in.optString("appid"), userid = in.optString("userid"), key = appid + "\n" + userid;
		if (appid.isEmpty() || userid.isEmpty()) {
			return refuse("缺少appid或userid");
		}
		int total = solretix.containsKey(key) ? solretix.get(key) : 0, n = AppApi.toInt(in.optString("score"), 0);
		if (call.equals("opsh5") || call.equals("adsh5")) {
			if (n <= 0) {
				return refuse("积分数量不正确");
			} else if (call.equals("opsh5") && n > total) {
				return refuse("积分不足");
			}
			total += call.equals("adsh5") ? n : -n;
		} else if (!call.equals("csh5")) {
			return refuse("未知的请求");
		}
		solretix.put(key, total);
		return new JSONObject().put("c", String.valueOf(total)).put("ret", "1").put("unit", "积分").toString();
	}

	/** The Juzi offers page: links to the APK of each offer. */
	String juzi() {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>桔子任务</title></head><body><ul>");
		for (JSONObject o : offers) {
			sb.append("<li><a href=\"").append(base).append("apk/").append(o.optString("package")).append(".apk\">")
					.append(StubServer.esc(o.optString("name"))).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private JSONObject offer(String adid) {
		for (JSONObject o : offers) {
			if (o.optString("adid").equals(adid)) {
				return o;
			}
		}
		return null;
	}

	/** The download token of an offer for one device uid, as the offers page hands it out. */
	private static String token(String uid, String adid) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest((uid + "|" + adid).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(String.format("%02x", d[i]));
		}
		return sb.toString();
	}

	private static String error(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("errormsg", msg).toString();
	}

	private static String refuse(String msg) throws Exception {
		return new JSONObject().put("ret", "0").put("msg", msg).toString();
	}
}
