/*
 * Stand-in for the app's own back end (DataHeplers.API_URL = api.php, WALL_API_URL = wall.php), per
 * shared/API.md: in-memory users, 集分宝 log, withdraws, tasks, invites, orders and catalogues loaded from
 * the seed data. Every scalar answered is a JSON string; pictures named "pic/..." are answered as URLs on
 * the server's own base.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppApi {

	static final List<String> USER_COLS = Arrays.asList("uid", "utype", "username", "figureurl_qq", "password", "qqkey", "avatar",
			"email", "registertime", "registerip", "loginip", "invite", "jifenbao", "alipay", "alipay_name", "lastlogintime",
			"weixin_uid", "is_uz", "is_block", "is_del", "yaoqing_count", "renwu_count", "is_hongbao");
	private static final List<String> NUM_COLS = Arrays.asList("utype", "registertime", "jifenbao", "lastlogintime", "is_uz",
			"is_block", "is_del", "yaoqing_count", "renwu_count", "is_hongbao");
	/** op → time column of the per-user lists (all newest first). */
	private static final Map<String, String> LISTS = new HashMap<String, String>();
	static {
		LISTS.put("jifenbao", "add_time");
		LISTS.put("tixian", "add_time");
		LISTS.put("renwu", "time_stamp");
		LISTS.put("yaoqing", "add_time");
		LISTS.put("fanli_dingdan", "createtime");
		LISTS.put("dingdan", "createtime");
	}

	private final String base;
	private final JSONObject seed, cfg;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> byOpenid = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> signed = new HashMap<String, String>();
	private int nextUid = 10001;
	private int version;

	AppApi(JSONObject seed, String base) throws Exception {
		this.seed = seed;
		this.base = base;
		cfg = seed.getJSONObject("config");
		version = Integer.parseInt(cfg.getString("version"));
		for (String t : new String[] {"jifenbao", "tixian", "renwu", "yaoqing", "fanli_dingdan", "dingdan", "items", "shops",
				"huodongs", "pindao", "phones"}) {
			tables.put(t, table(seed, t));
		}
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = newUser();
			for (Iterator<String> it = us.getJSONObject(i).keys(); it.hasNext();) {
				String k = it.next();
				u.put(k, us.getJSONObject(i).getString(k));
			}
			add(u);
		}
	}

	/** A seed table {"cols":[…],"rows":[[…],…]} as row objects. */
	static List<JSONObject> table(JSONObject seed, String name) throws Exception {
		JSONObject t = seed.getJSONObject(name);
		JSONArray cols = t.getJSONArray("cols"), rows = t.getJSONArray("rows");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = new JSONObject();
			for (int c = 0; c < cols.length(); c++) {
				o.put(cols.getString(c), rows.getJSONArray(i).getString(c));
			}
			list.add(o);
		}
		return list;
	}

	synchronized void setVersion(int v) {
		version = v;
	}

	synchronized String act(Map<String, String> p) throws Exception {
		String act = get(p, "act"), op = get(p, "op"), uid = get(p, "uid");
		int page = Math.max(1, toInt(get(p, "page"), 1));
		JSONObject u = users.get(uid);
		switch (act) {
		case "login":
			return login(p).toString();
		case "userinfo":
			return u == null ? msg("0", "用户不存在") : out(u, USER_COLS).toString();
		case "sign":
			if (u == null) {
				return msg("0", "用户不存在");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(signed.get(uid))) {
				return msg("0", "今天已经签到过了，明天再来吧");
			}
			signed.put(uid, today);
			int n = toInt(cfg.getString("sign"), 0);
			credit(u, n, "1", "签到奖励(" + today.substring(5) + ")");
			return msg("1", "签到成功，获得" + n + "个集分宝");
		case "hongbao":
			if (u == null) {
				return msg("0", "用户不存在");
			}
			if (!u.getString("is_hongbao").equals("0")) {
				return msg("0", "红包已经领取过了");
			}
			n = toInt(cfg.getString("hongbao"), 0);
			u.put("is_hongbao", "1");
			credit(u, n, "1", "新手红包");
			return msg("1", "领取成功，获得" + n + "个集分宝");
		case "tixian":
			n = toInt(get(p, "jifenbao"), 0);
			if (u == null) {
				return msg("0", "用户不存在");
			} else if (n <= 0) {
				return msg("0", "提现金额不正确");
			} else if (u.getString("alipay").equals("")) {
				return msg("0", "请先绑定支付宝");
			} else if (toInt(u.getString("jifenbao"), 0) < n) {
				return msg("0", "集分宝余额不足");
			}
			String now = now();
			tables.get("tixian").add(row("uid", uid, "add_time", now, "tixian_time", "0", "money", String.valueOf(n), "is_tixian", "0",
					"remark", "处理中"));
			credit(u, -n, "2", "提现到支付宝(" + u.getString("alipay") + ")");
			return msg("1", "提现申请已提交");
		case "alipay":
			String acc = get(p, "alipay").trim(), name = get(p, "alipay_name").trim();
			if (u == null) {
				return msg("0", "用户不存在");
			} else if (acc.isEmpty() || name.isEmpty()) {
				return msg("0", "支付宝账号和姓名不能为空");
			}
			u.put("alipay", acc).put("alipay_name", name);
			return msg("1", "绑定成功");
		case "index_jifenbao":
			List<JSONObject> feed = new ArrayList<JSONObject>();
			for (JSONObject o : newest("jifenbao", null, "add_time")) {
				JSONObject w = users.get(o.getString("uid"));
				if (w != null) {
					feed.add(new JSONObject(o.toString()).put("username", w.getString("username")).put("figureurl_qq",
							w.getString("figureurl_qq")));
				}
			}
			return page(feed, page, 10, null).toString();
		case "user":
			if (!LISTS.containsKey(op)) {
				return "[]";
			}
			List<JSONObject> mine = newest(op, uid, LISTS.get(op));
			return page(mine, page, op.equals("yaoqing") ? Integer.MAX_VALUE : 10, null).toString();
		case "rank_top":
		case "rank_top_shop":
			JSONArray names = seed.getJSONObject(act).optJSONArray(op);
			JSONArray rows = new JSONArray();
			for (int i = 0; names != null && i < names.length(); i++) {
				rows.put(new JSONObject().put(act.equals("rank_top") ? "name" : "title", names.getString(i)));
			}
			return rows.toString();
		case "items":
			return search(p, "items", "item_id", "page/item?id=", "bid", "price", "commrate", "rate", "totalnum", "day_30", "totalfee",
					"day_30*jifenbao");
		case "shops":
			return search(p, "shops", "user_id", "page/shop?id=", "commissionRate", "rate", "auctionCount", "total_item",
					"totalAction", "total_action");
		case "huodongs":
		case "pindao":
			String own = act.equals("huodongs") ? "page/huodong?hid=\thid&uid=" : "page/pindao?name=\tname&uid=";
			return page(tables.get(act), page, Integer.MAX_VALUE, own + StubServer.enc(uid)).toString();
		case "jifenqiangs":
			JSONArray walls = seed.getJSONArray("jifenqiangs"), res = new JSONArray();
			for (int i = 0; i < walls.length(); i++) {
				res.put(new JSONObject().put("jfq_name", walls.getJSONArray(i).getString(0)).put("is_use", walls.getJSONArray(i).getString(1)));
			}
			return res.toString();
		case "s8":
			String q = get(p, "q").trim();
			return new JSONObject().put("url", q.isEmpty() ? "" : base + "page/s8?q=" + StubServer.enc(q) + "&uid=" + StubServer.enc(uid))
					.toString();
		case "chongzhi":
			return chongzhi(get(p, "phone").trim(), get(p, "price").replace("面值", "").replace("元", "").trim(), uid);
		case "version":
			return new JSONObject().put("version", String.valueOf(version)).put("url", base + "apk/zhuanjifenbao.apk")
					.put("content", cfg.getString("version_content")).toString();
		default:
			return msg("0", "未知的请求");
		}
	}

	/** The task-wall credit POST (WALL_API_URL). */
	synchronized String wall(Map<String, String> p) throws Exception {
		JSONObject u = users.get(get(p, "uid"));
		int n = toInt(get(p, "currency"), 0);
		String wall = seed.getJSONObject("walls").optString(get(p, "ad_id"));
		if (!cfg.getString("token").equals(get(p, "token"))) {
			return msg("0", "token错误");
		} else if (n <= 0) {
			return msg("0", "集分宝数量不正确");
		} else if (u == null) {
			return msg("0", "用户不存在");
		} else if (wall.isEmpty()) {
			return msg("0", "未知的任务墙");
		}
		tables.get("renwu").add(row("uid", u.getString("uid"), "time_stamp", now(), "ad_name", wall, "currency", String.valueOf(n)));
		u.put("renwu_count", String.valueOf(toInt(u.getString("renwu_count"), 0) + 1));
		credit(u, n, "1", wall + "任务奖励");
		return msg("1", "成功增加" + n + "个集分宝");
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String key = get(p, "key").trim();
		if (key.isEmpty() || key.equals("null")) {
			return new JSONObject().put("code", "0").put("msg", "登录失败，请重试");
		}
		JSONObject u = users.get(byOpenid.get(key));
		String now = now();
		if (u == null) {
			u = newUser().put("uid", String.valueOf(nextUid)).put("username", get(p, "username")).put("figureurl_qq", get(p, "figureurl_qq"))
					.put("qqkey", key).put("registertime", now);
			JSONObject inviter = users.get(get(p, "invite").trim());
			if (inviter != null) {
				u.put("invite", inviter.getString("uid"));
				tables.get("yaoqing").add(row("uid", inviter.getString("uid"), "add_time", now, "iusername", u.getString("username")));
				inviter.put("yaoqing_count", String.valueOf(toInt(inviter.getString("yaoqing_count"), 0) + 1));
			}
			add(u);
		}
		u.put("lastlogintime", now);
		return out(u, USER_COLS);
	}

	private String chongzhi(String phone, String price, String uid) throws Exception {
		JSONObject place = null;
		for (JSONObject o : tables.get("phones")) {
			String pre = o.getString("prefix");
			if (phone.matches("\\d{11}") && phone.startsWith(pre) && (place == null || pre.length() > place.getString("prefix").length())) {
				place = o;
			}
		}
		String ext = seed.getJSONObject("prices").optString(String.valueOf(toInt(price, 0)));
		if (place == null || ext.isEmpty()) {
			return "null";
		}
		return new JSONObject().put("ext_price", ext).put("city", place.getString("city")).put("cat_name", place.getString("cat_name"))
				.put("click_url", base + "page/chongzhi?phone=" + phone + "&price=" + toInt(price, 0) + "&uid=" + StubServer.enc(uid)).toString();
	}

	/** items / shops: keyword on title and shop_nick, type filter, order (leading "_" = descending), pages of 40. */
	private String search(Map<String, String> p, String table, String id, String url, String... orders) throws Exception {
		String q = get(p, "q").trim().toLowerCase(), type = get(p, "type").trim(), order = get(p, "order").trim();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject o : tables.get(table)) {
			if ((o.getString("title") + "\n" + o.getString("shop_nick")).toLowerCase().contains(q)
					&& (type.isEmpty() || type.equals(o.getString("type")))) {
				hits.add(o);
			}
		}
		boolean desc = order.startsWith("_");
		for (int i = 0; i < orders.length; i += 2) {
			if (orders[i].equals(desc ? order.substring(1) : order)) {
				final String col = orders[i + 1];
				final int sign = desc ? -1 : 1;
				hits.sort((a, b) -> sign * Double.compare(value(a, col), value(b, col)));
			}
		}
		return page(hits, toInt(get(p, "page"), 1), 40, url + "\t" + id + "&uid=" + StubServer.enc(get(p, "uid"))).toString();
	}

	private static double value(JSONObject o, String col) {
		double v = 1;
		for (String c : col.split("\\*")) {
			try {
				v *= Double.parseDouble(o.optString(c));
			} catch (NumberFormatException e) {
				v = 0;
			}
		}
		return v;
	}

	/**
	 * One page of rows as answered: pictures made absolute and, when ownUrl is given, an own_url added
	 * ("page/…?key=\tcol&…": the tab is replaced by the row's value of col).
	 */
	private JSONArray page(List<JSONObject> rows, int page, int size, String ownUrl) throws Exception {
		JSONArray a = new JSONArray();
		long from = (long) (Math.max(page, 1) - 1) * size;
		for (long i = from; i < rows.size() && i < from + size; i++) {
			JSONObject o = out(rows.get((int) i), null);
			if (ownUrl != null) {
				int t = ownUrl.indexOf('\t'), e = ownUrl.indexOf('&', t);
				o.put("own_url", base + ownUrl.substring(0, t) + StubServer.enc(o.getString(ownUrl.substring(t + 1, e))) + ownUrl.substring(e));
			}
			a.put(o);
		}
		return a;
	}

	/** A copy carrying the given columns (all when null), every value a string, "pic/…" made absolute. */
	private JSONObject out(JSONObject o, List<String> cols) throws Exception {
		JSONObject r = new JSONObject();
		for (Iterator<String> it = cols == null ? o.keys() : cols.iterator(); it.hasNext();) {
			String k = it.next(), v = o.optString(k, "");
			r.put(k, v.startsWith("pic/") ? base + v : v);
		}
		return r;
	}

	/** Rows of a list (of one uid, or all when uid is null), newest first; equal times keep the later row first. */
	private List<JSONObject> newest(String table, String uid, final String time) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : tables.get(table)) {
			if (uid == null || uid.equals(o.optString("uid"))) {
				r.add(0, o);
			}
		}
		r.sort((a, b) -> Long.compare(toLong(b.optString(time)), toLong(a.optString(time))));
		return r;
	}

	private void credit(JSONObject u, int n, String type, String note) throws Exception {
		u.put("jifenbao", String.valueOf(toInt(u.getString("jifenbao"), 0) + n));
		tables.get("jifenbao").add(row("uid", u.getString("uid"), "type", type, "jifenbao", String.valueOf(Math.abs(n)), "note", note,
				"add_time", now()));
	}

	private void add(JSONObject u) throws Exception {
		String uid = u.getString("uid");
		users.put(uid, u);
		if (!u.getString("qqkey").isEmpty()) {
			byOpenid.put(u.getString("qqkey"), uid);
		}
		nextUid = Math.max(nextUid, toInt(uid, 0) + 1);
	}

	private static JSONObject newUser() throws Exception {
		JSONObject u = new JSONObject();
		for (String c : USER_COLS) {
			u.put(c, NUM_COLS.contains(c) ? "0" : "");
		}
		return u;
	}

	private static JSONObject row(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	static String msg(String code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg).toString();
	}

	static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
