/*
 * Payload typed "sendFriends" on the friends-list URL, holding a user id, a FriendList array and a
 * Friends array.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.cmd.jdata.bean.Friends;
import com.chat.chattools.utils.Constants;

public class SendFriendsData extends BaseData{
	public String userId;
	public FriendList[] friendList;
	public Friends[] friends;
	public SendFriendsData(){
		this.type = "sendFriends";
		this.reqUrl = Constants.NET_URL_FRIENDSLIST;
	}
}
