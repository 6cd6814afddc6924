// Stand-in for the 桔子 (com.dradalio.main) SDK's download worker: fetches the APK into filePath (a partial file
// filePath + ".part" is resumed with the manager's RandomAccessFile and an HTTP Range), shows progress through the
// manager's notification and opens the package installer when done.
package com.dradalio.main;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadRunnable implements Runnable {
	private final DownloadManager dm;
	private final String filePath;
	private final String downUrl;
	private final String fileName;

	DownloadRunnable(DownloadManager dm, String filePath, String downUrl, String fileName) {
		this.dm = dm;
		this.filePath = filePath;
		this.downUrl = downUrl;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		File part = new File(filePath + ".part");
		boolean done = false;
		while (!done && DownloadManager.downloading && !dm.cancelled && dm.retryCount <= 3) {
			try {
				done = fetch(part);
			} catch (IOException e) {
				LogUtils.logException(e);
				dm.retryCount++;
			} finally {
				close();
			}
		}
		DownloadManager.downloading = false;
		DownloadManager.currentFileName = "";
		if (!done || !part.renameTo(new File(filePath))) {
			show("下载停止", fileName, dm.retryCount > 3 ? "网络环境不佳 下载停止 请点击查看" : "暂停中");
			return;
		}
		DownloadManager.progress = "100/100";
		dm.addPackageName(filePath);
		AppConnect.register();
		show("下载完成", fileName, "已完成下载,点击安装");
		dm.handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dm.context.startActivity(i);
			}
		});
	}

	/** One attempt; true when the whole file is in part. */
	private boolean fetch(File part) throws IOException {
		dm.downloadedBytes = part.length();
		dm.url = new URL(downUrl);
		dm.connection = (HttpURLConnection) dm.url.openConnection();
		dm.connection.setConnectTimeout(10000);
		dm.connection.setReadTimeout(10000);
		if (dm.downloadedBytes > 0) {
			dm.connection.setRequestProperty("Range", "bytes=" + dm.downloadedBytes + "-");
		}
		if (dm.connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			dm.downloadedBytes = 0; // the server sends the whole file
		}
		InputStream in = dm.connection.getInputStream();
		long length = dm.connection.getContentLength();
		dm.fileLength = length < 0 ? 0 : dm.downloadedBytes + length;
		dm.randomAccessFile = new RandomAccessFile(part, "rw");
		dm.randomAccessFile.setLength(dm.downloadedBytes);
		dm.randomAccessFile.seek(dm.downloadedBytes);
		byte[] buf = new byte[dm.bufferSize];
		int shown = -1;
		for (int n; (n = in.read(buf)) != -1;) {
			if (!DownloadManager.downloading || dm.cancelled) {
				return false;
			}
			dm.randomAccessFile.write(buf, 0, n);
			dm.downloadedBytes += n;
			int percent = dm.fileLength > 0 ? (int) (dm.downloadedBytes * 100 / dm.fileLength) : 0;
			if (percent != shown) {
				shown = percent;
				DownloadManager.progress = percent + "/100";
				show("正在下载", fileName, "已下载 " + dm.df.format(dm.downloadedBytes / 1048576.0) + "M");
			}
		}
		in.close();
		return true;
	}

	private void close() {
		try {
			if (dm.randomAccessFile != null) {
				dm.randomAccessFile.close();
			}
		} catch (IOException e) {
			LogUtils.logException(e);
		}
		dm.randomAccessFile = null;
		if (dm.connection != null) {
			dm.connection.disconnect();
		}
	}

	private void show(final String ticker, final String title, final String text) {
		dm.handler.post(new Runnable() {
			@Override
			public void run() {
				dm.showNotification(ticker, title, text);
			}
		});
	}
}
