// Stand-in for the Easemob chat SDK's pinyin helper (no registry serves the SDK); it hands on to pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		/** The pinyin of a Chinese character, otherwise the character itself. */
		public String target;
	}

	private static final HanziToPinyin INSTANCE = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	/** One token per character of input. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (char c : input.toCharArray()) {
			Token token = new Token();
			token.target = String.valueOf(c);
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					token.target = pinyin[0];
				}
			} catch (Exception e) {
				// not a Chinese character: keep the character itself
			}
			tokens.add(token);
		}
		return tokens;
	}
}
