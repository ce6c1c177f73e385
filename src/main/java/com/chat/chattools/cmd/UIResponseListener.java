/*
 * Callbacks DataManager uses to report a command's outcome to a screen: success, error, no
 * network, and a local database result.
 */
package com.chat.chattools.cmd;

import com.chat.chattools.cmd.jdata.BaseData;

public interface UIResponseListener {
	public void responseCallBack(BaseData data);
	public void errorCallBack(BaseData data);
	public void netClose(BaseData data);
	public void dbCallBack(Object obj);
}
