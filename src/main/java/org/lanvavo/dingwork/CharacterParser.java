package org.lanvavo.dingwork;

import android.graphics.Color;
import android.icu.text.Transliterator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * Turns Chinese text into pinyin (for sorting and searching contacts) and marks search hits in
 * names and chat records.
 */
public class CharacterParser {
	private static CharacterParser instance;
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * The pinyin of the text, lower case and without tones or spaces; other characters stay as
	 * they are.
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String c = chs.substring(i, i + 1);
			if (c.charAt(0) >= 0x4e00 && c.charAt(0) <= 0x9fa5) {
				sb.append(transliterator.transliterate(c).replace(" ", ""));
			} else {
				sb.append(c);
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * The name with the first hit of the filter in colour. From "start" on, a longer name is cut
	 * to keep the hit in view.
	 */
	public SpannableStringBuilder getOmitColored(String filter, String name, int start) {
		if (name == null) {
			name = "";
		}
		String text = name;
		int index = filter == null || filter.length() == 0 ? -1 : name.toLowerCase().indexOf(filter.toLowerCase());
		if (start > 0 && index > start) {
			text = "..." + name.substring(index - start);
			index = start + 3;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3296fa")), index, index + filter.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public SpannableStringBuilder getColoredChattingRecord(String filter, MessageContent content) {
		String text = "";
		if (content instanceof TextMessage) {
			text = ((TextMessage) content).getContent();
		}
		return getOmitColored(filter, text, 6);
	}
}
