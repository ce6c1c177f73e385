package com.chat.chattools.pullrefresh;

/**
 * 列表拉到顶松手后，加载更早的一页数据
 */
public interface OnRefreshAdapterDataListener {
	public void refreshData();
}
