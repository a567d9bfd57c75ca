/*
 * Records push details of a message as a LitePal-storable object: flag, count, last content, push
 * data, conversation type, target and sender ids and names, and object name. Every field has a
 * setter, but only num has a getter.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class RongPushInfo extends LitePalSupport {
	private boolean pushFlag;
	private int num;
	private String lastcontent;
	private String pushdata;
	private int converType;
	private String targetId;
	private String targetUserName;
	private String senderId;
	private String senderUserName;
	private String objectName;

	public RongPushInfo() {
	}

	public int getNum() {
		return num;
	}

	public void setPushFlag(boolean pushFlag) {
		this.pushFlag = pushFlag;
	}

	/**
	 * num is the only field with both a getter and a setter, so a count can be read, changed and
	 * written back.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	public void setLastcontent(String lastcontent) {
		this.lastcontent = lastcontent;
	}

	public void setPushdata(String pushdata) {
		this.pushdata = pushdata;
	}

	public void setConverType(int converType) {
		this.converType = converType;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
}
