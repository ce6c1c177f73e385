package com.chat.chattools.cmd.model;

import android.app.Activity;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;

public class UpdatePwdCmd extends Cmd{
	public UpdatePwdCmd(BaseData data, boolean isFromDB,
			UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public void save(BaseData data) {

	}

	@Override
	public Object find(BaseData data) {
		return null;
	}
}
