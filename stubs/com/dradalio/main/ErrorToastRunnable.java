// Stand-in for the 桔子 (com.dradalio.main) SDK: tells the user the download folder could not be written.
package com.dradalio.main;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
	private final DownloadManager dm;

	ErrorToastRunnable(DownloadManager dm) {
		this.dm = dm;
	}

	@Override
	public void run() {
		DownloadManager.downloading = false;
		Toast.makeText(dm.context, "存储卡无法写入，下载失败", Toast.LENGTH_SHORT).show();
	}
}
