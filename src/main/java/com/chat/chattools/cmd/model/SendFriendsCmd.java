/*
 * Persists a friend list returned after sending friends: save casts the response to
 * SendFriendsData and passes its friendList to FriendDB.save, as GetFriendsCmd does, while find
 * always returns null.
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.SendFriendsData;
import com.chat.chattools.sqlite.FriendDB;

/**
 * 发送好友
 */
public class SendFriendsCmd extends Cmd {

	public SendFriendsCmd(BaseData data, boolean isFromDB,	UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		SendFriendsData gfd=(SendFriendsData) data;
		FriendDB db=new FriendDB(getActivity());
		db.save(gfd.friendList);
	}
}
