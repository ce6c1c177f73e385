package com.tencent.connect.auth;

// Stand-in for the QQ open SDK's token (the SDK is not served).
public class QQToken {
}
