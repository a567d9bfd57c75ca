// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

/** One conversation with messages matching a keyword, and how many matched. */
public class SearchConversationResult {
	private Conversation conversation;
	private int matchCount;

	public SearchConversationResult() {
	}

	public Conversation getConversation() { return conversation; }
	public void setConversation(Conversation conversation) { this.conversation = conversation; }
	public int getMatchCount() { return matchCount; }
	public void setMatchCount(int matchCount) { this.matchCount = matchCount; }
}
