/*
 * Payload typed "regVerifyCode" on the user URL; its fields match PwdVerifyCodeData, and only the
 * type differs.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.utils.Constants;

public class RegVerifyCodeData extends BaseData{
	public String mobile;
	public String sign;
	public RegVerifyCodeData(){
		this.type = "regVerifyCode";
		this.reqUrl = Constants.NET_URL_USER;
	}
}
