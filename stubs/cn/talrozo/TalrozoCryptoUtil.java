// Stand-in for the 椰果 (cn.talrozo) SDK's digest helper: lower-case hex MD5 of the UTF-8 text.
package cn.talrozo;

import java.security.MessageDigest;

public class TalrozoCryptoUtil {
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
