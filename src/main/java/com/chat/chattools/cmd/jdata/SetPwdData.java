/*
 * Payload typed "setPwd" on the user URL; its fields match LoginData and RegisterData.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.utils.Constants;

public class SetPwdData extends BaseData{
	public UserInfo userInfo;
	public String userId;
	public String sendTime;
	public SetPwdData(){
		this.type = "setPwd";
		this.reqUrl = Constants.NET_URL_USER;
	}
}
