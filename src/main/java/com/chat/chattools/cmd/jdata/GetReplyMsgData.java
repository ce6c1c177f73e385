/*
 * Payload typed "getReplyMsg" on the message URL, holding a UserInfo, a nick name and a
 * ContentList array.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.ContentList;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.utils.Constants;

public class GetReplyMsgData extends BaseData{
	public UserInfo userInfo;
	public String nickName;
	public ContentList[] contentList;
	
	public GetReplyMsgData(){
		this.type = "getReplyMsg";
		this.reqUrl = Constants.NET_URL_MESSAGE;
	}
}
