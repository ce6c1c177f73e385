/*
 * Holds the app's shared constants: service endpoint addresses, the SharedPreferences file and key
 * names, the MD5 and RC4 key strings, the column list of each local table, the database version
 * and the icons asset name. Other code reaches columns by index, such as userTab[5] for comPwd, so
 * reordering an array changes which column those callers touch.
 */
package com.chat.chattools.utils;

/**
 * 全局常量
 * 
 */
public class Constants {
	//----------------------------------------网络地址-----------------------------
	private static String NET_URL = "http://www.service.example/";
	/**
	 * Each endpoint joins the base prefix once, at class load; later changes to that prefix do not
	 * reach these values.
	 */
	public static String NET_URL_CHECKVER = NET_URL+"TXServiceWebApp/tx/forwardCheckVer.jhtml";
	public static String NET_URL_USER = NET_URL+"TXServiceWebApp/tx/forwardUser.jhtml";
	public static String NET_URL_FRIENDSLIST = NET_URL+"TXServiceWebApp/tx/forwardFriendsList.jhtml";
	public static String NET_URL_MESSAGE = NET_URL+"TXServiceWebApp/tx/forwardMessage.jhtml";
	
	//---------------------------------------提示信息------------------------------
	public static final String NETERROR = "呃，网络不给力哦！重试或者去检查一下网络设置吧！";
	
	//---------------------------------本地SharedPreferences存储的标识------------------------------
	public static String perName = "per_ChatTools";
	/**
	 * Key names for values kept in the preferences file named by perName.
	 */
	public static String isShowGuid = "isShowGuidKey";
	public static String isFriendLimits = "isFriendLimitsKey";
	public static String isShowSetInfo = "isShowSetInfoKey";
	public static String isShowCheckBox = "isShowCheckBoxKey";
	public static String dbPwd = "dbPwdKey";
	public static String loginPhone = "loginPhoneKey";
	public static String versionsLoc = "versionsLocKey";
	public static String versionsNet = "versionsNetKey";
	public static String versionsUrlNet = "versionsUrlNetKey";

	//---------------------------------MD5加密key----------------------------------
	public static final String MD5Key = "<MD5_KEY>";
	//---------------------------------RC4加密key----------------------------------
	public static final String RC4Key = "<RC4_KEY>";
	
	/**
	 * 数据库Tab
	 */
	public static final String[] userTab = { "id", "phoneNum", "memberId", 
		"lastDate", "pswd", "comPwd", "bReviceNoFri" };
	/**
	 * As in every table array, index 0 is id, which the BaseUtil column and placeholder helpers
	 * skip.
	 */
	public static final String[] friendTab = { "id", "friendId", "name", 
		"phoneNum", "pinyin", "mobileTail" };
	public static final String[] messageTab = { "id", "messageId", "sessionId", 
		"inputDate", "message", "bFromMe", "bSendSuccess", "lastDate" };
	public static final String[] sessionTab = { "id", "peerName", "peerPic", "myPic", 
		"lastDate", "firstMessage", "newNum", "bReadFast", "bFromMe", "sessionId",
		"friendId", "newSession", "inputDate" };
	public static final int dbVersions = 1;
	
	/**
	 * 图标文件夹
	 */
	public static final String iconsFiles = "icons";
	
	
}
