/*
 * Computes the MD5 digest of the UTF-8 bytes of the string given at construction.
 */
package cn.ixnevio.android.utils;

import java.security.MessageDigest;

/**
 * 小写十六进制的 MD5
 */
public class Md5Utils {

	private String text;

	public Md5Utils(String text) {
		this.text = text;
	}

	public String compute() {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each byte becomes two hex digits, so -1 shows as "ff" and the result is 32
				// characters; any error gives an empty string.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
