/*
 * Holds the user fields that account requests send: id, mobile, password, verification code,
 * session id and the stranger-message flag, all as strings.
 */
package com.chat.chattools.cmd.jdata.bean;

public class UserInfo {
	public String userId;//用户ID
	public String mobile;//手机号
	/**
	 * RegisterVerFragment copies the password here exactly as the user typed it.
	 */
	public String password;//密码
	public String verifyCode;//验证码
	public String pid;//会话ID
	public String isRecStrange;//是否接收非好友的消息

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setIsRecStrange(String isRecStrange) {
		this.isRecStrange = isRecStrange;
	}
}
