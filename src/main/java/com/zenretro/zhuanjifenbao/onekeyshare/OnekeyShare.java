/*
 * Collects share content through setters into one ShareParams. show either shares straight to a
 * preset platform or lists five platforms to pick from. share hands the content to the chosen
 * Platform with the current listener attached. The default listener reports completion, failure or
 * cancel as a toast posted to the main looper, so it appears whatever thread reports the result.
 */
package com.zenretro.zhuanjifenbao.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zenretro.zhuanjifenbao.R;

import java.util.HashMap;

/**一键分享：列出分享平台，按设置的内容生成ShareParams，经ShareSDK的Platform分享*/
public class OnekeyShare {
	/**
	 * PLATFORMS and LABELS are parallel arrays: row i of the dialog shows LABELS[i] and shares to
	 * PLATFORMS[i], so both must keep the same order and length.
	 */
	private static final String[] PLATFORMS = { "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo" };
	private static final int[] LABELS = { R.string.qq, R.string.qzone, R.string.wechat, R.string.wechatmoments, R.string.sinaweibo };
	private Context context;
	private int notificationIcon;
	private String notificationTitle, platform;
	// 设置的分享内容
	private Platform.ShareParams sp = new Platform.ShareParams();
	private boolean silent, dialogMode, disableSSO;
	private ShareContentCustomizeCallback customizeCallback;
	// 默认回调：在主线程提示分享结果
	private PlatformActionListener callback = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			toast(R.string.share_completed);
		}
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			toast(R.string.share_failed);
		}
		@Override
		public void onCancel(Platform platform, int action) {
			toast(R.string.share_canceled);
		}
	};

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) { sp.setTitle(title); }
	public void setTitleUrl(String titleUrl) { sp.setTitleUrl(titleUrl); }
	public void setText(String text) { sp.setText(text); }
	public void setImagePath(String imagePath) { sp.setImagePath(imagePath); }
	public void setImageUrl(String imageUrl) { sp.setImageUrl(imageUrl); }
	public void setFilePath(String filePath) { sp.setFilePath(filePath); }
	public void setUrl(String url) { sp.setUrl(url); }
	public void setSite(String site) { sp.setSite(site); }
	public void setSiteUrl(String siteUrl) { sp.setSiteUrl(siteUrl); }
	public void setLatitude(float latitude) { sp.setLatitude(latitude); }
	public void setLongitude(float longitude) { sp.setLongitude(longitude); }
	public void setSilent(boolean silent) { this.silent = silent; }
	public void setPlatform(String platform) { this.platform = platform; }
	public void setDialogMode() { dialogMode = true; }
	public void disableSSOWhenAuthorize() { disableSSO = true; }
	/**
	 * Setting a callback replaces the default toasts; getCallback returns whichever listener is
	 * current.
	 */
	public void setCallback(PlatformActionListener callback) { this.callback = callback; }
	public PlatformActionListener getCallback() { return callback; }
	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { customizeCallback = callback; }

	public void show(Context context) {
		// show is the only place the context is stored, so share and the toasts depend on it
		// having run first.
		this.context = context;
		// 指定了平台就直接分享，否则列出平台供选择
		if (platform != null) {
			share(platform);
			return;
		}
		String[] labels = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++)
			labels[i] = context.getString(LABELS[i]);
		new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				share(PLATFORMS[which]);
			}
		}).show();
	}

	private void share(String name) {
		// The customize callback receives the instance's own ShareParams, so changes it makes for
		// one platform persist into later shares from this object.
		Platform plat = ShareSDK.getPlatform(context, name);
		if (customizeCallback != null)
			customizeCallback.onShare(plat, sp);
		plat.setPlatformActionListener(callback);
		plat.share(sp);
	}

	private void toast(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The toast uses the context from the most recent show, and the Runnable runs on
				// the main looper whatever thread the listener fires on.
				Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
