// Stand-in for the 桔子 (com.dradalio.main) SDK's checksum helper: lower-case hex MD5 of a file.
package com.dradalio.main;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

final class FileMd5Utils {
	static String getFileMd5(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
