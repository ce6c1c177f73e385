/*
 * Holds app-wide state that screens share through the Application object: the current user and
 * session records, the avatar file paths with their numbers, and one HTTP client. Registration
 * screens store a UserTab here and later screens read it back, so a getter returns null until some
 * screen has called the matching setter. The HTTP client is built lazily on first request and then
 * reused.
 */
package com.chat.chattools;

import android.app.Application;

import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.sqlite.data.UserTab;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全局数据：当前用户、当前会话、头像文件，以及共用的HttpClient
 */
@SuppressWarnings("deprecation")
public class ChatApplication extends Application {
	/**
	 * Set by the registration form with the phone number and the password as typed, then read by
	 * the verification step to build its requests.
	 */
	private UserTab userTab;
	private SessionTab sessionTab;
	// 头像文件路径及其序号（BaseUtil.getSubFiles填充）
	private ArrayList<String> icons;
	private ArrayList<Integer> iconsName;
	private HttpClient httpClient;

	/**
	 * 所有请求共用一个线程安全的HttpClient（连接池管理连接）
	 */
	public synchronized HttpClient getHttpClient() {
		// The method is synchronized, so two threads asking at the same moment still get one
		// shared client; every later call returns that same instance.
		if (httpClient == null) {
			// The pooling connection manager gives the client a pool of connections instead of a
			// single one, so several requests can use the shared instance at once.
			DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
			HttpParams params = client.getParams();
			// Timeouts are in milliseconds: 15 s to open a connection and 30 s of silence while
			// waiting for data before a request fails.
			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			httpClient = client;
		}
		return httpClient;
	}

	public UserTab getUserTab() {
		return userTab;
	}
	public void setUserTab(UserTab userTab) {
		this.userTab = userTab;
	}
	public SessionTab getSessionTab() {
		return sessionTab;
	}
	public void setSessionTab(SessionTab sessionTab) {
		this.sessionTab = sessionTab;
	}
	/**
	 * Returns null until setIcons has run, and callers that index into it (such as the share image
	 * picker) depend on it being filled first.
	 */
	public ArrayList<String> getIcons() {
		return icons;
	}
	public void setIcons(ArrayList<String> icons) {
		this.icons = icons;
	}
	public ArrayList<Integer> getIconsName() {
		return iconsName;
	}
	public void setIconsName(ArrayList<Integer> iconsName) {
		this.iconsName = iconsName;
	}
}
