// Stand-in for the 桔子 (com.dradalio.main) SDK's storage helper: the external storage path, "null" when not mounted.
package com.dradalio.main;

import android.os.Environment;

final class StorageUtils {
	static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "null";
	}
}
