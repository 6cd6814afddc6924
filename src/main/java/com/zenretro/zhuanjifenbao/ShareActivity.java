/*
 * Builds an invitation link by adding the cached uid to a base url as query parameter u. The link
 * is shown as a QR code and inside the share text. The zf button opens a OnekeyShare dialog
 * through doshare with an empty channel. The fz button copies the displayed share text to the
 * clipboard and confirms with a toast. url is completed once in onCreate and read later by
 * doshare.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.onekeyshare.OnekeyShare;
import com.zenretro.zhuanjifenbao.onekeyshare.ShareContentCustomizeCallback;

public class ShareActivity extends Activity {
	/**
	 * Looked up on the first copy and reused afterwards.
	 */
	private ClipboardManager mClipboard = null;
	private String url = "http://www.share.example/";
	private String shareContent = "";
	/**
	 * One Toast is reused, so repeated copies update and re-show it instead of creating new ones.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Runs once per onCreate, e.g. uid 42 appends "?u=42" to the base address.
		url += "?u=" + DataHeplers.getUserCache(this).get("uid");
		// 二维码加载。。。。。。。。
		Bitmap bmp = DataHeplers.createQRImage(this, url);
		ImageView image = (ImageView) findViewById(R.id.iv_ewm);
		image.setImageBitmap(bmp);
		// The copy button reads this text back from the share_content view, so whatever is set
		// here is what gets copied.
		shareContent = "小伙伴们，赚集分宝啦！打开" + url;
		((TextView) findViewById(R.id.share_content)).setText(shareContent);
		findViewById(R.id.zf).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用分享接口
				doshare("");
			}
		});
		findViewById(R.id.fz).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 调用复制操作。。。。。。。。
				if (ShareActivity.this.mClipboard == null)
					ShareActivity.this.mClipboard = ((ClipboardManager) ShareActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE));
				CharSequence str = ((TextView) ShareActivity.this
						.findViewById(R.id.share_content)).getText();
				ClipData clip = ClipData.newPlainText("context", str);
				mClipboard.setPrimaryClip(clip);
				if (toast == null) {
					toast = Toast.makeText(getApplicationContext(), "复制成功",
							Toast.LENGTH_LONG);
				} else {
					toast.setText("复制成功");
				}
				toast.show();
			}
		});

	}

	private void doshare(String shareChannel) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title)); // 标题
		oks.setTitleUrl(url); // 标题链接
		// Only these two channel names get the url appended to the text; the only caller here
		// passes "", so the shorter text is used.
		if (shareChannel.equals("SinaWeibo") || shareChannel.equals("Wechat"))
			oks.setText("5秒领20个集分宝，小伙伴们速来领取>>" + url); // 内容
		else
			oks.setText("5秒领20个集分宝，小伙伴们速来领取！");

		oks.setImagePath(DataHeplers.SHARE_IMAGE);
		oks.setImageUrl(DataHeplers.SHARE_IMAGE_URL); // 图片地址
		oks.setFilePath(DataHeplers.SHARE_IMAGE);
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name)); // 分享出去的网站名称
		oks.setSiteUrl(url); // 分享出去的网站地址
		// Attaches the last known coarse location from the best enabled, no-cost provider; when
		// there is no such provider or no fix, no coordinates are set.
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 获取最佳provider
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 获取最佳的定位方式
		String providerName = locationManager.getBestProvider(criteria, true);
		if (providerName != null) {
			Location location = locationManager.getLastKnownLocation(providerName);
			if (location != null) {
				oks.setLatitude((float) location.getLatitude());
				oks.setLongitude((float) location.getLongitude());
			}
		}
		if (shareChannel.equals("SinaWeibo")) {
			oks.disableSSOWhenAuthorize();
		}
		oks.setSilent(false);
		// With the empty channel passed from the zf button, no platform is set on the share.
		if (shareChannel != "")
			oks.setPlatform(shareChannel);
		oks.setCallback(oks.getCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {

			}
		});
		oks.setDialogMode();
		oks.show(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
