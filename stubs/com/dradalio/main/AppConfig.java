// Stand-in for the 桔子 (com.dradalio.main) SDK's settings: the download sub-folder.
package com.dradalio.main;

final class AppConfig {
	static String folderName = "apk";
}
