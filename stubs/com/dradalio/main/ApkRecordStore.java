// Stand-in for the 桔子 (com.dradalio.main) SDK's record of expected APK checksums: SharedPreferences "juzi_apk".
package com.dradalio.main;

import android.content.Context;
import android.content.SharedPreferences;

final class ApkRecordStore {
	private final SharedPreferences sp;

	ApkRecordStore(Context context) {
		sp = context.getSharedPreferences("juzi_apk", Context.MODE_PRIVATE);
	}

	String loadApkMd5(String name) {
		return sp.getString(name, null);
	}

	void deleteApkMd5(String name) {
		sp.edit().remove(name).commit();
	}
}
