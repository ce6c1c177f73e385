package com.chat.chattools.pullrefresh;

/**
 * 列表是否已经滑到底部
 */
public interface OnListViewBottomListener {
	public boolean getIsListViewToBottom();
}
