/*
 * Wraps one phone number so a list of numbers can be carried as an array of objects inside
 * FriendList.
 */
package com.chat.chattools.cmd.jdata.bean;

public class MobileList {
	public String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
