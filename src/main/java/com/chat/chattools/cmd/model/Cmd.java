/*
 * Base of every command, holding request data, a from-database flag, a UI listener and a Context,
 * all set once in the constructor and read back through getters. Subclasses implement find and
 * save. The shown save methods take the server response as their argument and read request details
 * through getData.
 */
package com.chat.chattools.cmd.model;

import android.content.Context;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;

public abstract class Cmd {
	private BaseData data;
	private boolean isFromDB;
	private UIResponseListener listener;
	private Context activity;
	
	public Cmd(BaseData data, boolean isFromDB, UIResponseListener listener,Context activity) {
		super();
		this.data = data;
		this.isFromDB = isFromDB;
		this.listener = listener;
		this.activity = activity;
	}
	public BaseData getData() {
		return data;
	}

	public boolean isFromDB() {
		return isFromDB;
	}

	public UIResponseListener getListener() {
		return listener;
	}

	public Context getActivity() {
		return activity;
	}

	public abstract Object find(BaseData data);

	public abstract void save(BaseData data);

}
