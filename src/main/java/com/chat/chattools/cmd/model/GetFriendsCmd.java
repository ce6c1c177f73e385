/*
 * Persists a received friend list: save casts the response to GetFriendsData and passes its
 * friendList to FriendDB.save, while find always returns null.
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.GetFriendsData;
import com.chat.chattools.sqlite.FriendDB;

public class GetFriendsCmd extends Cmd {

	public GetFriendsCmd(BaseData data, boolean isFromDB,	UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}
	
	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		GetFriendsData gfd=(GetFriendsData) data;
		FriendDB db=new FriendDB(getActivity());
		db.save(gfd.friendList);
	}
	
}
