package com.chat.chattools.sqlite.data;

public class MessageTab {
	private int id;
	private String messageId;
	private String sessionId;
	private String inputDate;
	private String message;
	private String bFromMe;
	private String bSendSuccess;
	private String lastDate;
	private String showDate;//只有日期的一行（分隔显示）

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getInputDate() {
		return inputDate;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getbFromMe() {
		return bFromMe;
	}
	public void setbFromMe(String bFromMe) {
		this.bFromMe = bFromMe;
	}
	public String getbSendSuccess() {
		return bSendSuccess;
	}
	public void setbSendSuccess(String bSendSuccess) {
		this.bSendSuccess = bSendSuccess;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getShowDate() {
		return showDate;
	}
	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}
}
