/*
 * Hosts the logged-in screens in one container: send message, friend list, messages, settings,
 * friend limits, about and user agreement, at positions 0 to 6. It starts at the "index" extra and
 * inherits BaseActivity's lock timer. toNextFragment pushes a screen by position onto the back
 * stack. Back goes to callbacks registered by fragments 0 and 1 while they are visible; otherwise
 * a lone remaining fragment sends the user to MainActivity. finish() clears Temporary.friendTab.
 */
package com.chat.chattools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.chat.chattools.R;
import com.chat.chattools.fragment.AboutFragment;
import com.chat.chattools.fragment.FirendListFragment;
import com.chat.chattools.fragment.FriendLimitsFragment;
import com.chat.chattools.fragment.MessageFragment;
import com.chat.chattools.fragment.SendMsgFragment;
import com.chat.chattools.fragment.SetInfoMainFragment;
import com.chat.chattools.fragment.UserAgreementFragment;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;
import java.util.List;

public class MainSubActivity extends BaseActivity {

	/**
	 * Points at the latest created instance; CommPwdActivity uses it to finish this screen when
	 * the unlock code is forgotten.
	 */
	public static MainSubActivity instance;
	
	private int index;

	private ArrayList<Fragment> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		instance = this;
		
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);

		fillList();

		// The list is rebuilt just above (with the fragments restored after a recreate), so none is
		// resumed yet.
		if (!list.get(index).isResumed()) {
			if (findViewById(R.id.fragment_container) != null) {
				if (savedInstanceState == null) {
					Fragment f = list.get(index);
					f.setArguments(getIntent().getExtras());
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.fragment_container,
									f, index + "").commit();
				}
			}
		}
	}
	
	private void fillList() {
		list = new ArrayList<Fragment>();
		SendMsgFragment sendMsg = new SendMsgFragment();
		FirendListFragment firendList = new FirendListFragment();
		MessageFragment message = new MessageFragment();
		SetInfoMainFragment setInfoMain = new SetInfoMainFragment();
		FriendLimitsFragment friendLimits = new FriendLimitsFragment();
		AboutFragment about = new AboutFragment();
		UserAgreementFragment UserAgreement = new UserAgreementFragment();
		list.add(sendMsg);
		list.add(firendList);
		list.add(message);
		list.add(setInfoMain);
		list.add(friendLimits);
		list.add(about);
		list.add(UserAgreement);
		BaseUtil.restoreFragments(this, list);
	}
	
	public void toNextFragment(int index) {
		Fragment f = list.get(index);
		// Every pushed fragment gets the activity's own launch extras as its arguments.
		f.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (f.isHidden()) {
			transaction.add(R.id.fragment_container,f, index + "");
		} else {
			transaction.add(R.id.fragment_container,f, index + "");
		}
		// The hidden fragment is the list neighbour at index - 1: pushing 1 hides 0, and pushing 0
		// hides nothing.
		if(index > 0){
			transaction.hide(list.get(index -1));
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Fragment 0 or 1 must have registered its callback through setKeyback or
			// setkeybackFriend before back is pressed while it is visible.
			if (list.get(0).isVisible()) {
				keyback.keyDown();
				return true;
			} else if(list.get(1).isVisible()){
				keybackFriend.keyDown();
				return true;
			}else{
				List<Fragment> fs = getSupportFragmentManager().getFragments();
				// With one fragment left, back leaves this activity, starting MainActivity only if
				// Temporary.isMainActivity is false; otherwise the default handling pops the
				// stack.
				if (fs.size() == 1) {
					if (!Temporary.isMainActivity) {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					}
					finish();
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private onkeyBack keyback,keybackFriend;
	public interface onkeyBack {
		public void keyDown();
	}

	public void setKeyback(onkeyBack keyback) {
		this.keyback = keyback;
	}
	
	public void setkeybackFriend(onkeyBack keybackFriend) {
		this.keybackFriend = keybackFriend;
	}

	@Override
	public void finish() {
		Temporary.friendTab = null;
		super.finish();
	}
}
