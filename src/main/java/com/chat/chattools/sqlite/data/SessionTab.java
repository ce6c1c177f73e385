/*
 * Holds one row of the chat session table as plain fields, with a getter and a setter per field
 * and no checks or conversions; the column names in Constants.sessionTab match these field names.
 */
package com.chat.chattools.sqlite.data;

public class SessionTab {
	/**
	 * Row id, listed first in Constants.sessionTab, the position the BaseUtil column helpers skip.
	 */
	private int id;
	private String sessionId;
	private String peerName;
	private String peerPic;
	private String lastDate;
	private String firstMessage;
	private String myPic;
	/**
	 * The only count field, kept as an int: a fresh object reads 0 here and null in every String
	 * field.
	 */
	private int newNum;
	/**
	 * The flag fields are Strings, not booleans, so whatever text the caller stores comes back
	 * unchanged.
	 */
	private String bReadFast;
	private String bFromMe;
	private String friendId;
	private String newSession;
	private String inputDate;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getPeerName() {
		return peerName;
	}
	public void setPeerName(String peerName) {
		this.peerName = peerName;
	}
	public String getPeerPic() {
		return peerPic;
	}
	public void setPeerPic(String peerPic) {
		this.peerPic = peerPic;
	}
	public String getMyPic() {
		return myPic;
	}
	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getFirstMessage() {
		return firstMessage;
	}
	public void setFirstMessage(String firstMessage) {
		this.firstMessage = firstMessage;
	}
	public int getNewNum() {
		return newNum;
	}
	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}
	public String getbReadFast() {
		return bReadFast;
	}
	public void setbReadFast(String bReadFast) {
		this.bReadFast = bReadFast;
	}
	public String getbFromMe() {
		return bFromMe;
	}
	public void setbFromMe(String bFromMe) {
		this.bFromMe = bFromMe;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getNewSession() {
		return newSession;
	}
	public void setNewSession(String newSession) {
		this.newSession = newSession;
	}
	public String getInputDate() {
		return inputDate;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
}
