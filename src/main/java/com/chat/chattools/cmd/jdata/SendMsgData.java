/*
 * Payload typed "sendMsg" on the message URL, holding a user id, a message id, one SendMessage and
 * a send time.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.SendMessage;
import com.chat.chattools.utils.Constants;

public class SendMsgData extends BaseData{
	public String userId;
	public String messageId;//消息ID
	public SendMessage sendMessage;
	//发送时间
	public String sendTime;
	public SendMsgData(){
		this.type = "sendMsg";
		this.reqUrl = Constants.NET_URL_MESSAGE;
	}
}
