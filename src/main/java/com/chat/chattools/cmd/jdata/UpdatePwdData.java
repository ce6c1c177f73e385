/*
 * Payload typed "updatePwd" on the user URL, carrying only a UserInfo beyond the BaseData fields.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.utils.Constants;

public class UpdatePwdData extends BaseData{
	public UserInfo userInfo;
	public UpdatePwdData(){
		this.type = "updatePwd";
		this.reqUrl = Constants.NET_URL_USER;
	}
}
