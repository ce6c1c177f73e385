/*
 * Holds one friend entry as plain public fields: an id, the display name, a primary mobile, its
 * pinyin and last-four-digit forms, and an array of numbers from the phone's contacts.
 */
package com.chat.chattools.cmd.jdata.bean;

public class FriendList {
	public String id;//好友用户ID
	public String name;//名字
	public String mobile;//手机号
	public String pinyin;//名字拼音
	public String mobileTail;//手机号后四位
	public MobileList[] mobileList;//通讯录里的号码

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPinyin() {
		return pinyin;
	}
	public String getMobileTail() {
		return mobileTail;
	}
	public void setMobileList(MobileList[] mobileList) {
		this.mobileList = mobileList;
	}
}
