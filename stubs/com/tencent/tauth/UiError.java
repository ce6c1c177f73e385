package com.tencent.tauth;

// Stand-in for the QQ open SDK's error (the SDK is not served).
public class UiError {
	public String errorMessage;

	/**
	 * Takes only a message; the SDK's UiError also carries an error code and detail.
	 */
	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
