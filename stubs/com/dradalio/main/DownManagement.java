// Stand-in for the 桔子 (com.dradalio.main) SDK's offer screen: a WebView on api.base + "juzi/offers" whose
// .apk links go to DownloadManager.
package com.dradalio.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DownManagement extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.endsWith(".apk")) {
					new DownloadManager(DownManagement.this).downloadFromUrl(DownManagement.this, url);
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(System.getProperty("api.base", "http://127.0.0.1:8080/") + "juzi/offers");
	}
}
