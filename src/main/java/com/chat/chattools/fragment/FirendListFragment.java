package com.chat.chattools.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.activity.SendMsgActivity;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.GetFriendsData;
import com.chat.chattools.cmd.jdata.SendFriendsData;
import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.cmd.jdata.bean.Friends;
import com.chat.chattools.cmd.model.GetFriendsCmd;
import com.chat.chattools.cmd.model.SendFriendsCmd;
import com.chat.chattools.myview.MyFriendExListView;
import com.chat.chattools.myview.MyLetterListView;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.sqlite.FriendDB;
import com.chat.chattools.sqlite.data.FriendTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.Temporary;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 好友列表
 * 
 * 
 */
public class FirendListFragment extends Fragment implements UIResponseListener, View.OnClickListener {
	private MyTitleRLayout titleRLayout;
	private MyLetterListView letterListView;
	private ExpandableListView listView;
	private MyFriendExListView expandable;
	private TextView nullprompt;
	private RelativeLayout listviewLayout;
	private LinearLayout nullview;
	private DBManage db;
	private FriendDB fDB;
	private ArrayList<String> groups;
	private ArrayList<ArrayList<FriendTab>> childs;
	private Friends friends;
	private final int SECCESSRESULTCODE = 400;
	private boolean seccessResult = false;//标记是否已选择成功返回结果

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mainsub_friendlist,
				container, false);
		initView(view);
		db = new DBManage(getActivity());
		return view;
	}

	private void initView(View view) {
		titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);
		titleRLayout.setMainTitleText("选择好友");
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_back);
		titleRLayout.getLLLayout().setOnClickListener(this);
		titleRLayout.setRLLayoutVisibable(View.VISIBLE);
		titleRLayout.setRTextText("更新");
		titleRLayout.getRLLayout().setOnClickListener(this);

		letterListView = (MyLetterListView) view.findViewById(R.id.friendlist_navigation);
		listviewLayout = (RelativeLayout) view.findViewById(R.id.friendlist_MyListView_layout);
		listView = (ExpandableListView) view.findViewById(R.id.friendlist_MyListView);
		nullview = (LinearLayout) view.findViewById(R.id.friendlist_nullview);
		nullprompt = (TextView) view.findViewById(R.id.friendlist_nullview_text);
		nullprompt.setOnClickListener(this);
		getFriendList();

		MainSubActivity.instance.setkeybackFriend(new MainSubActivity.onkeyBack() {
			@Override
			public void keyDown() {
				if(seccessResult){
					seccessResult =false;
					getActivity().setResult(SECCESSRESULTCODE);
				}
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * 从数据库获取好友列表
	 */
	private void getFriendList() {
		fDB = new FriendDB(getActivity());
		ArrayList<FriendTab> result = fDB.getFriendTabs();
		if (result == null || result.size() < 1) {// 如果数据库里没有好友列表，就请求数据
			handler.sendEmptyMessageDelayed(100, 100);
		} else {
			dbCallBack(result);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				requestGetFriends();
			}
		};
	};

	/**
	 * 初始化展缩列表
	 */
	private void initList() {
		try {
			letterListView.setArrayOfString(groups);
			letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
			expandable = new MyFriendExListView(getActivity(), groups, childs);
			listView.setAdapter(expandable);
			for (int i = 0; i < expandable.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			expandable.notifyDataSetChanged();
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					Temporary.friendTab = (FriendTab) expandable.getChild(groupPosition,childPosition);
					List<Fragment> fs = getActivity().getSupportFragmentManager().getFragments();
					if (fs.size() == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SendMsgActivity.class);
						startActivityForResult(intent, 100);
					} else {
						getActivity().onBackPressed();
					}
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleRLayout.getLLLayout()) {
			if(seccessResult){
				seccessResult =false;
				getActivity().setResult(SECCESSRESULTCODE);
			}
			getActivity().onBackPressed();
		} else if (v == titleRLayout.getRLLayout()) {
			if (!db.getBoolean(Constants.isShowCheckBox)) {
				DialogUtil.showGrayDialog(getActivity(), "","更新后，手机通讯录将覆盖云端好友列表", "",
						"好的", null, refresh, true, false, false);
			} else {
				initFriendsData();
			}
		}else if(v==nullprompt){
			MainSubActivity.instance.toNextFragment(4);
		}
	}

	View.OnClickListener refresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			initFriendsData();
		}
	};

	/**
	 * 初始化好友数据
	 */
	private void initFriendsData(){
		DialogUtil.showProGressPW(getActivity());
		fillData("getFriend");
	}

	@SuppressWarnings("static-access")
	private void requestFriends(Friends friends) {
		if(friends==null){
			friends = new Friends();
			FriendList[] friendList = new FriendList[0];
			friends.setFriendList(friendList);
		}
		SendFriendsData data = new SendFriendsData();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", ((ChatApplication) getActivity().getApplication()).getUserTab().getMemberId());
		map.put("friends", friends);
		data.requestData = map;
		SendFriendsCmd cmd = new SendFriendsCmd(data, true, this, getActivity());
		DataManager.getInstanse().processData(cmd);
	}

	@SuppressWarnings("static-access")
	private void requestGetFriends() {
		DialogUtil.showProGressPW(getActivity());
		GetFriendsData data = new GetFriendsData();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", ((ChatApplication) getActivity().getApplication()).getUserTab().getMemberId());
		data.requestData = map;
		GetFriendsCmd cmd = new GetFriendsCmd(data, true, this, getActivity());
		DataManager.getInstanse().processData(cmd);
	}

	@Override
	public void responseCallBack(BaseData data) {
		if (data != null) {
			FriendList[] friends = null;
			if (data instanceof GetFriendsData) {
				friends = ((GetFriendsData) data).friendList;
			} else if (data instanceof SendFriendsData) {
				friends = ((SendFriendsData) data).friendList;
			}
			if (friends.length > 0) {
				dbCallBack(fDB.getFriendTabs());
			} else {
				DialogUtil.closePW();
				nulldata(true);
			}
		}
	}

	@Override
	public void errorCallBack(BaseData data) {
		DialogUtil.closePW();
		if (data instanceof GetFriendsData) {
			nulldata(true);
		} else if (data instanceof SendFriendsData) {
			DialogUtil.showTextDialog(getActivity(),data.responseDes, false, false);
		}
	}

	@Override
	public void netClose(BaseData data) {
		DialogUtil.closePW();
		if (data instanceof GetFriendsData) {
			nulldata(true);
		} else if (data instanceof SendFriendsData) {
			DialogUtil.showTextDialog(getActivity(),data.responseDes, false, false);
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void dbCallBack(Object obj) {
		ArrayList<FriendTab> tabs = (ArrayList<FriendTab>) obj;
		if (tabs != null && tabs.size() >= 1) {
			nulldata(false);
			fillData(tabs);
		}
	}

	class DataTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				initList();
				DialogUtil.closePW();
			} else if (result == 0) {
				requestFriends(friends);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (params[0] instanceof String) {// 是否需要查询通讯录信息
				friends = BaseUtil.getContactsInfo(getActivity());
				return 0;
			} else {
				fillListData((ArrayList<FriendTab>) params[0]);
				return 1;
			}
		}
	}

	/**
	 * 填充本地数据
	 */
	private void fillData(Object obj) {
		DataTask dataTask = new DataTask();
		dataTask.execute(obj);
	}

	/**
	 * 按拼音首字母分组
	 */
	private void fillListData(ArrayList<FriendTab> tabs) {
		groups = new ArrayList<String>();
		childs = new ArrayList<ArrayList<FriendTab>>();
		ArrayList<FriendTab> frs = new ArrayList<FriendTab>();
		for (FriendTab tab : tabs) {
			if (!TextUtils.isEmpty(tab.getPinyin())) {
				if(!isHaveGroups(tab.getPinyin().substring(0, 1))){
					groups.add(tab.getPinyin().substring(0, 1));
				}
			} else {
				if(!isHaveGroups("#")){
					groups.add("#");
				}
			}
		}

		for (String s : groups) {
			ArrayList<FriendTab> child = new ArrayList<FriendTab>();
			for (FriendTab tab : tabs) {
				if (!TextUtils.isEmpty(tab.getPinyin())) {
					if (s.equals(tab.getPinyin().substring(0, 1))) {
						child.add(tab);
					}
				} else if ("#".equals(s)) {
					child.add(tab);
				}
			}
			Collections.sort(child, new MyComparator());
			childs.add(child);
		}
	}

	/**
	 * 判断组名是否存在
	 */
	private boolean isHaveGroups(String pinyin){
		boolean flag=false;
		for (String s : groups) {
			if(s.equals(pinyin)){
				flag=true;
			}
		}
		return flag;
	}

	/**
	 * 好友列表为空
	 */
	private void nulldata(boolean bShowNull) {
		if (bShowNull) {
			listviewLayout.setVisibility(View.GONE);
			nullview.setVisibility(View.VISIBLE);
		} else {
			listviewLayout.setVisibility(View.VISIBLE);
			nullview.setVisibility(View.GONE);
		}
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			int len=groups.size();
			for(int i=0;i<len;i++){
				if (s.equals(groups.get(i))) {
					listView.setSelectedGroup(i);
				}
			}
		}
	}

	/**
	 * 通讯录列表界面排序功能
	 *
	 *
	 */
	class MyComparator implements Comparator<FriendTab> {
		@Override
		public int compare(FriendTab tab1, FriendTab tab2) {
			// 此处的规则来定义文字的排列顺序，根据英文字母的排列
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			if (myCollator.compare(tab1.getName(), tab2.getName()) < 0) {
				return -1;
			}
			if (myCollator.compare(tab1.getName(), tab2.getName()) > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 刷新对话框的进度条
	 *
	 * @param isRefersh
	 */
	private void refreshToImageShow(boolean isRefersh) {
		if (isRefersh) {// 显示正在刷新
			DialogUtil.showPWProgress(getActivity());
			titleRLayout.getRLLayout().setEnabled(false);
			titleRLayout.setRTextVisibable(View.GONE);
			titleRLayout.setProgressBarVisibable(View.VISIBLE);
		} else {
			DialogUtil.closePW();
			titleRLayout.getRLLayout().setEnabled(true);
			titleRLayout.setRTextVisibable(View.VISIBLE);
			titleRLayout.setProgressBarVisibable(View.GONE);
		}
	}

	/**
	 * 接受 返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==SECCESSRESULTCODE){
			seccessResult=true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 界面重启
	 */
	@Override
	public void onResume() {
		if (Temporary.isRefreshFriend) {
			Temporary.isRefreshFriend = false;
			initFriendsData();
		}
		super.onResume();
	}
}
