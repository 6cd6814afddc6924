/*
 * Robolectric tests that drive the promotion screens (item ranks, item results, shop ranks, shop
 * results, events, channels and the share screen) against the test server that Api.server()
 * supplies, with a newly signed-in user for every test. Small helpers find views inside either an
 * activity's decor view or a given view, run the main looper, and pop and check the Intent an
 * activity started last. load() does most of the work: it watches the list adapter, resets Api's
 * main-thread request counter, taps, asserts that no request ran on the main thread, then waits
 * for the adapter to report a change. Expected texts and orders come from the server's seed data.
 * Sort state carries over from tap to tap, so the order of taps in each test matters.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuiguangTest {
	/**
	 * Uid of the user signed in before each test; own() puts it into the promotion URLs the tests
	 * expect.
	 */
	private String uid;

	@BeforeClass
	public static void startServer() {
		// Called once, before any test in the class; later tests read the same Api.server() for
		// its baseUrl.
		Api.server();
	}

	@Before
	public void signIn() throws Exception {
		// The System.nanoTime() suffix gives each test a different user name, so users and ledgers
		// from earlier tests don't mix.
		uid = Api.signIn(RuntimeEnvironment.getApplication(), "推广" + System.nanoTime()).get("uid").toString();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so click handlers and results posted back from
		// background work take effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 s in all. It idles the looper on each
		// pass so that work posted to the main thread can finish.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// Fails the test if the condition is still false when the polling runs out.
		assertTrue(done.getAsBoolean());
	}

	/** Opens cls with the main-thread request count reset first. */
	private static <T extends Activity> T open(Class<T> cls, String keyword) {
		// The returned count is thrown away, so the counter starts at zero before setup() makes
		// the screen's first request; callers then assert that it is still 0.
		Api.mainThreadRequests();
		return Robolectric.buildActivity(cls, new Intent().putExtra("keyword", keyword)).setup().get();
	}

	private static View v(Object o) {
		// Lets every helper take either an Activity (searched through its decor view) or any View,
		// such as a row or the list with its headers.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	private static void click(Object in, int id) {
		v(in).findViewById(id).performClick();
		idle();
	}

	/** Taps id, which reloads a's list: no request on the main thread, then waits for the list to change. */
	private static void load(Activity a, Object in, int id) throws InterruptedException {
		final boolean[] changed = { false };
		// Registered before the tap so that a change fired during the click cannot be missed; the
		// observer stays on the adapter for the rest of the test.
		list(a).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		Api.mainThreadRequests();
		click(in, id);
		// The reset two lines up makes this count only requests made during the tap; a nonzero
		// value means the reload hit the network on the main thread.
		assertEquals(0, Api.mainThreadRequests());
		waitFor(() -> changed[0]);
	}

	private static String text(Object in, int id) {
		return ((TextView) v(in).findViewById(id)).getText().toString();
	}

	private static View share(Intent i) {
		return v(Robolectric.buildActivity(TuiguangShareActivity.class, i).setup().get());
	}

	private static int res(View v) {
		// Gives the resource id that the view's background drawable was created from, which is how
		// the tests tell the up and down arrows and the rank icons apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int color(View v) {
		return ((TextView) v).getCurrentTextColor();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static int rows(Activity a) {
		// The adapter count includes the list's header views (search box and sort bar), so
		// subtracting them leaves only the data rows.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount();
	}

	/** Row i as the screen's adapter binds it. */
	private static View row(Activity a, int i) {
		// With h header views, data row i sits at adapter position i + h. Passing a null
		// convertView makes the adapter inflate and bind a new row, whose listeners still work
		// when clicked.
		return list(a).getAdapter().getView(i + list(a).getHeaderViewsCount(), null, list(a));
	}

	/** The Intent the activity started last, checked for its target, url_type (0: none) and String extras (key, value, …). */
	private static Intent started(Activity a, Class<?> cls, int type, String... extras) {
		// getNextStartedActivity removes the Intent from the queue, so each call checks a
		// different start; if nothing was started it returns null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Both sides default to 0, so a target that carries no url_type matches type 0.
		assertEquals(type, i.getIntExtra("url_type", 0));
		// extras holds key/value pairs and must have an even length. For example, ("keyword",
		// "连衣裙") checks getStringExtra("keyword").
		for (int k = 0; k < extras.length; k += 2)
			assertEquals(extras[k + 1], i.getStringExtra(extras[k]));
		return i;
	}

	/** Blocks added to content that carry the given id, in order. */
	private static List<View> blocks(Activity a, int id) {
		// Only direct children of content are candidates; a child counts if the id appears
		// anywhere in its subtree. For example, on the item ranks screen R.id.toptitle gives 9
		// section blocks and R.id.no gives 90 item blocks.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		List<View> r = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).findViewById(id) != null)
				r.add(content.getChildAt(i));
		return r;
	}

	private String own(String kind, String id) {
		// For example, own("item?id", "2043") gives baseUrl + "page/item?id=2043&uid=" + uid. The
		// kind argument carries the query key, so the "=" finishes it.
		return Api.server().baseUrl() + "page/" + kind + "=" + id + "&uid=" + uid;
	}

	@Test
	public void itemRanksShowHotWordsAndBlocksAndOpenItemResults() throws Exception {
		// The ranks screen is reached the way a user reaches it, through MainActivity's item3_1
		// entry.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTimer.cancel(); // its 60 s refresh would outlive this test
		click(main, R.id.item3_1);
		// Reset after the tap, so that only requests made while Api.next(main) brings up the
		// started screen are counted.
		Api.mainThreadRequests();
		Activity ranks = Api.next(main);
		assertEquals(0, Api.mainThreadRequests());
		// The rank blocks and the hot-word lines fill in asynchronously, so the wait covers both
		// the last block and the last hot-word line.
		waitFor(() -> blocks(ranks, R.id.no).size() == 90 && ((ViewGroup) ranks.findViewById(R.id.hot_words3)).getChildCount() == 5);
		assertEquals(TuiguangDanpingActivity.class, ranks.getClass());
		ViewGroup line1 = (ViewGroup) ranks.findViewById(R.id.hot_words1), line3 = (ViewGroup) ranks.findViewById(R.id.hot_words3);
		assertEquals(5, line1.getChildCount());
		assertEquals(5, ((ViewGroup) ranks.findViewById(R.id.hot_words2)).getChildCount());
		assertEquals(5, line3.getChildCount());
		assertEquals("女装", ((TextView) line3.getChildAt(4)).getText().toString());
		List<View> tops = blocks(ranks, R.id.toptitle), items = blocks(ranks, R.id.no);
		assertEquals(9, tops.size());
		assertEquals(90, items.size());
		assertEquals("品牌上升", text(tops.get(4), R.id.toptitle));
		assertEquals("商品上升", text(tops.get(8), R.id.toptitle));
		// Child 38 of content is a bare TextView section heading, not a block, so it is read
		// straight off content.
		assertEquals("帅气男装类目排行榜", ((TextView) ((ViewGroup) ranks.findViewById(R.id.content)).getChildAt(38)).getText().toString());
		assertEquals("加厚毛衣", text(items.get(59), R.id.title));

		// A hot word and a rank item both open item results with their own text as the keyword.
		line1.getChildAt(0).performClick();
		started(ranks, TuiguangDanpingResultActivity.class, 0, "keyword", "连衣裙");
		items.get(31).performClick();
		started(ranks, TuiguangDanpingResultActivity.class, 0, "keyword", "潮流夹克");
		// With an empty search box the tap only shows a toast; the assertNull below proves that
		// nothing was started.
		click(ranks, R.id.search_iv);
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ranks).getNextStartedActivity());
		((TextView) ranks.findViewById(R.id.search_key)).setText(" 卫衣 ");
		click(ranks, R.id.search_iv);
		// The keyword was typed with spaces around it and arrives trimmed.
		started(ranks, TuiguangDanpingResultActivity.class, 0, "keyword", "卫衣");

		int[] tabs = { R.id.dianpu, R.id.huodong, R.id.pindao };
		Class<?>[] screens = { TuiguangDianpuActivity.class, TuiguangHuodongActivity.class, TuiguangPindaoActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			click(ranks, tabs[i]);
			started(ranks, screens[i], 0);
		}
		// After the tab taps the ranks screen is finishing, so switching tabs replaces the screen
		// rather than stacking it.
		assertTrue(ranks.isFinishing());
	}

	@Test
	public void itemResultsShowRowsExpandPageAndOpenShareAndWebView() throws Exception {
		Activity ranks = open(TuiguangDanpingActivity.class, null);
		((TextView) ranks.findViewById(R.id.search_key)).setText("女装");
		click(ranks, R.id.search_iv);
		Api.mainThreadRequests();
		Activity res = Api.next(ranks);
		assertEquals(0, Api.mainThreadRequests());
		// The first page holds 40 rows.
		waitFor(() -> rows(res) == 40);
		View r = row(res, 0);
		assertEquals("女装宽松卫衣", text(r, R.id.ddtitile));
		assertEquals("佣金比率：4.00%", text(r, R.id.ddyjbl));
		assertEquals("掌柜：店主13", text(r, R.id.dddianm));
		assertEquals("单价：￥350.00", text(r, R.id.ddtdj));
		assertEquals("折扣：7.5折", text(r, R.id.ddh));
		// These values fit a commission of 350.00 × 4.00% = 14.00: 14.00 × 100 = 1400, and 411 ×
		// 14.00 = 5754.00.
		assertEquals("(约1400集分宝)", text(r, R.id.ddyj));
		assertEquals("30天推广量：411", text(r, R.id.ddsl));
		assertEquals("30天支出佣金：￥5754.00", text(r, R.id.ddsj));
		assertEquals(View.VISIBLE, r.findViewById(R.id.first_line).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.dd1tz).getVisibility());
		// The first showmore tap shows dd1tz, which starts out GONE; the second tap collapses the
		// row again, and dd1_line then being GONE is the check for that.
		click(r, R.id.showmore);
		assertEquals(View.VISIBLE, r.findViewById(R.id.dd1tz).getVisibility());
		click(r, R.id.showmore);
		assertEquals(View.GONE, r.findViewById(R.id.dd1_line).getVisibility());

		click(r, R.id.ljtg);
		// The item share Intent carries url_type 1, and price, zk_rate and yjbl as bare numbers
		// without their labels.
		started(res, TuiguangShareActivity.class, 1, "url", own("item?id", "2043"), "title", "女装宽松卫衣", "price", "350.00", "zk_rate", "7.5",
				"yjbl", "4.00", "pic_url", Api.server().baseUrl() + "pic/i43.jpg");
		// The title and the picture each open the web view at the same promotion URL.
		for (int id : new int[] { R.id.ddtitile, R.id.itempic }) {
			click(r, id);
			started(res, TaobaoWebviewActivity.class, 1, "act", "tbDetail", "click_url", own("item?id", "2043"), "title", "女装宽松卫衣");
		}

		// Only the last row of the loaded rows shows the more control.
		assertEquals(View.GONE, row(res, 38).findViewById(R.id.more).getVisibility());
		View last = row(res, 39);
		assertEquals(View.VISIBLE, last.findViewById(R.id.more).getVisibility());
		// The more tap loads the next page: 5 more rows, so 45 in all.
		load(res, last, R.id.more);
		assertEquals(45, rows(res));
		last = row(res, 44);
		// A second more tap adds nothing, yet load() still sees the adapter change; rows stay at
		// 45 and the control reads 已经到底了.
		load(res, last, R.id.more);
		assertEquals(45, rows(res));
		assertEquals("已经到底了", text(last, R.id.more));
	}

	@Test
	public void itemSortsToggleFiltersSendTypeAndNewSearchResets() throws Exception {
		Activity res = open(TuiguangDanpingResultActivity.class, "女装");
		assertEquals(0, Api.mainThreadRequests());
		waitFor(() -> rows(res) == 40);
		// The header views live inside the list, so h is the list itself and findViewById on it
		// reaches the sort bar and the search box.
		View h = list(res);
		// sel marks the active sort column or filter; plain is the colour of all the others.
		int sel = res.getResources().getColor(R.color.selhs), plain = res.getResources().getColor(R.color.font_color);
		assertEquals("女装宽松卫衣", text(row(res, 0), R.id.ddtitile));
		// the default order is _totalnum, so the first tap on 推广量 turns it ascending
		load(res, h, R.id.tgl_tv);
		assertEquals("女装韩版衬衫", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.up, res(h.findViewById(R.id.tgl_iv)));
		// Switching to a new column resets the old column's arrow to down and moves the selected
		// colour. The first tap on 单价 sorts descending (364.00 first), the second ascending (56.00
		// first).
		load(res, h, R.id.danjia_tv);
		assertEquals("单价：￥364.00", text(row(res, 0), R.id.ddtdj));
		assertEquals(R.drawable.down, res(h.findViewById(R.id.tgl_iv)));
		assertEquals(sel, color(h.findViewById(R.id.danjia_tv)));
		assertEquals(plain, color(h.findViewById(R.id.tgl_tv)));
		load(res, h, R.id.danjia_tv);
		assertEquals("单价：￥56.00", text(row(res, 0), R.id.ddtdj));
		assertEquals(R.drawable.up, res(h.findViewById(R.id.danjia_iv)));
		load(res, h, R.id.yjbl_tv);
		assertEquals("女装修身半身裙", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.down, res(h.findViewById(R.id.danjia_iv)));
		load(res, h, R.id.yjbl_tv);
		assertEquals("女装复古半身裙", text(row(res, 0), R.id.ddtitile));
		load(res, h, R.id.zcyj_tv);
		assertEquals("女装修身卫衣", text(row(res, 0), R.id.ddtitile));
		load(res, h, R.id.zcyj_tv);
		assertEquals("女装韩版连衣裙", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.up, res(h.findViewById(R.id.zcyj_iv)));

		// A type filter reloads with fewer rows: 22 for jishi_danping and 23 for tianmao_danping,
		// each less than one page.
		load(res, h, R.id.jishi_danping);
		assertEquals(22, rows(res));
		assertEquals(sel, color(h.findViewById(R.id.jishi_danping)));
		load(res, h, R.id.tianmao_danping);
		assertEquals(23, rows(res));

		// a new search drops type and order: 5 hits in the server's own order, colours and arrows reset
		((TextView) h.findViewById(R.id.search_key)).setText("连衣裙");
		// With 连衣裙 the search returns 5 hits, fewer than a page, so row 4 shows no more control.
		load(res, h, R.id.search_iv);
		assertEquals(5, rows(res));
		assertEquals("女装韩版连衣裙", text(row(res, 0), R.id.ddtitile));
		// A row with no discount shows -- in place of the rate.
		assertEquals("折扣：--", text(row(res, 3), R.id.ddh));
		assertEquals(sel, color(h.findViewById(R.id.all_danping)));
		assertEquals(plain, color(h.findViewById(R.id.tianmao_danping)));
		assertEquals(plain, color(h.findViewById(R.id.zcyj_tv)));
		assertEquals(R.drawable.down, res(h.findViewById(R.id.zcyj_iv)));
		assertEquals(View.GONE, row(res, 4).findViewById(R.id.more).getVisibility());
		((TextView) h.findViewById(R.id.search_key)).setText("");
		// Plain click, not load(): an empty keyword only shows the toast, so the adapter never
		// changes and the 5 rows stay.
		click(h, R.id.search_iv);
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows(res));
	}

	@Test
	public void shopRanksShowNineCategoriesAndOpenShopResults() throws Exception {
		Activity items = open(TuiguangDanpingActivity.class, null);
		click(items, R.id.dianpu);
		Api.mainThreadRequests();
		Activity ranks = Api.next(items);
		assertEquals(0, Api.mainThreadRequests());
		// The shop ranks hold 92 numbered blocks, against 90 on the item ranks.
		waitFor(() -> blocks(ranks, R.id.no).size() == 92);
		assertEquals(TuiguangDianpuActivity.class, ranks.getClass());
		// Child 1 of content is the screen heading, not a block.
		assertEquals("店铺排行榜", ((TextView) ((ViewGroup) ranks.findViewById(R.id.content)).getChildAt(1)).getText());
		List<View> tops = blocks(ranks, R.id.toptitle), shops = blocks(ranks, R.id.no);
		String[] names = { "女装", "男装", "童装", "女鞋", "男鞋", "箱包", "美容", "运动用品", "3C数码" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(tops.get(i), R.id.toptitle));
		assertEquals(92, shops.size());
		// Block 12 shows 1 because numbering restarts at each category; the first category holds
		// blocks 0 to 11.
		assertEquals("1", text(shops.get(12), R.id.no));
		assertEquals("精选男装店", text(shops.get(13), R.id.title));

		shops.get(13).performClick();
		started(ranks, TuiguangDianpuResultActivity.class, 0, "keyword", "精选男装店");
		click(ranks, R.id.search_iv);
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ranks).getNextStartedActivity());
		((TextView) ranks.findViewById(R.id.search_key)).setText("旗舰店");
		click(ranks, R.id.search_iv);
		// The shop search opens shop results, and for 旗舰店 they hold 9 rows.
		Activity res = Api.next(ranks);
		waitFor(() -> rows(res) == 9);
		click(ranks, R.id.huodong);
		started(ranks, TuiguangHuodongActivity.class, 0);
		assertTrue(ranks.isFinishing());
	}

	@Test
	public void shopResultsShowRowsPageAndOpenShareAndWebView() throws Exception {
		Activity res = open(TuiguangDianpuResultActivity.class, "女装");
		assertEquals(0, Api.mainThreadRequests());
		waitFor(() -> rows(res) == 40);
		View r = row(res, 0);
		assertEquals("文艺女装铺", text(r, R.id.ddtitile));
		assertEquals("掌柜：掌柜45", text(r, R.id.dddianm));
		assertEquals("佣金比率：2.50%", text(r, R.id.ddyjbl));
		assertEquals("宝贝数量：305", text(r, R.id.ddtsl));
		assertEquals("累计推广量：3295", text(r, R.id.ddtgl));
		click(r, R.id.ljtg);
		// Shop shares carry url_type 2, and the share screen built from that Intent heads itself
		// 店铺推广.
		assertEquals("店铺推广", text(share(started(res, TuiguangShareActivity.class, 2, "url", own("shop?id", "3045"), "title", "文艺女装铺")), R.id.tv_sjfb));
		for (int id : new int[] { R.id.ddtitile, R.id.itempic }) {
			click(r, id);
			started(res, TaobaoWebviewActivity.class, 2, "act", "tbDetail", "click_url", own("shop?id", "3045"));
		}
		View last = row(res, 39);
		load(res, last, R.id.more);
		assertEquals(45, rows(res));
		last = row(res, 44);
		load(res, last, R.id.more);
		assertEquals("已经到底了", text(last, R.id.more));
		click(res, R.id.pindao);
		started(res, TuiguangPindaoActivity.class, 0);
		assertTrue(res.isFinishing());
	}

	@Test
	public void shopSortsToggleAndFiltersSendType() throws Exception {
		Activity res = open(TuiguangDianpuResultActivity.class, "女装");
		waitFor(() -> rows(res) == 40);
		View h = list(res);
		// As with items, the default order makes the first tap on 推广量 sort ascending.
		load(res, h, R.id.tgl_tv);
		assertEquals("优雅女装旗舰店", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.up, res(h.findViewById(R.id.tgl_iv)));
		// Tapping another column resets the tgl arrow to down. The first yjbl tap and the second
		// give different first rows, descending then ascending.
		load(res, h, R.id.yjbl_tv);
		assertEquals("简约女装工作室", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.down, res(h.findViewById(R.id.tgl_iv)));
		load(res, h, R.id.yjbl_tv);
		assertEquals("简约女装铺", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.up, res(h.findViewById(R.id.yjbl_iv)));
		load(res, h, R.id.bbsl_tv);
		assertEquals("甜美女装馆", text(row(res, 0), R.id.ddtitile));
		load(res, h, R.id.bbsl_tv);
		assertEquals("甜美女装工作室", text(row(res, 0), R.id.ddtitile));
		load(res, h, R.id.tianmao_dianpu);
		assertEquals(22, rows(res));
		load(res, h, R.id.dingxiang_dianpu);
		assertEquals(23, rows(res));
		// all_dianpu drops the type filter and brings back the full 40-row first page.
		load(res, h, R.id.all_dianpu);
		assertEquals(40, rows(res));
		((TextView) h.findViewById(R.id.search_key)).setText("旗舰店");
		// A new search resets the sort state: the bbsl arrow goes back to down and its label back
		// to the plain colour.
		load(res, h, R.id.search_iv);
		assertEquals(9, rows(res));
		assertEquals("优雅女装旗舰店", text(row(res, 0), R.id.ddtitile));
		assertEquals(R.drawable.down, res(h.findViewById(R.id.bbsl_iv)));
		assertEquals(res.getResources().getColor(R.color.font_color), color(h.findViewById(R.id.bbsl_tv)));
	}

	@Test
	public void eventsShowEveryFieldExpandAndOpenShareAndWebView() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The event times are formatted in the default zone, so it is pinned to Asia/Shanghai for
		// the date assertions and restored in finally for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Activity shops = open(TuiguangDianpuActivity.class, null);
			click(shops, R.id.huodong);
			Api.mainThreadRequests();
			Activity ev = Api.next(shops);
			assertEquals(0, Api.mainThreadRequests());
			waitFor(() -> rows(ev) == 4);
			View r = row(ev, 0);
			String[] want = { "双十一女装会场", "女装大促，全场五折起", "佣金比率：8%", "发起方等级：5钻", "活动状态：进行中", "行业类目：女装",
					"活动时间：起：2023-11-10 止：2023-12-15", "活动点击率：3.2%", "30天推广笔数：1200" };
			int[] ids = { R.id.ddtitile, R.id.dddesc, R.id.ddyjbl, R.id.dj, R.id.zt, R.id.lm, R.id.sj, R.id.djl, R.id.tgsl };
			for (int i = 0; i < ids.length; i++)
				assertEquals(want[i], text(r, ids[i]));
			// Row 2 is in a different state; the end_line checks show row 2 hiding it and row 3,
			// the last of the 4 rows, showing it.
			assertEquals("活动状态：报名中", text(row(ev, 2), R.id.zt));
			assertEquals(View.GONE, row(ev, 2).findViewById(R.id.end_line).getVisibility());
			assertEquals(View.VISIBLE, row(ev, 3).findViewById(R.id.end_line).getVisibility());
			assertEquals(View.GONE, r.findViewById(R.id.dd1tz).getVisibility());
			click(r, R.id.showmore);
			assertEquals(View.VISIBLE, r.findViewById(R.id.dd1tz).getVisibility());
			click(r, R.id.showmore);
			assertEquals(View.GONE, r.findViewById(R.id.dd1_line).getVisibility());

			// Event promotion URLs use hid in place of the kind=id form that own() builds.
			String url = Api.server().baseUrl() + "page/huodong?hid=1&uid=" + uid;
			click(r, R.id.ljtg);
			// Events share with url_type 3, and the share screen's description text is the one for
			// official events.
			View sh = share(started(ev, TuiguangShareActivity.class, 3, "url", url, "title", "双十一女装会场"));
			assertTrue(text(sh, R.id.tv_sjfb_desc).startsWith("推广淘宝官方活动"));
			click(r, R.id.ddtitile);
			started(ev, TaobaoWebviewActivity.class, 3, "act", "tbDetail", "click_url", url);
			click(ev, R.id.danping);
			started(ev, TuiguangDanpingActivity.class, 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void channelsShowPicturesAndOpenShareAndWebView() throws Exception {
		Activity ev = open(TuiguangHuodongActivity.class, null);
		click(ev, R.id.pindao);
		Api.mainThreadRequests();
		final Activity ch = Api.next(ev);
		assertEquals(0, Api.mainThreadRequests());
		// The row is taken from the list's attached children rather than from the adapter, so the
		// wait also covers the list having laid out at least one child.
		waitFor(() -> rows(ch) == 5 && list(ch).getChildCount() > 0);
		final View r = list(ch).getChildAt(0);
		assertEquals("九块九包邮", text(r, R.id.ddtitile));
		assertEquals("每日精选九块九好货", text(r, R.id.dddianm));
		assertEquals("高佣金，高转化", text(r, R.id.ddtsl));
		// The picture loads from the server asynchronously; the wait ends once the ImageView holds
		// a bitmap.
		waitFor(() -> ((BitmapDrawable) ((ImageView) r.findViewById(R.id.itempic)).getDrawable()).getBitmap() != null);
		// The channel name goes into the URL encoded with the one-argument URLEncoder.encode,
		// which uses the platform's default charset.
		String url = Api.server().baseUrl() + "page/pindao?name=" + java.net.URLEncoder.encode("九块九包邮") + "&uid=" + uid;
		String pic = Api.server().baseUrl() + "pic/pd1.png";
		click(r, R.id.ljtg);
		// Channels share with url_type 4, and both the share and web-view Intents carry the
		// channel picture URL.
		assertEquals("频道推广", text(share(started(ch, TuiguangShareActivity.class, 4, "url", url, "title", "九块九包邮", "pic_url", pic)), R.id.tv_sjfb));
		for (int id : new int[] { R.id.ddtitile, R.id.itempic }) {
			click(r, id);
			started(ch, TaobaoWebviewActivity.class, 4, "act", "tbDetail", "click_url", url, "pic_url", pic);
		}
		click(ch, R.id.dianpu);
		started(ch, TuiguangDianpuActivity.class, 0);
	}

	@Test
	public void promotionShareShowsLinkAsQrCodeCopiesAndShares() throws Exception {
		Activity res = open(TuiguangDanpingResultActivity.class, "女装");
		waitFor(() -> rows(res) == 40);
		click(row(res, 0), R.id.ljtg);
		Activity sh = Api.next(res);
		String url = own("item?id", "2043");
		assertEquals("单品推广", text(sh, R.id.tv_sjfb));
		assertTrue(text(sh, R.id.tv_sjfb_desc).startsWith("分享该商品的推广链接"));
		assertEquals(url, text(sh, R.id.share_content));
		Bitmap qr = ((BitmapDrawable) ((ImageView) sh.findViewById(R.id.iv_ewm)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Reads the QR bitmap's pixels and decodes them with ZXing; the text must be the same
		// promotion URL shown in share_content.
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

		click(sh, R.id.fz);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// Copying puts the URL on the clipboard as its first item.
		assertEquals(url, ((ClipboardManager) sh.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		File image = new File(DataHeplers.IMAGE);
		// The share image is deleted first, so a nonzero length after the zf tap shows that the
		// tap wrote it again.
		image.delete();
		Api.mainThreadRequests();
		click(sh, R.id.zf);
		assertEquals(0, Api.mainThreadRequests());
		// The image is written off the main thread, and the chooser dialog only appears after that
		// finishes.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(image.length() > 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// The started Intent wraps the send Intent in EXTRA_INTENT, which carries the text and
		// subject.
		Intent send = shadowOf(sh).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("单价：350.00 折扣：7.5折 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("推荐一款无敌爆款\"女装宽松卫衣\"", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void rankBadgesRestartEachTenOnItemsOnlyAndNamesAreCutAt15() throws Exception {
		Activity items = open(TuiguangDanpingActivity.class, null), shops = open(TuiguangDianpuActivity.class, null);
		// Both rank screens load at the same time, and the wait covers both.
		waitFor(() -> blocks(items, R.id.no).size() == 90 && blocks(shops, R.id.no).size() == 92);
		List<View> a = blocks(items, R.id.no), b = blocks(shops, R.id.no);
		// Item badges restart every 10 (index 10 reads 1, 19 reads 10, 21 reads 2). Shop badges
		// run on through a category (index 10 reads 11, 11 reads 12) and restart at index 12.
		String[] itemNo = { "1", "2", "3", "1", "2", "3", "10", "2" }, shopNo = { "1", "2", "3", "11", "12", "1", "8", "10" };
		int[] at = { 0, 1, 2, 10, 11, 12, 19, 21 }, ico = { R.drawable.ico_1, R.drawable.ico_2, R.drawable.ico_3 };
		for (int k = 0; k < at.length; k++) {
			assertEquals(itemNo[k], text(a.get(at[k]), R.id.no));
			assertEquals(shopNo[k], text(b.get(at[k]), R.id.no));
			// Rank n uses ico_n up to 3, and every higher rank shares ico_3. For example, "10"
			// gives min(10, 3) - 1 = 2, so ico_3.
			assertEquals(ico[Math.min(Integer.parseInt(itemNo[k]), 3) - 1], res(a.get(at[k]).findViewById(R.id.no)));
			assertEquals(ico[Math.min(Integer.parseInt(shopNo[k]), 3) - 1], res(b.get(at[k]).findViewById(R.id.no)));
		}
		// the seed's first two names in each screen are 16 and 15 characters long
		assertEquals("法式复古修身显瘦中长款雪纺连衣...", text(a.get(0), R.id.title));
		assertEquals("复古修身显瘦中长款雪纺连衣裙女", text(a.get(1), R.id.title));
		assertEquals("夏季新款女装旗舰店官方正品直营...", text(b.get(0), R.id.title));
		assertEquals("夏季新款女装旗舰店官方正品店铺", text(b.get(1), R.id.title));
	}
}
