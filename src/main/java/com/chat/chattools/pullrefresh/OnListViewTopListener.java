package com.chat.chattools.pullrefresh;

/**
 * 列表是否已经滑到顶部
 */
public interface OnListViewTopListener {
	public boolean getIsListViewToTop();
}
