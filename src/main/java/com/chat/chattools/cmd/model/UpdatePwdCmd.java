package com.chat.chattools.cmd.model;

import android.app.Activity;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;

public class UpdatePwdCmd extends Cmd{
	public UpdatePwdCmd(BaseData baseData, boolean isNet,
			UIResponseListener listener, Activity context) {
		super(baseData, isNet, listener, context);
	}

	@Override
	public void save(BaseData data) {

	}

	@Override
	public Object find(BaseData data) {
		return null;
	}
}
