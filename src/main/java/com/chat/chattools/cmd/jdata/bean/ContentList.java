/*
 * One message item: its id, send time and text.
 */
package com.chat.chattools.cmd.jdata.bean;

public class ContentList {
	//消息PID.(若是第一条,为当前消息ID;若是追加消息,为对应第一条服务器的消息ID)
	public String messageId;
	//消息发送时间
	public String sendTime;
	//消息内容
	public String content;
}
