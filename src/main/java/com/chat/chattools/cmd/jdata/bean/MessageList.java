/*
 * One sender's batch: id, nickname, read-only flag and message items.
 */
package com.chat.chattools.cmd.jdata.bean;

public class MessageList {
	//个人用户ID
	public String pid;
	//个人用户昵称
	public String nickName;
	//消息内容
	public ContentList[] contentList;
	//个人用户是否只接收消息
	public String isReadonly;
}
