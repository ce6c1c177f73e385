package com.tencent.connect.auth;

import android.content.Context;

// Stand-in for the QQ open SDK's QQAuth (the SDK is not served).
public class QQAuth {
	private final QQToken token = new QQToken();

	/**
	 * Ignores appId and context, unlike the SDK, whose token carries the app ID.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
