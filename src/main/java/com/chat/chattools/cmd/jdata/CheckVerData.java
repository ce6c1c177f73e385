/*
 * Payload typed "checkVer" for the version-check URL, with os type, version and url fields.
 */
package com.chat.chattools.cmd.jdata;

import com.chat.chattools.utils.Constants;

public class CheckVerData extends BaseData{
	public String osType;
	public String version;
	public String url;
	public CheckVerData(){
		this.type = "checkVer";
		this.reqUrl = Constants.NET_URL_CHECKVER;
	}
}
