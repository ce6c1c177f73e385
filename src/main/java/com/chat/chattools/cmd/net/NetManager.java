package com.chat.chattools.cmd.net;

import android.content.Context;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.cmd.jdata.BaseData;

/**
 * 网络请求
 */
public class NetManager{

	public static void request(BaseData data, Context context, NetCallback listener){
		NetTask task = new NetTask();
		task.setHttpClient(((ChatApplication)context.getApplicationContext()).getHttpClient());
		task.setListener(listener);
		task.execute(data);
	}
}
