/*
 * Holds static values that screens read and write directly. They cover the login flow marker, the
 * current user's table name and database key, protection-password flags, a friend entry, the
 * unread message count and a friend-list refresh flag.
 */
package com.chat.chattools.utils;

import com.chat.chattools.sqlite.data.FriendTab;

/**
 * 用于临时传递的值
 * 存储公共变量
 * 
 */

public class Temporary {
	/**
	 * 登录/注册流程的跳转标记
	 */
	public static int toLoginOrRegister = 1;
	
	// 保护密码
	public static String comPwdS = "";
	// 存储当前登录用户的数据库表名
	public static String tableNAME = "";
	// 当前用户登录的DataBaseKey
	public static String dbKey = "";

	public static FriendTab friendTab;

	public static boolean isUpdateComPwd = false;

	public static boolean isShowComPwd = false;
	public static boolean isComPwdHandler = false;
	public static boolean comPwdIsforget = false;
	
	public static boolean isMainActivity = false;
	
	/**
	 * 新的消息数量
	 */
	public static int newMessageNum = 0;
	
	/**
	 * 是否需要刷新好友列表
	 */
	public static boolean isRefreshFriend = false;
	
}
