/*
 * Builds the slide-out menu page: a four-row list of fixed icon and label pairs, plus a log-out
 * button. Row taps open MainSubActivity with an "index" extra, or open a share popup whose three
 * buttons send a random avatar image to WeChat or QQ. Log-out clears the stored password and
 * replaces the host activity with the login screen.
 */
package com.chat.chattools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.share.MMHelper;
import com.chat.chattools.share.QQHelper;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 侧滑菜单：我的好友、一般设置、分享、关于，以及退出登录
 */
public class MyFragment extends Fragment implements OnClickListener, OnItemClickListener {

	private ListView listView;
	private Button quitBtn;

	// MainActivity.onActivityResult 以此识别好友列表的返回
	private final int FRIENDLISTCODE = 500;

	/**
	 * Kept parallel with names: position i uses icons[i] and names[i], so both arrays must stay
	 * the same length and order.
	 */
	private final int[] icons = { R.drawable.my_myfriend_icon, R.drawable.my_setinfo_icon,
			R.drawable.my_share_icon, R.drawable.my_about_icon };
	private final String[] names = { "我的好友", "一般设置", "分享给好友", "关于调戏" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_main_my, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.main_my_listview);
		// Each row is a map whose "icon" and "name" keys match the from-array given to
		// SimpleAdapter, which binds them to the icon view and the text view.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", icons[i]);
			item.put("name", names[i]);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
				R.layout.fragment_main_my_items, new String[] { "icon", "name" },
				new int[] { R.id.main_my_items_icon, R.id.main_my_items });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		quitBtn = (Button) view.findViewById(R.id.main_my_quitBtn);
		quitBtn.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), MainSubActivity.class);
		// The position follows the order of names: 0 friends, 1 settings, 2 share, 3 about.
		switch (position) {
		case 0:
			// 好友列表返回时MainActivity刷新会话
			intent.putExtra("index", 1);
			// The request is started through the host activity, not the fragment, so the result
			// with code 500 goes to the activity's onActivityResult.
			getActivity().startActivityForResult(intent, FRIENDLISTCODE);
			break;
		case 1:
			intent.putExtra("index", 3);
			startActivity(intent);
			break;
		case 2:
			DialogUtil.showPWShare(getActivity(), weixinClick, weixinCycClick, qqClick);
			break;
		case 3:
			intent.putExtra("index", 5);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the log-out button uses this listener; list rows go through onItemClick instead.
		if (v == quitBtn) {
			// 退出登录：清空密码，回到登录界面
			BaseUtil.updatePwd(getActivity(), "");
			// The "index" extra of 1 tells FirstOpenActivity which screen to show, and finish()
			// drops this screen so Back does not return to a logged-out menu.
			Intent intent = new Intent(getActivity(), FirstOpenActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * 分享用的图片：随机一个头像文件
	 */
	private String getSharePath() {
		// BaseUtil.getRandom returns a number as a string, which is used as an index into the
		// avatar list. The list must already be filled, and the value must be numeric and within
		// range, or parseInt or get throws.
		return ((ChatApplication) getActivity().getApplication()).getIcons().get(
				Integer.parseInt(BaseUtil.getRandom(getActivity())));
	}

	// 微信好友
	private OnClickListener weixinClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.closePW();
			// The WeChat-friend and Moments buttons differ only in the second argument of
			// sendBmpToWX.
			MMHelper.getHelper().sendBmpToWX(getSharePath(), false, true);
		}
	};

	// 微信朋友圈
	private OnClickListener weixinCycClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.closePW();
			// Same call as the friend share, but with true as the second argument.
			MMHelper.getHelper().sendBmpToWX(getSharePath(), true, true);
		}
	};

	// QQ
	private OnClickListener qqClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.closePW();
			// Each share button first closes the popup, then sends the same kind of random avatar
			// image.
			QQHelper.getHelper().sendBmpToQQ(getSharePath(), false, false);
		}
	};
}
