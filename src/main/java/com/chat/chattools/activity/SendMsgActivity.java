/*
 * Smaller host holding only the send-message screen (0) and the friend list (1), always starting
 * at 0 with the launch extras as arguments. toNextFragment adds the chosen screen to the back
 * stack and hides the one before it in the list. Every back press goes to the callback set through
 * setKeyback, so the visible fragment decides what back does. finish() clears Temporary.friendTab.
 */
package com.chat.chattools.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.chat.chattools.R;
import com.chat.chattools.fragment.FirendListFragment;
import com.chat.chattools.fragment.SendMsgFragment;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;

public class SendMsgActivity extends BaseActivity {

	/**
	 * Holds the latest instance created; nothing here ever clears it.
	 */
	public static SendMsgActivity instance;
	private ArrayList<Fragment> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		
		instance = this;
		
		fillList();

		if (findViewById(R.id.fragment_container) != null) {
			if (savedInstanceState == null) {
				list.get(0).setArguments(getIntent().getExtras());
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_container,
								list.get(0), "0").commit();
			}
		}
	}

	private void fillList() {
		list = new ArrayList<Fragment>();
		SendMsgFragment sendMsg = new SendMsgFragment();
		FirendListFragment firendList = new FirendListFragment();
		list.add(sendMsg);
		list.add(firendList);
		BaseUtil.restoreFragments(this, list);
	}

	public void toNextFragment(int index) {
		Fragment f = list.get(index);
		f.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.fragment_container,f, index + "");
		if(index > 0){
			transaction.hide(list.get(index -1));
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A callback must be registered before the first back press, because this branch
			// leaves the back key no default handling.
			keyback.keyDown();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private onkeyBack keyback;
	public interface onkeyBack {
		public void keyDown();
	}

	public void setKeyback(onkeyBack keyback) {
		this.keyback = keyback;
	}
	
	@Override
	public void finish() {
		Temporary.friendTab = null;
		super.finish();
	}
}
