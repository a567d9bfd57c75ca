package org.lanvavo.dingwork.entity;

import com.google.gson.Gson;

/**
 * The extra of a greeting-card message: the card's page and the text shown in the bubble.
 */
public class GreetingCard {
	private String url;
	private String content;

	public GreetingCard() {
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/** The extra for a card at url whose bubble shows title. */
	public static String toJsonString(String url, String title) {
		GreetingCard card = new GreetingCard();
		card.url = url;
		card.content = title;
		return new Gson().toJson(card);
	}
}
