/*
 * Tests the wall list and the per-wall WallRectActivity screens, chosen by an "act" extra of
 * "wall_" plus a name. They check that each wall's SDK callbacks credit the signed-in user on the
 * test server, and they drive the talrozo offers web page and score API end to end. Callbacks that
 * arrive on other threads post strings into the shared got queue, which the tests poll with a
 * timeout. balance() and rows() read the server's record of the user, through the user info and
 * the act=user lists. signIn releases any Talrozo instance left from an earlier test, so each test
 * starts uninitialised.
 */
package com.zenretro.zhuanjifenbao;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrozo.Talrozo;
import cn.talrozo.TalrozoOffersActivity;
import cn.talrozo.TalrozoScoreOnListener;
import cn.talrozo.TalrozoUtil;

import com.dradalio.main.DownManagement;
import com.solretix.android.offers.AdManager;
import com.solretix.android.offers.OffersActivity;
import com.solretix.android.offers.SpendScoreListener;
import com.solretix.android.offers.TotalScoreListenter;
import com.solretix.android.offers.o;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.miidiwall.SDK.AdWall;
import net.youmi.android.offers.PointsManager;

import org.adver.score.sdk.YjfSDK;
import org.adver.score.sdk.widget.UpdateScordNotifier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
	/**
	 * The order matches the titles, pictures and opens arrays in eachWallShows…; "domob" is the
	 * wall the list is expected to hide.
	 */
	private static final String[] WALLS = {"yijifen", "dianle", "youmi", "midi", "yingao", "talrozo", "juzi", "domob", "wanpu", "zhimeng"};
	private Application app;
	private String uid;
	/**
	 * Listener callbacks can come from SDK threads; a blocking queue lets the test wait for each
	 * one with poll(timeout).
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
	private final TalrozoScoreOnListener talrozoListener = new TalrozoScoreOnListener() {
		@Override
		public void talrozoErrorListener(String error) {
			got.add(error);
		}

		@Override
		public void talrozoScoreListener(int type, int all_score, int score, String ad_unit, String appid, String appname) {
			// For example, awardScore(40) on an empty ledger records AWARD_SCORE + " 40 40": the
			// type, the new total, then the amount.
			got.add(type + " " + all_score + " " + score);
		}
	};

	@BeforeClass
	public static void startServer() {
		Api.server();
	}

	@Before
	public void signIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		uid = Api.signIn(app, "墙" + System.nanoTime()).get("uid").toString();
		// Releasing the singleton stops an initialisation from the previous test leaking into this
		// one.
		if (Talrozo.getInstance() != null)
			Talrozo.getInstance().release();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int id(String name) {
		// Looks up view ids by name at run time, for names built like "wall_" + name and "line_" +
		// name.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private ActivityController<WallRectActivity> wall(String name) {
		return Robolectric.buildActivity(WallRectActivity.class, new Intent(app, WallRectActivity.class).putExtra("act", "wall_" + name)).setup();
	}

	/** The 椰果 wall, once the ad server has given the device its uid. */
	private WallRectActivity talrozo() throws Exception {
		final WallRectActivity w = wall("talrozo").get();
		// Offers and score calls need the device uid from the ad server, so the wall is returned
		// only once that uid is non-empty.
		Api.await(() -> TalrozoUtil.getUid(w).length() > 0);
		return w;
	}

	private static <T extends Activity> T open(Class<T> cls, Activity from) {
		// Builds whatever activity `from` started last, using up that queued Intent.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static WebView webView(Activity a) {
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The content view's first child is either the WebView itself or a container whose first
		// child is the WebView.
		return (WebView) (v instanceof WebView ? v : ((ViewGroup) v).getChildAt(0));
	}

	@SuppressWarnings("deprecation")
	private static boolean click(WebView web, String url) {
		// Calls the page's WebViewClient directly, as if a link were tapped; true means the app
		// handled the URL itself.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String get(String path) throws Exception {
		InputStream in = new URL(Api.server().baseUrl() + path).openStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	/** The download link of one offer on the 椰果 offers page the ad server serves to this device uid. */
	private static String offerLink(String deviceUid, String adid) throws Exception {
		// Takes the first href whose advid equals adid and is followed by "&". For example, adid
		// 102 matches "…advid=102&…" but not advid=1020.
		Matcher m = Pattern.compile("href=\"([^\"]*advid=" + adid + "&[^\"]*)\"").matcher(get("api.php/Second_1/applist?appkey=k&uid=" + deviceUid));
		assertTrue(m.find());
		return m.group(1);
	}

	private int balance() {
		// Reads the balance from the server's user info, not from the app's cache.
		return Integer.parseInt(DataHeplers.getUserInfo(uid).get("jifenbao").toString());
	}

	/** The user's rows of an act=user list, each as its fields joined by spaces. */
	private Set<String> rows(String op, String... fields) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("act", "user");
		params.put("op", op);
		params.put("uid", uid);
		params.put("page", "1");
		Set<String> rows = new HashSet<String>();
		// Only page 1 is read. Each row is JSON whose chosen fields are joined by spaces, and the
		// result is a Set, so order is ignored and equal rows collapse.
		for (String row : HttpURLConnection.doGet(DataHeplers.API_URL, params)) {
			StringBuilder sb = new StringBuilder();
			for (String f : fields)
				sb.append(sb.length() > 0 ? " " : "").append(new JSONObject(row).getString(f));
			rows.add(sb.toString());
		}
		return rows;
	}

	private static Set<String> set(String... rows) {
		return new HashSet<String>(Arrays.asList(rows));
	}

	@Test
	public void wallListHidesTheWallsTheServerSwitchesOffOpensEachWallAndRefreshesTheUserWhenLeftAndAnAwardPostsOffTheMainThread() throws Exception {
		ActivityController<WallActivity> list = Robolectric.buildActivity(WallActivity.class).setup();
		Intent first = null;
		for (String name : WALLS) {
			// Every wall except domob shows both its entry and its divider line.
			int shown = name.equals("domob") ? View.GONE : View.VISIBLE;
			assertEquals(name, shown, list.get().findViewById(id("wall_" + name)).getVisibility());
			assertEquals(name, shown, list.get().findViewById(id("line_" + name)).getVisibility());
			list.get().findViewById(id("wall_" + name)).performClick();
			Intent open = shadowOf(list.get()).getNextStartedActivity();
			assertEquals(WallRectActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("wall_" + name, open.getStringExtra("act"));
			// Keeps the first wall's Intent (yijifen) so its screen can be built after the loop.
			first = first == null ? open : first;
		}
		ActivityController<WallRectActivity> yijifen = Robolectric.buildActivity(WallRectActivity.class, first).setup();
		// The app's cached balance before the award; the last assertion expects the cache to move
		// by the same 9.
		int before = Integer.parseInt(DataHeplers.getUserCache(app).get("jifenbao").toString());
		Api.mainThreadRequests();
		YjfSDK.award(9);
		// The award must send its request off the main thread; balance() then polls the server
		// until the credit lands.
		assertEquals(0, Api.mainThreadRequests());
		Api.await(() -> balance() == before + 9);
		yijifen.pause().stop().destroy();
		list.pause().stop().destroy();
		// Nothing updates the cache while both screens are open, so the cached value equal to
		// before + 9 shows the user was refreshed as the screens closed.
		assertEquals(String.valueOf(before + 9), DataHeplers.getUserCache(app).get("jifenbao").toString());
	}

	@Test
	public void eachWallShowsItsTitleAndPictureOpensItsSdkForTheUserAndItsAwardsCreditTheUser() throws Exception {
		String[] titles = {"易积分", "点乐", "有米", "米迪", "赢告", "椰果", "桔子", "多盟", "万普", "指盟"};
		int[] pictures = {R.drawable.yijifen, R.drawable.dianle, R.drawable.youmi, R.drawable.midi, R.drawable.yingao, R.drawable.yeguo,
				R.drawable.juzi, R.drawable.duomeng, R.drawable.wanpu, R.drawable.zhimeng};
		// A String entry is the toast that the open_wall tap should show; a Class entry is the
		// activity it should start.
		Object[] opens = {"易积分积分墙", "点乐积分墙 用户" + uid, "有米积分墙", "米迪积分墙", OffersActivity.class, TalrozoOffersActivity.class,
				DownManagement.class, "多盟积分墙 用户" + uid, "万普积分墙 用户" + uid, "指盟积分墙 用户" + uid};
		int before = balance();
		for (int i = 0; i < WALLS.length; i++) {
			ActivityController<WallRectActivity> c = wall(WALLS[i]);
			WallRectActivity w = c.get();
			assertEquals("做任务赚集分宝(" + titles[i] + ")", ((TextView) w.findViewById(R.id.wall_title_text)).getText().toString());
			assertEquals(pictures[i], shadowOf(((ImageView) w.findViewById(R.id.wall_title_img)).getDrawable()).getCreatedFromResId());
			w.findViewById(R.id.open_wall).performClick();
			idle();
			if (opens[i] instanceof Class)
				assertEquals(((Class<?>) opens[i]).getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
			else
				assertEquals(opens[i], ShadowToast.getTextOfLatestToast());
			// The walls at indexes 0, 2, 3 and 4 award 7, 11, 13 and 17, which is the 48 awaited
			// below.
			if (i == 0)
				YjfSDK.award(7);
			else if (i == 2)
				PointsManager.award(w, 11);
			else if (i == 3)
				AdWall.award(13);
			else if (i == 4)
				o.award(w, 17);
			else if (i == 5)
				Api.await(() -> TalrozoUtil.getUid(w).length() > 0);
			c.pause().stop().destroy();
		}
		Api.await(() -> balance() == before + 48);
		assertEquals(set("易积分 7", "有米 11", "米迪 13", "赢告 17"), rows("renwu", "ad_name", "currency"));
		// Every award leaves two records: a renwu row naming the wall and a jifenbao row of type 1
		// with a task-award note.
		assertEquals(set("1 7 易积分任务奖励", "1 11 有米任务奖励", "1 13 米迪任务奖励", "1 17 赢告任务奖励"), rows("jifenbao", "type", "jifenbao", "note"));
	}

	@Test
	public void miidiCreditsTheChangeOfItsRunningTotalAndYijifenOnlyItsType3Updates() throws Exception {
		int before = balance();
		ActivityController<WallRectActivity> midi = wall("midi");
		AdWall.award(5);
		// Two awards of 5 then 8 become renwu rows of 5 and 8, each credited separately.
		AdWall.award(8);
		midi.pause().stop().destroy();
		ActivityController<WallRectActivity> yijifen = wall("yijifen");
		Field notifier = YjfSDK.class.getDeclaredField("notifier");
		notifier.setAccessible(true);
		// notifier is a private field of YjfSDK, so it is read by reflection from the instance for
		// this app.
		UpdateScordNotifier n = (UpdateScordNotifier) notifier.get(YjfSDK.getInstance(app, null));
		n.updateScoreSuccess(1, 100, 100, "积分");
		n.updateScoreSuccess(2, 90, 10, "积分");
		// The updates of type 1 and 2 and the failed one credit nothing, so the balance rises only
		// by 5 + 8 + 6 = 19.
		n.updateScoreFailed(1, 101, "失败");
		YjfSDK.award(6);
		yijifen.pause().stop().destroy();
		Api.await(() -> balance() == before + 19);
		assertEquals(set("米迪 5", "米迪 8", "易积分 6"), rows("renwu", "ad_name", "currency"));
	}

	@Test
	public void talrozoRegistersOpensItsSignedOffersPageAndADownloadedOfferCreditsItsAward() throws Exception {
		WallRectActivity w = talrozo();
		String device = TalrozoUtil.getUid(w);
		w.findViewById(R.id.open_wall).performClick();
		TalrozoOffersActivity offers = open(TalrozoOffersActivity.class, w);
		String url = offers.getIntent().getStringExtra("Talrozo_offer_url");
		// The offers URL must carry a 32-hex-digit sign, the device uid and, as param0, the app
		// user's uid.
		assertTrue(url, url.matches("https://www\\.talrozo\\.cn/api\\.php/Second_1/applist\\?sign=[0-9a-f]{32}&appkey=YOUR_TALROZO_APP_ID&uid="
				+ device + "&param0=" + uid));
		WebView web = webView(offers);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		int before = balance();
		// Opening the download link of offer 102 is handled in the app and credits its 50 to the
		// user through the server.
		assertTrue(click(web, offerLink(device, "102")));
		Api.await(() -> balance() == before + 50);
		assertEquals(set("椰果 50"), rows("renwu", "ad_name", "currency"));
		// The talrozo:return scheme finishes the offers page.
		assertTrue(click(web, "talrozo:return"));
		assertTrue(offers.isFinishing());
	}

	@Test
	public void talrozoOffersPageOpensAppsGoesBackSendsTheAccelerometerOnceAndShowsQueuedTipsOnResume() throws Exception {
		WallRectActivity w = talrozo();
		w.findViewById(R.id.open_wall).performClick();
		ActivityController<TalrozoOffersActivity> c = Robolectric.buildActivity(TalrozoOffersActivity.class, shadowOf(w).getNextStartedActivity()).setup();
		TalrozoOffersActivity offers = c.get();
		WebView web = webView(offers);
		// talrozo:open: with an installed package starts that package's launch activity; a package
		// that is not installed only shows a toast.
		assertTrue(click(web, "talrozo:open:" + app.getPackageName()));
		assertEquals(StartActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
		assertTrue(click(web, "talrozo:open:com.demo.none"));
		assertEquals("该应用不存在", ShadowToast.getTextOfLatestToast());

		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(Api.server().baseUrl() + "page/offer");
		// With two history entries, the back key goes back inside the web view, returns true and
		// leaves the page open.
		assertTrue(offers.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(url, web.getUrl());
		assertFalse(offers.isFinishing());

		SensorManager sensors = (SensorManager) offers.getSystemService(Context.SENSOR_SERVICE);
		// The offers page registered an accelerometer listener; the first registered one is taken.
		SensorEventListener accelerometer = shadowOf(sensors).getListeners().get(0);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0.1f, 9.8f, 0.2f}).build());
		idle();
		// After a single reading the listener is unregistered, so the accelerometer is sent once.
		assertFalse(shadowOf(sensors).hasListener(accelerometer));

		// showTips is a static queue that the page empties into toasts on resume; the test leaves
		// it empty.
		TalrozoOffersActivity.showTips = new ArrayList<String>(Arrays.asList("下载完成，安装后即可获得积分"));
		c.pause().resume();
		assertEquals("下载完成，安装后即可获得积分", ShadowToast.getTextOfLatestToast());
		assertTrue(TalrozoOffersActivity.showTips.isEmpty());
	}

	@Test
	public void talrozoScoreCallsAnswerFromTheAdServerLedgerAndItsErrorsReachTheErrorListener() throws Exception {
		WallRectActivity w = talrozo();
		Talrozo.awardScore(w, 40, talrozoListener);
		// The ledger goes 40 after the award, then 25 after consuming 15, and a total query
		// reports 25 with amount 0.
		assertEquals(Talrozo.AWARD_SCORE + " 40 40", got.poll(10, SECONDS));
		Talrozo.consumeScore(w, 15, talrozoListener);
		assertEquals(Talrozo.CONSUME_SCORE + " 25 15", got.poll(10, SECONDS));
		Talrozo.getTotalScore(w, talrozoListener);
		assertEquals(Talrozo.ALL_SCORE + " 25 0", got.poll(10, SECONDS));
		Talrozo.consumeScore(w, 26, talrozoListener);
		// Consuming 26 from a total of 25 is refused with an error, not a score.
		assertEquals("积分不足", got.poll(10, SECONDS));
		Talrozo.getInstance().release();
		Talrozo.getTotalScore(w, talrozoListener);
		// After release() every call reports the not-initialised error through the error listener.
		assertEquals("请初始化，Talrozo.initTalrozo() ", got.poll(10, SECONDS));
	}

	@Test
	public void talrozoCallsAndADownloadThatGetNoDeviceUidReportOnlyTheNetworkError() throws Exception {
		WallRectActivity w = talrozo();
		Talrozo.showOffers(w, talrozoListener);
		WebView web = webView(open(TalrozoOffersActivity.class, w));
		String link = offerLink(TalrozoUtil.getUid(w), "103"), base = System.getProperty("api.base");
		// Clearing the talrozo preferences drops the stored device uid, so every call must fetch
		// it again.
		w.getSharedPreferences("talrozo", Context.MODE_PRIVATE).edit().clear().commit();
		// Port 1 on localhost refuses connections, so each uid fetch fails; api.base is restored
		// in finally.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		try {
			Talrozo.getTotalScore(w, talrozoListener);
			Talrozo.consumeScore(w, 1, talrozoListener);
			Talrozo.awardScore(w, 1, talrozoListener);
			assertTrue(click(web, link));
			for (int i = 0; i < 4; i++)
				assertEquals("网络链接失败...", got.poll(30, SECONDS));
			// Exactly four errors arrive, one per call and the download; nothing more comes within
			// a second.
			assertEquals(null, got.poll(1, SECONDS));
		} finally {
			System.setProperty("api.base", base);
		}
	}

	@Test
	public void talrozoDownloadLinkWithARefusedTokenReachesTheErrorListenerAndAValidOneCreditsTheOffer() throws Exception {
		WallRectActivity w = talrozo();
		Talrozo.showOffers(w, talrozoListener);
		WebView web = webView(open(TalrozoOffersActivity.class, w));
		String link = offerLink(TalrozoUtil.getUid(w), "103");
		// Swapping the token for 0 makes the server refuse the download. The untouched link then
		// credits 20 as DOWN_SCORE.
		assertTrue(click(web, link.replaceAll("&token=\\w+", "&token=0")));
		assertEquals("token无效", got.poll(10, SECONDS));
		assertTrue(click(web, link));
		assertEquals(Talrozo.DOWN_SCORE + " 20 20", got.poll(10, SECONDS));
	}

	@Test
	public void solretixReadsAndSpendsTheAdServerTotalOfItsUser() throws Exception {
		WallRectActivity w = wall("yingao").get();
		// The score calls below work on the ad server's total for this user id, prefixed with
		// "yg".
		AdManager.setUserID(w, "yg" + uid);
		o.award(w, 30);
		assertEquals(30, AdManager.getSyncAllScore(w));
		AdManager.getAsyncAllScore(w, new TotalScoreListenter() {
			@Override
			public void getTotalScoreSucceed(int totalScore, String unit) {
				got.add(totalScore + unit);
			}

			@Override
			public void getTotalScoreFaild(String message) {
				got.add(message);
			}
		});
		assertEquals("30积分", got.poll(10, SECONDS));
		SpendScoreListener spend = new SpendScoreListener() {
			@Override
			public void spendScoreSucceed(int totalScore, int spendScore, String unit) {
				got.add(totalScore + " " + spendScore);
			}

			@Override
			public void spendScoreFaild(String message) {
				got.add(message);
			}
		};
		AdManager.spendScore(w, 12, spend);
		// Spending 12 of 30 leaves 18, and the callback gets the new total, then the amount spent.
		assertEquals("18 12", got.poll(10, SECONDS));
	}

	@Test
	public void juziDownloadsAnOfferApkWithItsNotificationThenOpensTheInstallerAndAtOnceWhenAlreadyDownloaded() throws Exception {
		// External storage must read as mounted for the APK download to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallRectActivity w = wall("juzi").get();
		w.findViewById(R.id.open_wall).performClick();
		final DownManagement page = open(DownManagement.class, w);
		WebView web = webView(page);
		assertEquals(Api.server().baseUrl() + "juzi/offers", shadowOf(web).getLastLoadedUrl());
		Matcher m = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(get("juzi/offers"));
		assertTrue(m.find());
		String apk = m.group(1);
		// The APK is expected under JuZiDownloads/apk with the file name taken from the link's
		// last path segment.
		File file = new File(Environment.getExternalStorageDirectory(), "JuZiDownloads/apk/" + apk.substring(apk.lastIndexOf('/') + 1));
		assertTrue(click(web, apk));
		// The download runs in the background, so the test polls until the installer Intent is
		// queued.
		Api.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(file.length() > 0);
		// The download notification has id 0 and ends with the tap-to-install text.
		Notification done = shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("已完成下载,点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With the file already on disk, a second tap starts the installer at once, without
		// downloading again.
		assertTrue(click(web, apk));
		assertEquals(Uri.fromFile(file), shadowOf(page).getNextStartedActivity().getData());
	}
}
