package com.chat.chattools.sqlite.data;

public class FriendTab {
	private String friendId;
	private String name;
	private String phoneNum;
	private String pinyin;
	private String mobileTail;

	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getMobileTail() {
		return mobileTail;
	}
	public void setMobileTail(String mobileTail) {
		this.mobileTail = mobileTail;
	}
}
