// Stand-in for the 椰果 (cn.talrozo) SDK's download task: on a background thread saves the offer's APK in the
// app's external files dir (else its cache dir), then reports the download through Talrozo.adComplete.
package cn.talrozo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalrozoDownloadTask {
	private final Context context;
	private final int adid;
	private final TalrozoAdvs advs;

	public TalrozoDownloadTask(Context context, int adid, TalrozoAdvs advs) {
		this.context = context;
		this.adid = adid;
		this.advs = advs;
	}

	public void execute(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = context.getExternalFilesDir(null);
				if (dir == null) {
					dir = context.getCacheDir();
				}
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(new File(dir, "talrozo_" + adid + ".apk"));
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					c.disconnect();
				} catch (Exception e) {
					TalrozoLog.v("download", url + " " + e);
					if (Talrozo.offerScoreListener != null) {
						Talrozo.offerScoreListener.talrozoErrorListener("下载失败");
					}
					return;
				}
				Talrozo.adComplete(context, String.valueOf(adid), advs.getToken(), advs.getExpcount());
			}
		}).start();
	}
}
