package com.chat.chattools.myview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.chat.chattools.R;
import com.chat.chattools.sqlite.data.FriendTab;

import java.util.ArrayList;

/**
 * 好友列表适配器：组是拼音首字母，子项是该字母下的好友(名字和手机尾号)
 */
public class MyFriendExListView extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> groups;
	private ArrayList<ArrayList<FriendTab>> childs;

	public MyFriendExListView(Context context, ArrayList<String> groups,
			ArrayList<ArrayList<FriendTab>> childs) {
		mInflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_mainsub_friendlist_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.friendlist_group_items))
				.setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_mainsub_friendlist_child, parent, false);
		}
		FriendTab tab = childs.get(groupPosition).get(childPosition);
		String text = tab.getName();
		if (!TextUtils.isEmpty(tab.getMobileTail())) {
			text += "（尾号" + tab.getMobileTail() + "）";
		}
		((TextView) convertView.findViewById(R.id.friendlist_child_items)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 子项可点，才会有 OnChildClickListener 回调
		return true;
	}
}
