/*
 * Holds one content string with a getter and a setter, and no other state.
 */
package org.lanvavo.dingwork.infostream.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;

public class HistorySearchEntity {
	private String content;

	public HistorySearchEntity() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
