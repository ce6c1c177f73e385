/*
 * Payload typed "getAllMsg" on the message URL, carrying a UserInfo and an array of MessageList
 * entries.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.MessageList;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.utils.Constants;

public class GetAllMsgData extends BaseData{
	public UserInfo userInfo;
	public MessageList[] messageList;
	public GetAllMsgData(){
		this.type = "getAllMsg";
		this.reqUrl = Constants.NET_URL_MESSAGE;
	}
}
