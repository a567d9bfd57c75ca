/*
 * Describes one phone-book contact: avatar, name, mobile, uid, device name and pinyin.
 */
package org.lanvavo.dingwork.entity;


public class PbUser {
	private String avatar;
	private String phone_nickname;
	private String uid;
	private String phone_mobile;
	private String pb_device_name;
	private String pinyin;

	public PbUser() {
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone_nickname() {
		return phone_nickname;
	}

	public String getUid() {
		return uid;
	}

	public String getPhone_mobile() {
		return phone_mobile;
	}

	public String getPb_device_name() {
		return pb_device_name;
	}

	public String getPinyin() {
		return pinyin;
	}

	/**
	 * Only the device name and pinyin can be set here; the other fields have no setter or
	 * constructor argument and are never assigned in this class.
	 */
	public void setPb_device_name(String pb_device_name) {
		this.pb_device_name = pb_device_name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

}
