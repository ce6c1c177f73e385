/*
 * Payload typed "pwdVerifyCode" on the user URL, carrying a mobile number and a sign.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.utils.Constants;

public class PwdVerifyCodeData extends BaseData{
	public String mobile;
	public String sign;
	public PwdVerifyCodeData(){
		this.type = "pwdVerifyCode";
		this.reqUrl = Constants.NET_URL_USER;
	}
}
