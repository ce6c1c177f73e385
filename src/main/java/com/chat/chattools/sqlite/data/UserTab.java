/*
 * Plain holder for one user's stored values, all kept as strings with no checks or conversion;
 * every field stays null until its setter runs.
 */
package com.chat.chattools.sqlite.data;

public class UserTab {
	private String phoneNum;
	private String memberId;
	/**
	 * lastDate only has a setter, so it can be written here but never read back through this
	 * class.
	 */
	private String lastDate;
	private String pswd;
	private String comPwd;
	private String bReviceNoFri;

	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getPswd() {
		return pswd;
	}
	public void setPswd(String pswd) {
		this.pswd = pswd;
	}
	public String getComPwd() {
		return comPwd;
	}
	public void setComPwd(String comPwd) {
		this.comPwd = comPwd;
	}
	public String getbReviceNoFri() {
		return bReviceNoFri;
	}
	public void setbReviceNoFri(String bReviceNoFri) {
		this.bReviceNoFri = bReviceNoFri;
	}
}
