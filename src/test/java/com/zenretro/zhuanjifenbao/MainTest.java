/*
 * Robolectric tests for MainActivity and the screens it opens, run against the stub server. Each
 * MainActivity is built through main(), which records it so stopTimers can cancel its mTimer after
 * the test, and settle() waits until the app's background threads finish. Tests prepare server
 * state directly with api() and Api.signIn, then drive the activity, its dialogs and its handler.
 * Around network actions they reset and read Api.mainThreadRequests to show that the calls stay
 * off the main thread.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Every MainActivity the test built, so each timer is cancelled even when a test fails midway.
	 */
	private final List<MainActivity> mains = new ArrayList<MainActivity>();

	@BeforeClass
	public static void startServer() {
		Api.server();
	}

	@After
	public void stopTimers() {
		// Cancelling ends each timer's thread and pending tasks so they don't carry into the next
		// test.
		for (MainActivity m : mains)
			m.mTimer.cancel();
	}

	private MainActivity main() throws Exception {
		// setup() brings the activity to resumed; settle then lets its first loads finish before
		// the test looks.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		mains.add(m);
		settle();
		return m;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the app's background threads (unnamed, so "Thread-N") are done. */
	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		} while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-")));
		// One more idle delivers what a thread posted just before it ended.
		idle();
	}

	/**
	 * Each click is followed by settle, so work it started is done before the next assertion.
	 */
	private static void click(View root, int id) throws Exception {
		root.findViewById(id).performClick();
		settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int visibility(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static String uid(Context c) {
		return DataHeplers.getUserCache(c).get("uid").toString();
	}

	/** One request to the app's API, as the screens send it; answers its JSON text. */
	private static String api(String act, String uid, String... kv) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("act", act);
		p.put("uid", uid);
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return HttpURLConnection.doGetSingle(DataHeplers.API_URL, p).toString();
	}

	private static void bindAlipay(String uid, String account) throws Exception {
		api("alipay", uid, "alipay", account, "alipay_name", URLEncoder.encode("张三", "UTF-8"));
	}

	private static int colorOf(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static int color(Context c, int id) {
		return c.getResources().getColor(id);
	}

	@Test
	public void qqSignInCreatesTheUserAndShowsBalanceAndRedPacket() throws Exception {
		// With the account cleared, the first login attempt ends as cancelled.
		Tencent.setAccount(null, null, null);
		MainActivity main = main();
		assertEquals("未登录", text(main.getWindow().getDecorView(), R.id.tv_jfb2));
		click(main.getWindow().getDecorView(), R.id.tv_jfb2);
		Dialog login = ShadowDialog.getLatestDialog();
		click(dialogView(), R.id.qq_login);
		// A cancelled login leaves the dialog open; btn_channel then closes it.
		assertEquals("取消授权", toast());
		assertTrue(login.isShowing());
		click(dialogView(), R.id.btn_channel);
		assertFalse(login.isShowing());

		// Registering an account before the second attempt lets that login succeed.
		Api.newAccount("小明");
		click(main.getWindow().getDecorView(), R.id.tv_tx2);
		login = ShadowDialog.getLatestDialog();
		// Clears the count so the assertion below sees only the login's requests.
		Api.mainThreadRequests();
		click(dialogView(), R.id.qq_login);
		assertEquals(0, Api.mainThreadRequests());
		assertEquals("登录成功", toast());
		assertFalse(login.isShowing());
		assertEquals("小明", DataHeplers.getUserInfo(uid(main)).get("username"));
		assertEquals("0个", text(main.getWindow().getDecorView(), R.id.tv_jfb2));
		assertEquals("0个", text(main.getWindow().getDecorView(), R.id.tv_tx2));
		assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.hb_item));
	}

	@Test
	public void checkInWhileSignedOutSignsInThenCreditsOncePerDay() throws Exception {
		// The account exists but isn't signed in, so tapping check-in first opens the login dialog
		// and the check-in follows the login.
		Api.newAccount("签到");
		MainActivity main = main();
		View v = main.getWindow().getDecorView();
		click(v, R.id.item2);
		Api.mainThreadRequests();
		click(dialogView(), R.id.qq_login);
		assertEquals(0, Api.mainThreadRequests());
		assertEquals("签到成功，获得5个集分宝", toast());
		assertEquals("5个", text(v, R.id.tv_jfb2));
		// A second check-in the same day is refused and the balance stays at 5.
		click(v, R.id.item2);
		assertEquals("今天已经签到过了，明天再来吧", toast());
		assertEquals("5个", text(v, R.id.tv_jfb2));
		assertEquals("5", DataHeplers.getUserInfo(uid(main)).get("jifenbao"));
	}

	@Test
	public void redPacketCreditsOnceAndHidesItsEntry() throws Exception {
		// Signed in before MainActivity is built, so the activity starts with the cached user.
		Api.signIn(RuntimeEnvironment.getApplication(), "红包");
		MainActivity main = main();
		View v = main.getWindow().getDecorView();
		assertEquals(View.VISIBLE, visibility(v, R.id.hb_item));
		Api.mainThreadRequests();
		click(v, R.id.iv_hb);
		assertEquals(0, Api.mainThreadRequests());
		assertEquals("领取成功，获得20个集分宝", toast());
		assertEquals("20个", text(v, R.id.tv_jfb2));
		// After claiming, the entry is hidden so it can't be claimed twice.
		assertEquals(View.GONE, visibility(v, R.id.hb_item));
	}

	@Test
	public void withdrawBindsAlipayThenWithdrawsAndOpensTheRecords() throws Exception {
		String uid = Api.signIn(RuntimeEnvironment.getApplication(), "提现").get("uid").toString();
		// Claims the red packet on the server, 20 per the test above, so the balance allows a
		// withdrawal.
		api("hongbao", uid);
		MainActivity main = main();
		click(main.getWindow().getDecorView(), R.id.show_tx);
		View d = dialogView();
		// No bound account yet: the link text prompts to fill one in and the tx_ts hint shows.
		assertEquals("立即填写支付宝>>", text(d, R.id.tx_play_text));
		assertEquals(View.VISIBLE, visibility(d, R.id.tx_ts));
		// The first amount starts selected, with green fill and border and white text.
		assertEquals(color(main, R.color.green), colorOf(d.findViewById(R.id.tx1)));
		assertEquals(color(main, R.color.green), colorOf(d.findViewById(R.id.tx1_border)));
		assertEquals(color(main, R.color.white), ((TextView) d.findViewById(R.id.tx1)).getCurrentTextColor());
		assertEquals(View.VISIBLE, visibility(d, R.id.btn_tx));
		assertEquals(View.GONE, visibility(d, R.id.no_jifenbao));
		// tx2 exceeds this balance, so selecting it hides the withdraw button and shows the
		// shortfall notice.
		click(d, R.id.tx2);
		assertEquals(color(main, R.color.white), colorOf(d.findViewById(R.id.tx1)));
		assertEquals(color(main, R.color.grey), colorOf(d.findViewById(R.id.tx1_border)));
		assertEquals(color(main, R.color.green), colorOf(d.findViewById(R.id.tx2)));
		assertEquals(color(main, R.color.font_color), ((TextView) d.findViewById(R.id.tx1)).getCurrentTextColor());
		assertEquals(View.GONE, visibility(d, R.id.btn_tx));
		assertEquals(View.VISIBLE, visibility(d, R.id.no_jifenbao));
		// Back to tx1, whose amount is 10, since the balance goes from 20 to 10 below.
		click(d, R.id.tx1);

		click(d, R.id.tx_play_text);
		// The account screen is started for a result; the test binds the account on the server and
		// refreshes the cache itself before delivering RESULT_OK.
		Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		bindAlipay(uid, "tx@example.com");
		DataHeplers.setUserCache(DataHeplers.getUserInfo(uid), main);
		// The result makes the dialog show the cached account in place of the prompt and hide the
		// hint.
		shadowOf(main).receiveResult(play, Activity.RESULT_OK, null);
		assertEquals("tx@example.com", text(d, R.id.tx_play_text));
		assertEquals(View.GONE, visibility(d, R.id.tx_ts));

		Api.mainThreadRequests();
		click(d, R.id.btn_tx);
		assertEquals(0, Api.mainThreadRequests());
		assertEquals("提现成功，5分钟内可到账！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A successful withdrawal closes the dialog, opens the records screen and lowers the shown
		// balance from 20 to 10.
		assertEquals(TixianActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10个", text(main.getWindow().getDecorView(), R.id.tv_jfb2));
	}

	@Test
	public void withdrawAmountsFollowTheBalanceAndTheServerRefusesWhatItMust() throws Exception {
		MainActivity main = main();
		// Signed in after the activity exists, with a zero balance; show_tx reads the cache when
		// tapped.
		HashMap<String, Object> user = Api.signIn(main, "门槛");
		click(main.getWindow().getDecorView(), R.id.show_tx);
		View d = dialogView();
		assertEquals(View.GONE, visibility(d, R.id.btn_tx));
		assertEquals(View.VISIBLE, visibility(d, R.id.no_jifenbao));
		ShadowDialog.getLatestDialog().dismiss();

		// Only the cache says 1000 while the server still holds 0, so the server has to refuse on
		// its own.
		user.put("jifenbao", "1000");
		DataHeplers.setUserCache(user, main);
		click(main.getWindow().getDecorView(), R.id.show_tx);
		d = dialogView();
		// tx4 is above 1000 and is refused in the dialog; tx3 fits.
		click(d, R.id.tx4);
		assertEquals(View.GONE, visibility(d, R.id.btn_tx));
		assertEquals(View.VISIBLE, visibility(d, R.id.no_jifenbao));
		click(d, R.id.tx3);
		assertEquals(View.VISIBLE, visibility(d, R.id.btn_tx));
		assertEquals(View.GONE, visibility(d, R.id.no_jifenbao));

		// With no bound account the server refuses: the dialog stays open, nothing starts, and the
		// server balance is still 0.
		click(d, R.id.btn_tx);
		assertEquals("请先绑定支付宝", toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("0", DataHeplers.getUserInfo(user.get("uid").toString()).get("jifenbao"));
	}

	@Test
	public void feedShowsTheNewestFiveRowsRefreshesAndOpensTheFullLog() throws Exception {
		String uid = Api.signIn(RuntimeEnvironment.getApplication(), "动态").get("uid").toString();
		// One check-in credit of 5 makes this user's row the newest in the feed.
		api("sign", uid);
		Api.mainThreadRequests();
		MainActivity main = main();
		assertEquals(0, Api.mainThreadRequests());
		ListView list = (ListView) main.findViewById(R.id.alluserjifenbao);
		// The main feed caps at five rows even when the server holds more.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("动态", text(row, R.id.tv_yh));
		assertEquals("获得", text(row, R.id.tv_yh1));
		assertEquals("5", text(row, R.id.tv_yh2));
		assertTrue(text(row, R.id.tv_yh_desc).startsWith("签到奖励"));
		// Time shows as two-digit pairs, e.g. 03-14 09:26.
		assertTrue(text(row, R.id.tv_yh_right).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_yh);
		// Avatars load off the main thread; this waits up to 100 × 100 ms for one to arrive.
		for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertNotNull(avatar.getDrawable());

		// A red packet, a bound account and a withdrawal of 10 make the withdrawal row the newest
		// and the red packet row the next.
		api("hongbao", uid);
		bindAlipay(uid, "dt@example.com");
		api("tixian", uid, "jifenbao", "10");
		// userHandler is private, so it is read by reflection; message 3 triggers the feed reload
		// checked below.
		Field f = MainActivity.class.getDeclaredField("userHandler");
		f.setAccessible(true);
		Api.mainThreadRequests();
		((Handler) f.get(main)).sendEmptyMessage(3);
		settle();
		assertEquals(0, Api.mainThreadRequests());
		row = list.getChildAt(0);
		assertEquals("提现", text(row, R.id.tv_yh1));
		assertEquals("10", text(row, R.id.tv_yh2));
		assertEquals("获得", text(list.getChildAt(1), R.id.tv_yh1));
		assertEquals("新手红包", text(list.getChildAt(1), R.id.tv_yh_desc));
		// Still five rows after the reload.
		assertEquals(5, list.getAdapter().getCount());

		click(main.getWindow().getDecorView(), R.id.more);
		assertEquals(AlluserjfenbaoActivity.class, Api.next(main).getClass());
	}

	@Test
	public void fullLogLoadsPagesOfTenUntilTheEnd() throws Exception {
		Api.mainThreadRequests();
		Activity all = Robolectric.setupActivity(AlluserjfenbaoActivity.class);
		ListView list = (ListView) all.findViewById(R.id.alluserjifenbao);
		// settle lets the first page of ten rows arrive.
		settle();
		assertEquals(10, list.getAdapter().getCount());
		// Only the last row of a page shows the more control; getView with a null convertView
		// builds a fresh row.
		assertEquals(View.GONE, visibility(list.getAdapter().getView(0, null, list), R.id.showmore));
		View last = list.getAdapter().getView(9, null, list);
		assertEquals(View.VISIBLE, visibility(last, R.id.showmore));
		// Each tap on more loads the next page of at most ten rows.
		click(last, R.id.more);
		assertEquals(0, Api.mainThreadRequests());
		int count = list.getAdapter().getCount();
		assertTrue(count > 10 && count <= 20);
		// Keeps tapping until the label shows the end text, up to 100 times, recording the count
		// before each tap.
		for (int i = 0; i < 100 && !text(last, R.id.more).equals("已经到底了"); i++) {
			count = list.getAdapter().getCount();
			click(last, R.id.more);
		}
		assertEquals("已经到底了", text(last, R.id.more));
		// The tap that reaches the end adds no rows.
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void helpMessageAndTilesOpenTheirScreensOrAskToSignIn() throws Exception {
		MainActivity main = main();
		View v = main.getWindow().getDecorView();
		click(v, R.id.helper);
		Activity help = Api.next(main);
		assertEquals(HelpActivity.class, help.getClass());
		click(help.getWindow().getDecorView(), R.id.qq_btn);
		Intent qq = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertTrue(qq.getDataString().startsWith("mqqwpa://im/chat?"));
		click(help.getWindow().getDecorView(), R.id.top_back);
		assertTrue(help.isFinishing());

		click(v, R.id.tv_qus);
		Dialog msg = ShadowDialog.getLatestDialog();
		assertTrue(msg.isShowing());
		click(dialogView(), R.id.yesok);
		assertFalse(msg.isShowing());

		// tiles[i] opens screens[i] once the user is signed in.
		int[] tiles = { R.id.item3, R.id.item5, R.id.item4, R.id.item3_1, R.id.userpage };
		Class<?>[] screens = { WallActivity.class, ShareActivity.class, FanliActivity.class, TuiguangDanpingActivity.class,
				UserActivity.class };
		// Signed out, each tile starts nothing and shows the login dialog, which btn_channel
		// closes again.
		for (int tile : tiles) {
			click(v, tile);
			assertNull(shadowOf(main).getNextStartedActivity());
			assertNotNull(dialogView().findViewById(R.id.qq_login));
			click(dialogView(), R.id.btn_channel);
		}
		// Signing in writes only the cache; the same activity then opens each screen.
		Api.signIn(main, "格子");
		for (int i = 0; i < tiles.length; i++) {
			click(v, tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void networkBannerShowsWhileNoNetworkIsConnectedAlsoWithoutAMobileRadio() throws Exception {
		MainActivity main = main();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both networks disconnected the banner shows; once wifi connects it hides.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.netwake).getVisibility());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.netwake).getVisibility());
		// Removing the mobile network entirely, as on a device without that radio, must not bring
		// the banner back while wifi stays connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.netwake).getVisibility());
	}

	@Test
	public void newerServerVersionOffersTheUpdateDownloadsAndOpensTheInstaller() throws Exception {
		// Mounted storage lets the download be written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A newer server version makes each MainActivity start offer the update; the finally block
		// restores it for the other tests.
		Api.server().setVersion(2);
		try {
			main();
			AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("修复已知问题，提升稳定性", text(notice.getWindow().getDecorView(), R.id.update_info_msg));
			// Declining closes the notice; a second activity then shows it again.
			click(notice.getWindow().getDecorView(), R.id.noupdate);
			assertFalse(notice.isShowing());

			MainActivity main = main();
			notice = (AlertDialog) ShadowDialog.getLatestDialog();
			// Accepting shows a progress dialog and downloads in the background; the loop below
			// waits up to 10 s for the install intent.
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertNotNull(progress.findViewById(R.id.update_progress));
			Intent install = null;
			for (int i = 0; i < 100 && (install = shadowOf(main).getNextStartedActivity()) == null; i++) {
				Thread.sleep(100);
				idle();
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The APK lands under external storage and is not empty, and the progress dialog
			// closes once the download is done.
			assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
			assertTrue(apk.length() > 0);
			assertFalse(progress.isShowing());
		} finally {
			Api.server().setVersion(1);
		}
	}

	@Test
	public void backAsksBeforeExitingCancelStaysAndLeavingStopsTheRefreshTimer() throws Exception {
		// Built directly rather than through main(), because this test destroys the activity and
		// checks its timer itself.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", shadowOf(exit).getMessage().toString());
		// Cancel keeps the activity running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		c.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
		// that destroying the activity stopped mTimer.
		assertThrows(IllegalStateException.class, () -> main.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}
}
