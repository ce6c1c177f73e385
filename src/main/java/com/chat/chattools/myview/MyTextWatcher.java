package com.chat.chattools.myview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入过滤：type 1 只保留数字（手机号、验证码），type 0 只保留字母和数字（密码）
 */
public class MyTextWatcher implements TextWatcher {
	private int type;

	public MyTextWatcher(int type) {
		this.type = type;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9')
					|| (type == 0 && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')))) {
				sb.append(c);
			}
		}
		// 有不允许的字符时替换掉；替换后再次回调时已无变化
		if (sb.length() != s.length()) {
			s.replace(0, s.length(), sb);
		}
	}
}
