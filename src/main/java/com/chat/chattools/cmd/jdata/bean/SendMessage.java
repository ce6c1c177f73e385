/*
 * Carries the fields of an outgoing chat message: the text, the target friend, the session id and
 * the read-once flag, all as strings.
 */
package com.chat.chattools.cmd.jdata.bean;

public class SendMessage {
	public String content;//消息内容
	public String friendId;//接收方ID（新会话）
	/**
	 * Holds "0" for a new session, which is why friendId is only needed in that case.
	 */
	public String pid;//会话ID，新会话为"0"
	public String isReadonly;//是否只读（阅后即焚）

	public void setContent(String content) {
		this.content = content;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setIsReadonly(String isReadonly) {
		this.isReadonly = isReadonly;
	}
}
