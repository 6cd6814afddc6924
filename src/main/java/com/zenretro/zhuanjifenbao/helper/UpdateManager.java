/*
 * Checks for a newer release, asks the user, then downloads and installs it. isUpdate fills apkUrl
 * and content, so it must run before showNoticeDialog. Accepting the notice opens a progress
 * dialog and starts downloadApk on a worker thread, which posts progress and completion to
 * mHandler. The handler moves the bar and launches the installer. Cancel only sets cancelUpdate,
 * which the read loop checks.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenretro.zhuanjifenbao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 软件更新：比较接口的版本号与本机的versionCode，下载并安装新版本
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private Context mContext;
	private String apkUrl = "";
	private String content = "";
	private File apkFile;
	/**
	 * progress is written by the download thread and read by the handler; cancelUpdate is set from
	 * the dialog and read by the download loop.
	 */
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The Handler binds to the looper of the thread that constructs this object, so construction
	 * must happen on the main thread for its dialog and bar calls.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 服务器版本高于本机versionCode时返回true */
	public boolean isUpdate() {
		// This performs a network request, so it has to be called off the main thread.
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "version");
			JSONObject obj = HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap);
			apkUrl = obj.getString("url");
			content = obj.optString("content");
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// The version field is compared as an integer, e.g. a server value of 12 against an
			// installed 11 returns true. A missing or non-numeric field, or any request failure,
			// returns false, so no update is offered.
			return Integer.parseInt(obj.getString("version")) > versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void showNoticeDialog(boolean cancelable) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_updatesoft, null);
		((TextView) view.findViewById(R.id.update_info_msg)).setText(content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setView(view);
		// When not cancelable, Back and outside taps cannot close the notice, leaving its two
		// buttons.
		builder.setCancelable(cancelable);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		final Dialog noticeDialog = builder.create();
		// The listener needs the created dialog in order to dismiss it, so it is attached after
		// create.
		view.findViewById(R.id.noupdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_updatesoft_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		builder.setView(view);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			dir.mkdirs();
			apkFile = new File(dir, mContext.getPackageName() + ".apk");
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(apkUrl).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0, len;
			// The cancel flag is checked before each read, so the loop stops at the next 4 KB
			// chunk and DOWNLOAD_FINISH is never sent.
			while (!cancelUpdate && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				// An unknown length (-1) keeps progress at 0. The long product avoids int
				// overflow, e.g. 2,000,000 of 4,000,000 bytes gives 50.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			out.close();
			in.close();
			if (!cancelUpdate)
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (Exception e) {
			mDownloadDialog.dismiss();
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
