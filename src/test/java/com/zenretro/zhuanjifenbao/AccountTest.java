/*
 * Robolectric tests that drive the profile screen and the screens it opens, checking field
 * binding, Alipay binding, record lists paged in tens and order tabs. Helpers build activities,
 * run the main looper and read text and visibility from views. Each list row is bound through the
 * list's own adapter. The Api calls sign users in, wait for conditions and return the next started
 * activity, and mainThreadRequests is expected to be zero once a screen has loaded.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.ImageMemoryCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The account screens that UserActivity opens, against the stub server; the seed user 10001 is only read. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@BeforeClass
	public static void startServer() {
		// Runs once for the whole class, so every test talks to the same server.
		Api.server();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so results already posted there reach the
		// views before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static UserActivity seedProfile() {
		// Rewriting the user cache with the fetched 10001 profile makes the screen open as that
		// user whatever user an earlier test signed in.
		DataHeplers.setUserCache(DataHeplers.getUserInfo("10001"), app());
		return profile();
	}

	private static UserActivity profile() {
		// setup drives create, start and resume, so the screen's load has begun before idle
		// flushes the looper.
		UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
		idle();
		return a;
	}

	/** The screen that the profile's entry opens, for the seed user. */
	private static Activity fromProfile(int entry) {
		UserActivity user = seedProfile();
		user.findViewById(entry).performClick();
		Api.mainThreadRequests();
		return Api.next(user);
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a row View, so one helper reads both screen fields and list rows.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Every row as the list's own adapter binds it. */
	private static List<View> rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		List<View> rows = new ArrayList<View>();
		// getView with a null convertView inflates a fresh row per position, so each returned view
		// reflects the data at the time of the call.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(lv.getAdapter().getView(i, null, lv));
		return rows;
	}

	/** The rows once the list holds n, idling the main looper while the screen loads them. */
	private static List<View> rows(Activity a, int list, int n) throws Exception {
		ListView lv = (ListView) a.findViewById(list);
		Api.await(() -> lv.getAdapter().getCount() >= n);
		return rows(a, list);
	}

	private static String time(String pattern, long seconds) {
		// Stub times are Unix seconds, multiplied to milliseconds and formatted with the JVM
		// default zone, the same one the screens run with in this process.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	private static Bitmap photo(Activity a) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.photo)).getDrawable();
		// Null until a drawable is set, which the avatar polling loop treats as not loaded yet.
		return d == null ? null : d.getBitmap();
	}

	private static void bind(Activity play, String name, String account, String again) throws Exception {
		((EditText) play.findViewById(R.id.name_txt)).setText(name);
		((EditText) play.findViewById(R.id.play_txt)).setText(account);
		((EditText) play.findViewById(R.id.play2_txt)).setText(again);
		// Remembering the toast count before the click makes the wait end on this submission's
		// toast, not an earlier one.
		int shown = ShadowToast.shownToastCount();
		play.findViewById(R.id.btn_qr).performClick();
		Api.await(() -> ShadowToast.shownToastCount() > shown);
	}

	@Test
	public void profileShowsTheUserAndLoadsTheAvatarFromTheServerThenFromTheCaches() throws Exception {
		// ImageCache.clearCache runs first so the avatar checked below is expected to come from
		// the server.
		ImageCache.clearCache();
		UserActivity a = seedProfile();
		assertEquals("集分宝达人", text(a, R.id.username));
		assertEquals("(ID:10001)", text(a, R.id.userid));
		assertEquals("3人", text(a, R.id.yq_txt));
		assertEquals("12个", text(a, R.id.rw_txt));
		assertEquals("注册时间：" + time("yyyy-MM-dd", 1689632000), text(a, R.id.registertime));
		assertEquals("2680个", text(a, R.id.xj_txt));
		assertEquals("张三", text(a, R.id.name_txt));
		assertEquals("demo@example.com", text(a, R.id.play_txt));
		a.findViewById(R.id.name_line).performClick();
		a.findViewById(R.id.play_line).performClick();
		// For a bound user, neither the name row nor the account row starts another screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Polls for up to ten seconds, idling the looper every 10 ms, because the avatar arrives
		// from a background download.
		for (long end = System.currentTimeMillis() + 10000; photo(a) == null && System.currentTimeMillis() < end; Thread.sleep(10))
			idle();
		Bitmap fromServer = photo(a);
		assertNotNull(fromServer);
		// A second profile screen gets the identical Bitmap object, which the memory cache
		// supplies.
		assertSame(fromServer, photo(seedProfile()));
		// With the memory cache cleared, the next avatar has to come from the file, so it is a
		// different object from the server copy.
		ImageMemoryCache.clearCache();
		// step only until the profile message has run: a file hit is set there, a download only by a later task
		a = Robolectric.buildActivity(UserActivity.class).create().get();
		for (int i = 0; i < 50 && text(a, R.id.username).isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Bitmap fromFile = photo(a);
		assertNotNull(fromFile);
		assertFalse(fromFile == fromServer);
	}

	@Test
	public void unboundAlipayOpensPlayActivityAndABindingThereReloadsTheProfile() throws Exception {
		// A freshly signed-in user has no Alipay binding, so the account row should start
		// PlayActivity for a result.
		Api.signIn(app(), "新用户");
		UserActivity a = profile();
		assertEquals("0个", text(a, R.id.xj_txt));
		assertEquals("未填写", text(a, R.id.name_txt));
		a.findViewById(R.id.play_line).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PlayActivity.class.getName(), asked.intent.getComponent().getClassName());

		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, asked.intent).setup().get();
		Api.mainThreadRequests();
		// The plus sign in the account exercises form encoding; the value must come back unchanged
		// from the user cache and the screen below.
		bind(play, "李四", "li+pay@example.com", "li+pay@example.com");
		assertEquals(0, Api.mainThreadRequests());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
		assertEquals("li+pay@example.com", DataHeplers.getUserCache(app()).get("alipay"));

		// Handing PlayActivity's result back to the profile is expected to reload it, so the new
		// binding shows after idling.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(play).getResultIntent());
		idle();
		assertEquals("李四", text(a, R.id.name_txt));
		assertEquals("li+pay@example.com", text(a, R.id.play_txt));
		a.findViewById(R.id.name_line).performClick();
		// Once bound, the name row no longer asks for PlayActivity.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void playRefusesTwoDifferentAccountsAndShowsTheServersRefusal() throws Exception {
		Api.signIn(app(), "不绑定");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		// Mismatched accounts are rejected first, then an empty name with matching accounts.
		// Neither submission finishes the screen, and the cached alipay stays empty.
		bind(play, "王五", "a@example.com", "b@example.com");
		assertEquals("两次输入的支付宝不一样", ShadowToast.getTextOfLatestToast());
		bind(play, "", "a@example.com", "a@example.com");
		assertEquals("支付宝账号和姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(play.isFinishing());
		assertEquals("", DataHeplers.getUserCache(app()).get("alipay"));
	}

	@Test
	public void withdrawRecordsShowStateAndRemarkLoadByTensOffTheMainThreadRefreshAndOpenQq() throws Exception {
		// Each record screen opens from the profile's entry and must fetch its first page off the
		// main thread before showing ten rows.
		Activity a = fromProfile(R.id.txmx);
		assertEquals(TixianActivity.class, a.getClass());
		assertEquals(0, Api.mainThreadRequests());
		List<View> rows = rows(a, R.id.xianjin, 10);
		assertEquals(10, rows.size());
		int green = a.getResources().getColor(R.color.tixian_gree_color), red = a.getResources().getColor(R.color.tixian_red_color);
		int grey = a.getResources().getColor(R.color.tixian_default_color);
		// The first four stub records cover paid, two pending states and refused, each checked for
		// its remark text and colour.
		View paid = rows.get(0), pending3 = rows.get(1), pending0 = rows.get(2), refused = rows.get(3);
		assertEquals(time("MM-dd HH:mm", 1699950000), text(paid, R.id.add_time));
		assertEquals(time("MM-dd HH:mm", 1699953600), text(paid, R.id.tixian_time));
		assertEquals("1000集分宝", text(paid, R.id.money));
		assertEquals("发放成功", text(paid, R.id.remark));
		assertEquals(green, ((TextView) paid.findViewById(R.id.remark)).getCurrentTextColor());
		for (View p : new View[] {pending3, pending0}) {
			assertEquals("处理中", text(p, R.id.remark));
			// A pending record has no payout time, so a dash is shown.
			assertEquals("-", text(p, R.id.tixian_time));
			assertEquals(grey, ((TextView) p.findViewById(R.id.remark)).getCurrentTextColor());
		}
		assertEquals("支付宝账号有误", text(refused, R.id.remark));
		assertEquals(red, ((TextView) refused.findViewById(R.id.remark)).getCurrentTextColor());

		// Only the last row of a full page shows the load-more control: row 8 hides it, row 9
		// shows it.
		assertFalse(shown(rows.get(8), R.id.showmore));
		assertTrue(shown(rows.get(9), R.id.showmore));
		rows.get(9).findViewById(R.id.showmore).performClick();
		// Loading more appends the next page to the same adapter: 10 plus 2 gives 12 rows.
		rows = rows(a, R.id.xianjin, 12);
		assertEquals(12, rows.size());
		assertEquals(time("MM-dd HH:mm", 1699400000), text(rows.get(11), R.id.add_time));
		View last = rows.get(11);
		last.findViewById(R.id.showmore).performClick();
		assertEquals(0, Api.mainThreadRequests());
		// When the server has nothing more, the last row switches to the end-of-list text and the
		// count stays at 12.
		Api.await(() -> text(last, R.id.showmoretext).equals("已经到底了"));
		assertEquals(12, rows(a, R.id.xianjin).size());

		a.findViewById(R.id.refresh).performClick();
		// Refresh drops the extra page and reloads the first ten, starting with the same newest
		// record.
		assertEquals(text(paid, R.id.add_time), text(rows(a, R.id.xianjin, 10).get(0), R.id.add_time));
		assertEquals(10, rows(a, R.id.xianjin).size());

		a.findViewById(R.id.qq_btn).performClick();
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		// The QQ button opens the same chat URI as the help screen.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1", qq.getDataString());
	}

	@Test
	public void pointsRecordsSignIncomeAndSpendingCutTheNoteAndLoadByTensOffTheMainThread() throws Exception {
		Activity a = fromProfile(R.id.jfbmx);
		assertEquals(JifenbaoActivity.class, a.getClass());
		assertEquals(0, Api.mainThreadRequests());
		List<View> rows = rows(a, R.id.jifenbao, 10);
		assertEquals(10, rows.size());
		assertEquals(time("MM-dd HH:mm", 1700436000), text(rows.get(0), R.id.date));
		// Income rows carry a plus sign and spending rows a minus, and the notes are compared
		// after the screen shortens them.
		assertEquals("+35", text(rows.get(0), R.id.jifenbao));
		assertEquals("易积分任务奖励", text(rows.get(0), R.id.desc));
		assertEquals("-1000", text(rows.get(6), R.id.jifenbao));
		assertEquals("提现到支付宝", text(rows.get(6), R.id.desc));
		assertEquals("返利订单", text(rows.get(9), R.id.desc));

		rows.get(9).findViewById(R.id.showmore).performClick();
		assertEquals(0, Api.mainThreadRequests());
		// The second page holds five records, so the list reaches 15 and the last row offers
		// load-more once more before the end.
		rows = rows(a, R.id.jifenbao, 15);
		assertEquals(15, rows.size());
		assertEquals("+5", text(rows.get(10), R.id.jifenbao));
		assertEquals("签到奖励", text(rows.get(10), R.id.desc));
		View last = rows.get(14);
		last.findViewById(R.id.showmore).performClick();
		Api.await(() -> text(last, R.id.showmoretext).equals("已经到底了"));
		assertEquals(15, rows(a, R.id.jifenbao).size());
	}

	@Test
	public void taskRecordsCutTheAdNameAndLoadByTensAndInviteRecordsListTheInviteesOffTheMainThread() throws Exception {
		Activity a = fromProfile(R.id.renwu_line);
		assertEquals(RenwuActivity.class, a.getClass());
		assertEquals(0, Api.mainThreadRequests());
		List<View> rows = rows(a, R.id.renwu, 10);
		assertEquals(time("MM-dd HH:mm", 1700479200), text(rows.get(0), R.id.date));
		// The description is the source name cut from the record, checked for two different
		// sources.
		assertEquals("有米", text(rows.get(0), R.id.desc));
		assertEquals("+61", text(rows.get(0), R.id.jifenbao));
		assertEquals("易积分", text(rows.get(1), R.id.desc));
		rows.get(9).findViewById(R.id.showmore).performClick();
		rows = rows(a, R.id.renwu, 12);
		assertEquals(12, rows.size());
		assertEquals("+30", text(rows.get(11), R.id.jifenbao));
		View last = rows.get(11);
		last.findViewById(R.id.showmore).performClick();
		assertEquals(0, Api.mainThreadRequests());
		Api.await(() -> text(last, R.id.showmoretext).equals("已经到底了"));

		a = fromProfile(R.id.yaoqing_line);
		assertEquals(YaoqingActivity.class, a.getClass());
		assertEquals(0, Api.mainThreadRequests());
		// Only three invitees exist, fewer than a page, so the last row hides load-more.
		rows = rows(a, R.id.yaoqing, 3);
		assertEquals(3, rows.size());
		assertEquals(time("MM-dd HH:mm", 1700180000), text(rows.get(0), R.id.date));
		assertEquals("大熊", text(rows.get(0), R.id.desc));
		assertEquals("小明", text(rows.get(2), R.id.desc));
		assertFalse(shown(rows.get(2), R.id.showmore));
	}

	@Test
	public void ordersSwapTabsToggleDetailsAndLoadByTens() {
		Activity a = fromProfile(R.id.ddmx);
		assertEquals(DingdanActivity.class, a.getClass());
		// Nothing is awaited here, so the orders screen must have its first page in the adapter as
		// soon as it opens.
		List<View> rows = rows(a, R.id.dingdan);
		assertEquals(10, rows.size());
		View first = rows.get(0);
		assertEquals("拖鞋", text(first, R.id.ddtitile));
		assertEquals(time("MM-dd HH:mm", 1700440000), text(first, R.id.ddaddtime));
		assertEquals("+75集分宝", text(first, R.id.ddjfb));
		assertEquals("订单号：8821", text(first, R.id.ddh));
		assertEquals("订单金额：￥25.00", text(first, R.id.ddje));
		assertEquals("数量：3", text(first, R.id.ddsl));
		// Only the first row shows the top divider line.
		assertTrue(shown(first, R.id.firest_line));
		assertFalse(shown(rows.get(1), R.id.firest_line));

		View item = first.findViewById(R.id.dingdan_item_1);
		assertFalse(shown(first, R.id.dd1tz));
		// Each click toggles the detail panel and its line, so a second click hides them again.
		item.performClick();
		assertTrue(shown(first, R.id.dd1tz));
		assertTrue(shown(first, R.id.dd1_line));
		item.performClick();
		assertFalse(shown(first, R.id.dd1tz));

		assertFalse(shown(rows.get(8), R.id.loadmore));
		rows.get(9).findViewById(R.id.loadmore).performClick();
		rows = rows(a, R.id.dingdan);
		assertEquals(12, rows.size());
		assertEquals("订单号：8810", text(rows.get(11), R.id.ddh));
		rows.get(11).findViewById(R.id.loadmore).performClick();
		// Asking past the last page keeps 12 rows and sets the end-of-list text on the last one.
		assertEquals("已经到底了", text(rows.get(11), R.id.showmoretext));

		// Switching tabs finishes this screen and starts a new one whose act extra names the tab;
		// the selected tab's text turns white.
		a.findViewById(R.id.tab_btn_tg).performClick();
		assertTrue(a.isFinishing());
		Activity tg = Api.next(a);
		assertEquals("tuiguang", tg.getIntent().getStringExtra("act"));
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) tg.findViewById(R.id.tab_btn_tg)).getCurrentTextColor());
		assertEquals("订单号：6621", text(rows(tg, R.id.dingdan).get(0), R.id.ddh));
		tg.findViewById(R.id.tab_btn_fl).performClick();
		assertEquals("fanli", Api.next(tg).getIntent().getStringExtra("act"));
	}

	@Test
	public void everyOrderStatusAndRebateStateGetsItsLabel() {
		String[] status = {"初始状态", "订单创建", "订单付款", "订单成功", "订单失效", "订单结算"};
		String[] rebate = {"未确认", "待返利", "已返利", "返利失败", "已确认(15天后返还)"};
		Activity a = fromProfile(R.id.tgddmx);
		rows(a, R.id.dingdan).get(9).findViewById(R.id.loadmore).performClick();
		List<View> rows = rows(a, R.id.dingdan);
		assertEquals(12, rows.size());
		for (View row : rows) {
			// substring(4) drops the four-character label. Subtracting 6610 gives an index into
			// both tables, e.g. 6621 gives 11, so status 11 % 6 = 5 and rebate 11 % 5 = 1.
			int i = Integer.parseInt(text(row, R.id.ddh).substring(4)) - 6610;
			assertEquals("订单状态：" + status[i % 6], text(row, R.id.ddzt));
			assertEquals(rebate[i % 5], text(row, R.id.ddyy));
		}
	}

	@Test
	public void aListUnderTenRowsOffersNoLoadMore() throws Exception {
		HashMap<String, Object> user = Api.signIn(app(), "红包用户");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("act", "hongbao");
		params.put("uid", user.get("uid"));
		// A direct hongbao request for the new user is expected to add one record, so the points
		// list holds a single row.
		HttpURLConnection.doGetSingle(DataHeplers.API_URL, params);
		Activity a = Robolectric.buildActivity(JifenbaoActivity.class).setup().get();
		List<View> rows = rows(a, R.id.jifenbao, 1);
		assertEquals(1, rows.size());
		assertEquals("新手红包", text(rows.get(0), R.id.desc));
		// With fewer than ten rows, the lone row hides load-more.
		assertFalse(shown(rows.get(0), R.id.showmore));
	}
}
