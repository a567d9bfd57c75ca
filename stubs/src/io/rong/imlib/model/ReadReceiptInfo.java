// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import java.util.HashMap;

/** Read receipt of a group message: whether one was asked for and who has answered (user id -> time). */
public class ReadReceiptInfo {
	private boolean isReadReceiptMessage;
	private HashMap<String, Long> respondUserIdList;

	public ReadReceiptInfo() {
	}

	public boolean isReadReceiptMessage() { return isReadReceiptMessage; }
	public void setIsReadReceiptMessage(boolean isReadReceiptMessage) { this.isReadReceiptMessage = isReadReceiptMessage; }
	public HashMap<String, Long> getRespondUserIdList() { return respondUserIdList; }
}
