/*
 * Wraps an array of FriendList entries with a plain getter and setter.
 */
package com.chat.chattools.cmd.jdata.bean;

public class Friends {
	public FriendList[] friendList;
	public FriendList[] getFriendList() {
		return friendList;
	}
	public void setFriendList(FriendList[] friendList) {
		this.friendList = friendList;
	}
}
