/*
 * Robolectric tests for the Fanli screens and the invite-sharing screen. The stub server starts
 * once per class, and each test signs in a fresh user whose uid appears in the links the screens
 * build. Helpers tap a view, drain the main looper and build the activity the tap started, then
 * read the URL its WebView last loaded. The tests cover tile navigation, keyword search, top-up
 * number checks and pricing, the item web view's loading and promotion bar, and the invite link's
 * text, QR code, clipboard copy and share dialog.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URLEncoder;
import java.util.TreeSet;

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
public class FanliShareTest {
	/**
	 * Prefix of the invite link; ShareActivity shows it with the signed-in uid appended.
	 */
	private static final String INVITE = "http://www.share.example/?u=";
	/**
	 * Server base URL, used to build the links the screens are expected to open.
	 */
	private String base;
	/**
	 * uid of the user signed in before each test; the search, top-up and invite links end with it.
	 */
	private String uid;

	@BeforeClass
	public static void startServer() {
		// Starts the server before any activity class can read api.base.
		Api.server();
	}

	@Before
	public void signIn() throws Exception {
		base = Api.server().baseUrl();
		// A new sign-in per test keeps each test's uid distinct and its cached user fresh.
		uid = Api.signIn(RuntimeEnvironment.getApplication(), "fanli").get("uid").toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/**
	 * Clicks, drains the main looper so posted work runs, then builds and returns the activity the
	 * click started.
	 */
	private static Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return Api.next(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity web) {
		assertEquals(TaobaoWebviewActivity.class, web.getClass());
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Refused means the latest toast matches and no activity was started.
	 */
	private static void assertRefused(Activity a, String msg) {
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static Activity web(String act, int type) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TaobaoWebviewActivity.class)
				.putExtra("click_url", "http://item.example/" + type).putExtra("url_type", type)
				.putExtra("yjbl", "12.5").putExtra("title", "连衣裙").putExtra("pic_url", "p.jpg")
				.putExtra("zk_rate", "8.5").putExtra("price", "99");
		if (act != null)
			in.putExtra("act", act);
		return Robolectric.buildActivity(TaobaoWebviewActivity.class, in).setup().get();
	}

	@Test
	public void fanliTilesOpenSearchTopUpAndTaobaoPages() {
		FanliActivity f = start(FanliActivity.class);
		// All four tiles are tapped on the same FanliActivity; tap consumes each started intent,
		// so every check sees only its own.
		assertEquals(FanliSearchActivity.class, tap(f, R.id.llTitle).getClass());
		assertEquals(FanliShoujichongzhiActivity.class, tap(f, R.id.shoujichongzhi).getClass());
		// These tile links carry no uid, unlike the search and top-up links.
		assertEquals("http://ai.m.taobao.com/bu.html?id=1&pid=YOUR_TAOBAO_PID", loaded(tap(f, R.id.tiantiantejia)));
		assertEquals("http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID", loaded(tap(f, R.id.taobao)));
	}

	@Test
	public void searchOpensTheLinkTheServerReturnsForTheKeyword() throws Exception {
		FanliSearchActivity s = start(FanliSearchActivity.class);
		((EditText) s.findViewById(R.id.search_key)).setText(" 连衣裙 ");
		assertEquals(base + "page/s8?q=" + URLEncoder.encode("连衣裙", "UTF-8") + "&uid=" + uid, loaded(tap(s, R.id.search_btn)));
	}

	@Test
	public void emptyKeywordIsRefused() {
		FanliSearchActivity s = start(FanliSearchActivity.class);
		((EditText) s.findViewById(R.id.search_key)).setText("   ");
		s.findViewById(R.id.search_btn).performClick();
		idle();
		assertRefused(s, "搜索关键字不能为空");
	}

	@Test
	public void topUpShowsPlaceAndPriceAsksAgainOnFaceValueAndConfirmOpensLink() {
		FanliShoujichongzhiActivity c = start(FanliShoujichongzhiActivity.class);
		Spinner spinner = (Spinner) c.findViewById(R.id.spinner_price);
		assertEquals(8, spinner.getCount());
		assertEquals("面值200元", spinner.getSelectedItem());
		// The place label stays hidden until a full number is entered.
		assertEquals(View.GONE, c.findViewById(R.id.showadr).getVisibility());
		((EditText) c.findViewById(R.id.phone)).setText("13800101234");
		assertEquals(View.VISIBLE, c.findViewById(R.id.showadr).getVisibility());
		assertEquals("北京移动", text(c, R.id.showadr));
		// Face value 200 prices at 199.60; selecting index 4, face value 100 per the link below,
		// gives 99.80.
		assertEquals("淘宝价：199.60元", text(c, R.id.spinnerText));
		spinner.setSelection(4);
		idle();
		assertEquals("淘宝价：99.80元", text(c, R.id.spinnerText));
		// The top-up link carries the phone, the chosen face value and the uid.
		assertEquals(base + "page/chongzhi?phone=13800101234&price=100&uid=" + uid, loaded(tap(c, R.id.btn_confirm_cz)));
	}

	@Test
	public void shortOrUnplacedNumberIsRefusedOnSelectionAndConfirm() {
		FanliShoujichongzhiActivity c = start(FanliShoujichongzhiActivity.class);
		EditText phone = (EditText) c.findViewById(R.id.phone);
		Spinner spinner = (Spinner) c.findViewById(R.id.spinner_price);
		// Ten digits, one short of a full number.
		phone.setText("1380010123");
		// Picking a face value with a short number raises the format toast and clears the price
		// line.
		spinner.setSelection(2);
		idle();
		assertRefused(c, "手机号码格式不对！");
		assertEquals("", text(c, R.id.spinnerText));
		// Resetting toasts makes each assertRefused check a toast raised by the step just before
		// it.
		ShadowToast.reset();
		c.findViewById(R.id.btn_confirm_cz).performClick();
		assertRefused(c, "手机号码格式不对！");
		// a number the server can't place, and a placed one cut short again after its lookup
		phone.setText("17012345678");
		assertEquals(View.GONE, c.findViewById(R.id.showadr).getVisibility());
		ShadowToast.reset();
		c.findViewById(R.id.btn_confirm_cz).performClick();
		assertRefused(c, "手机号码格式不对！");
		phone.setText("13800101234");
		// Index 2 is still selected, so the placed number now shows that value's price, 29.94.
		assertEquals("淘宝价：29.94元", text(c, R.id.spinnerText));
		// Shortening the number after a successful lookup is still refused, so an earlier lookup
		// alone does not pass the check.
		phone.setText("1380010123");
		ShadowToast.reset();
		c.findViewById(R.id.btn_confirm_cz).performClick();
		assertRefused(c, "手机号码格式不对！");
	}

	@Test
	public void webViewLoadsLinkSwapsLoadingAtFullProgressAndPromotesTheItem() {
		Activity w = web("tbDetail", 1);
		WebView page = (WebView) w.findViewById(R.id.webview);
		assertEquals("http://item.example/1", loaded(w));
		// Until the page is fully loaded, the loading view shows and the WebView is invisible.
		assertEquals(View.VISIBLE, w.findViewById(R.id.Loading).getVisibility());
		assertEquals(View.INVISIBLE, page.getVisibility());
		// Progress goes through the chrome client the screen registered; 60 changes nothing and
		// only 100 swaps the two views.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
		idle();
		assertEquals(View.VISIBLE, w.findViewById(R.id.Loading).getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		idle();
		assertEquals(View.INVISIBLE, w.findViewById(R.id.Loading).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());

		assertEquals(View.VISIBLE, w.findViewById(R.id.taobao_bottom).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.pirce_show).getVisibility());
		assertEquals("12.5%", text(w, R.id.yjbl));
		// The promote button hands the item's extras to TuiguangShareActivity.
		w.findViewById(R.id.ljtg).performClick();
		Intent t = shadowOf(w).getNextStartedActivity();
		assertEquals(TuiguangShareActivity.class.getName(), t.getComponent().getClassName());
		assertEquals(1, t.getIntExtra("url_type", 0));
		// Joined into one string so a mismatch shows every extra at once.
		assertEquals("http://item.example/1 12.5 连衣裙 p.jpg 8.5 99", t.getStringExtra("url") + " " + t.getStringExtra("yjbl") + " "
				+ t.getStringExtra("title") + " " + t.getStringExtra("pic_url") + " " + t.getStringExtra("zk_rate") + " " + t.getStringExtra("price"));
	}

	@Test
	public void urlTypeDecidesBottomBarAndPromotionExtras() {
		// Without act the bottom bar stays hidden, even for type 1.
		assertEquals(View.GONE, web(null, 1).findViewById(R.id.taobao_bottom).getVisibility());
		// Expected sorted extra keys for types 2 to 4: type 2 adds pic_url and yjbl, and type 3
		// sends only title and url.
		String[] extras = { "pic_url title url yjbl", "title url", "pic_url title url" };
		for (int type = 2; type <= 4; type++) {
			Activity w = web("tbDetail", type);
			assertEquals(View.VISIBLE, w.findViewById(R.id.taobao_bottom).getVisibility());
			// Only type 2 shows the price block and the yjbl text; types 3 and 4 leave them
			// invisible and empty.
			assertEquals(type == 2 ? View.VISIBLE : View.INVISIBLE, w.findViewById(R.id.pirce_show).getVisibility());
			assertEquals(type == 2 ? "12.5%" : "", text(w, R.id.yjbl));
			w.findViewById(R.id.ljtg).performClick();
			Intent t = shadowOf(w).getNextStartedActivity();
			assertEquals(TuiguangShareActivity.class.getName(), t.getComponent().getClassName());
			assertEquals(type, t.getIntExtra("url_type", 0));
			assertEquals("http://item.example/" + type, t.getStringExtra("url"));
			// url_type is dropped so the rest can be compared as a sorted, space-joined key list,
			// e.g. title url for type 3.
			t.removeExtra("url_type");
			assertEquals(extras[type - 2], String.join(" ", new TreeSet<String>(t.getExtras().keySet())));
		}
	}

	@Test
	public void inviteLinkShowsAsTextAndQrCodeCopiesAndSharesThroughDialog() throws Exception {
		ShareActivity s = start(ShareActivity.class);
		String link = INVITE + uid;
		assertEquals("小伙伴们，赚集分宝啦！打开" + link, text(s, R.id.share_content));
		// The QR image is decoded with ZXing from its ARGB pixels to prove it encodes the same
		// link.
		Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_ewm)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

		s.findViewById(R.id.fz).performClick();
		ClipboardManager cm = s.getSystemService(ClipboardManager.class);
		assertEquals(text(s, R.id.share_content), cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.zf).performClick();
		idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog lists five targets; item 2 is checked by name and clicked.
		assertEquals(5, list.getListView().getAdapter().getCount());
		assertEquals("微信好友", list.getListView().getAdapter().getItem(2).toString());
		shadowOf(list).clickOnItem(2);
		idle();
		assertFalse(list.isShowing());
		// Choosing the item closes the dialog and opens a system chooser that wraps a plain-text
		// send.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		// The shared text differs from the shown text but ends with the same link.
		assertEquals("5秒领20个集分宝，小伙伴们速来领取！ " + link, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
