/*
 * Loads the click_url extra into a JavaScript-enabled WebView, hiding a loading view once progress
 * reaches 100 through mHandler. When the act extra is "tbDetail", url_type 1 to 4 selects one of
 * four helpers. Each helper shows the bottom bar and wires the ljtg button to start
 * TuiguangShareActivity with that url_type and a subset of this intent's extras. Other act or
 * url_type values leave the bar as the layout defines it. Every progress update also runs a short
 * script on the page.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class TaobaoWebviewActivity extends Activity {

	private WebView webview;
	/**
	 * Kept as "" when the extra is absent so the equals call below never sees null.
	 */
	private String act = "";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext = this;
		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TaobaoWebviewActivity.this.finish();
			}
		});

		loadview();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	private void loadview() {
		Intent intent = getIntent();
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true); // 设置web启用js
		String url = intent.getStringExtra("click_url");
		act = intent.hasExtra("act") ? intent.getStringExtra("act") : "";
		if (act.equals("tbDetail")) {
			// Defaults to 1 when the extra is missing, which selects danping; values outside 1 to
			// 4 match no branch.
			int url_type = intent.getIntExtra("url_type", 1);
			if (url_type == 1)
				danping(intent);

			if (url_type == 2)
				dianpu(intent);

			if (url_type == 3)
				huodong(intent);
			if (url_type == 4)
				pingdao(intent);
		}
		webview.loadUrl(url);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress swaps the views; sendEmptyMessage queues message 1 for
				// mHandler on the main thread.
				if (newProgress == 100) {
					mHandler.sendEmptyMessage(1);
				}
				// Runs on every progress change, not only at 100. It clicks the element with id
				// smartAd-close, calling click() directly when document.all exists and dispatching
				// a synthetic mouse click otherwise.
				webview.loadUrl("javascript:if(document.all){document.getElementById('smartAd-close').click();}else{var evt = document.createEvent('MouseEvents');evt.initEvent('click', true, true);document.getElementById('smartAd-close').dispatchEvent(evt);}");
			}
		});
		// Setting a WebViewClient, even an empty one, keeps link navigation inside this WebView
		// instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
		});
	}

	/**
	 * Shows the yjbl extra as a percentage, e.g. "15" becomes "15%". It forwards click_url as
	 * "url" with yjbl, title, pic_url, zk_rate and price, using url_type 1.
	 */
	private void danping(Intent intent) {
		findViewById(R.id.taobao_bottom).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.yjbl))
				.setText(intent.getStringExtra("yjbl") + "%");
		// Extras are copied into finals now because the click listener reads them later; the
		// listener's own Intent shadows the parameter.
		final String own_url = intent.getStringExtra("click_url");
		final String yjbl = intent.getStringExtra("yjbl");
		final String title = intent.getStringExtra("title");
		final String pic_url = intent.getStringExtra("pic_url");
		final String zk_rate = intent.getStringExtra("zk_rate");
		final String price = intent.getStringExtra("price");
		findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TuiguangShareActivity.class);
				intent.putExtra("url_type", 1);
				intent.putExtra("url", own_url);
				intent.putExtra("yjbl", yjbl);
				intent.putExtra("title", title);
				intent.putExtra("pic_url", pic_url);
				intent.putExtra("zk_rate", zk_rate);
				intent.putExtra("price", price);
				startActivity(intent);
			}
		});
	}

	/**
	 * Like danping but forwards no zk_rate or price, using url_type 2.
	 */
	private void dianpu(Intent intent) {
		findViewById(R.id.taobao_bottom).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.yjbl))
				.setText(intent.getStringExtra("yjbl") + "%");
		final String own_url = intent.getStringExtra("click_url");
		final String yjbl = intent.getStringExtra("yjbl");
		final String title = intent.getStringExtra("title");
		final String pic_url = intent.getStringExtra("pic_url");
		findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TuiguangShareActivity.class);
				intent.putExtra("url_type", 2);
				intent.putExtra("url", own_url);
				intent.putExtra("yjbl", yjbl);
				intent.putExtra("title", title);
				intent.putExtra("pic_url", pic_url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Forwards only url and title, using url_type 3.
	 */
	private void huodong(Intent intent) {
		findViewById(R.id.taobao_bottom).setVisibility(View.VISIBLE);
		// The price area is hidden but keeps its space in the layout.
		findViewById(R.id.pirce_show).setVisibility(View.INVISIBLE);
		final String own_url = intent.getStringExtra("click_url");
		final String title = intent.getStringExtra("title");
		findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TuiguangShareActivity.class);
				intent.putExtra("url_type", 3);
				intent.putExtra("url", own_url);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hides the price area like huodong but also forwards pic_url, using url_type 4.
	 */
	private void pingdao(Intent intent) {
		findViewById(R.id.taobao_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.pirce_show).setVisibility(View.INVISIBLE);
		final String own_url = intent.getStringExtra("click_url");
		final String title = intent.getStringExtra("title");
		final String pic_url = intent.getStringExtra("pic_url");
		findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TuiguangShareActivity.class);
				intent.putExtra("url_type", 4);
				intent.putExtra("url", own_url);
				intent.putExtra("title", title);
				intent.putExtra("pic_url", pic_url);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loading view keeps its space, and the WebView, already loaded, becomes
				// visible.
				findViewById(R.id.Loading).setVisibility(View.INVISIBLE);
				findViewById(R.id.webview).setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics library can track when this
		// screen is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
