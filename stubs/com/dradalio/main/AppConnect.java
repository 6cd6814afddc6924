// Stand-in for the 桔子 (com.dradalio.main) offer-wall SDK entry: keeps the user id, opens DownManagement and
// watches for installed packages.
package com.dradalio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AppConnect {
	private static AppConnect instance;
	private static BroadcastReceiver installReceiver;
	private Context context;
	String userId = "";

	public static AppConnect getInstance(Context context, String userId) {
		AppConnect a = getInstance(context);
		a.userId = userId;
		return a;
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void showOffers(Context context) {
		context.startActivity(new Intent(context, DownManagement.class));
	}

	@Override
	public void finalize() {
		if (instance == this) {
			instance = null;
		}
	}

	/** Once: an installed package leaves DownloadManager.packageNames (the downloads waiting to be installed). */
	static void register() {
		if (installReceiver != null || instance == null) {
			return;
		}
		installReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getData() != null && DownloadManager.packageNames != null) {
					DownloadManager.packageNames.remove(intent.getData().getSchemeSpecificPart());
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		instance.context.registerReceiver(installReceiver, filter);
	}
}
