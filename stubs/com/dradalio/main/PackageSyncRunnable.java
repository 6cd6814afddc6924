// Stand-in for the 桔子 (com.dradalio.main) SDK: asks the server for the file's length (HEAD), then starts the
// download through DownloadManager.startDownloadFile on the manager's handler.
package com.dradalio.main;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class PackageSyncRunnable implements Runnable {
	private final DownloadManager dm;
	private final String path;
	private final Context context;

	PackageSyncRunnable(DownloadManager dm, String path, Context context) {
		this.dm = dm;
		this.path = path;
		this.context = context;
	}

	@Override
	public void run() {
		long length = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
			c.setRequestMethod("HEAD");
			length = Math.max(c.getContentLength(), 0);
			c.disconnect();
		} catch (IOException e) {
			LogUtils.logException(e);
		}
		final long fileLength = length;
		dm.handler.post(new Runnable() {
			@Override
			public void run() {
				dm.startDownloadFile(context, path, Uri.parse(path).getLastPathSegment(), fileLength);
			}
		});
	}
}
