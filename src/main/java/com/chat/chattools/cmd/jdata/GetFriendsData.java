/*
 * Payload typed "getFriends" on the friends-list URL, holding a user id and a FriendList array.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.utils.Constants;

public class GetFriendsData extends BaseData{
	public String userId;
	public FriendList[] friendList;
	public GetFriendsData(){
		this.type = "getFriends";
		this.reqUrl = Constants.NET_URL_FRIENDSLIST;
	}
}
