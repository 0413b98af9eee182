package cn.ixnevio.android.utils;

import java.util.regex.Pattern;

/**
 * 单个字符的校验
 */
public class RegUtils {

	/**
	 * matches() needs the whole input to match, so each check is true only for exactly one
	 * character; "ab" and an empty string give false.
	 */
	public static boolean isSpecChar(String str) {
		return Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\s\\-_\"\\\\]").matcher(str).matches();
	}

	public static boolean isChar(String str) {
		return Pattern.compile("[a-zA-Z]").matcher(str).matches();
	}

	public static boolean isChinese(String str) {
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).matches();
	}
}
