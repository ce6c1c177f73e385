/*
 * Payload typed "register" on the user URL, with the same fields as LoginData: UserInfo, user id
 * and send time.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.utils.Constants;

public class RegisterData extends BaseData{
	public UserInfo userInfo;
	public String userId;
	public String sendTime;
	public RegisterData(){
		this.type = "register";
		this.reqUrl = Constants.NET_URL_USER;
	}
}
