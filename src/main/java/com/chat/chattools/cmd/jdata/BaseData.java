/*
 * Base for request and response payloads. Subclass constructors fix type and reqUrl, and
 * DataManager reads responseCode and responseDes.
 */
package com.chat.chattools.cmd.jdata;

import java.util.HashMap;

public class BaseData {
	public String type;//对应接口名称
	public String reqUrl;//对应接口url
	public String responseCode;//对应接口响应code
	public String responseDes;//对应接口响应msg
	
	public String messageIdLoc;//返回假ID
	
	public String receiveTime;//接收时间
	/**
	 * Named request objects, for example a UserInfo under "userInfo" as SplashActivity builds it.
	 */
	public HashMap<String, Object> requestData;
}
