package com.chat.chattools.cmd.net;

import com.chat.chattools.cmd.jdata.BaseData;

public interface NetCallback{
	void responseCallBack(BaseData data);
	void errorCallback(BaseData data);
}
