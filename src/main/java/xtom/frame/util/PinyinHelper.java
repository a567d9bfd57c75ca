package xtom.frame.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a string into tokens: each Chinese character becomes a PINYIN token with its pinyin
 * (lower case, no tone marks), and each run of other characters becomes one LATIN token.
 * "张san" gives [PINYIN "张" -> "zhang", LATIN "san"].
 */
public class PinyinHelper {
	private static PinyinHelper instance;
	private Transliterator transliterator;

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		/** The characters of the input this token covers. */
		public String raw;
		/** The pinyin of a PINYIN token; the raw text of a LATIN token. */
		public String pinyin;

		public Token(int type, String raw, String pinyin) {
			this.type = type;
			this.raw = raw;
			this.pinyin = pinyin;
		}
	}

	private PinyinHelper() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	public ArrayList<Token> toTokens(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			int cp = input.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				if (latin.length() > 0) {
					tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
					latin.setLength(0);
				}
				tokens.add(new Token(Token.PINYIN, ch, transliterator.transliterate(ch).toLowerCase()));
			} else {
				latin.append(ch);
			}
			i += Character.charCount(cp);
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
