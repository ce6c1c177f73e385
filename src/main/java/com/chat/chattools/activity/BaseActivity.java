/*
 * Locks the app behind its unlock pattern after it has been away from the foreground for a minute.
 * While the activity is resumed, a receiver listens for the system-dialog-close broadcast. A
 * home-key or recent-apps reason schedules message 100 one minute ahead, and onResume cancels it,
 * so only an absence of a full minute launches CommPwdActivity in "compwd" mode. Registering and
 * unregistering the receiver are queued on the same handler as messages 200 and 300.
 */
package com.chat.chattools.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.utils.Temporary;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity{

	private HomeKeyEventBroadCastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		receiver = new HomeKeyEventBroadCastReceiver();
	}
	
	/**
	 * Main-looper messages: 100 shows the lock screen, 200 registers the receiver and 300
	 * unregisters it, in the order the lifecycle sends them.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if(msg.what == 100){
					// Temporary.isShowComPwd stops a second lock screen from opening while one is
					// already up; an empty stored code means no lock is set.
					if(!Temporary.isShowComPwd &&!TextUtils.isEmpty(((ChatApplication)getApplication()).getUserTab().getComPwd())){
						Temporary.isShowComPwd = true;
						Intent intent = new Intent(BaseActivity.this,CommPwdActivity.class);
						intent.putExtra("compwdFlag", "compwd");
						startActivity(intent);
					}
				}else if(msg.what == 200){
					registerReceiver(receiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
				}else if(msg.what == 300){
					unregisterReceiver(receiver);
				}
				return false;
			}
		});
	
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// 1 * 60 * 1000 = 60000 ms. onPause does not remove message 100, so it
						// still fires while the activity is in the background.
						handler.sendEmptyMessageDelayed(100, 1 * 60 * 1000);
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						handler.sendEmptyMessageDelayed(100, 1 * 60 * 1000);
					}
				}
			}
		}
	}
	
	protected void onPause() {
		handler.sendEmptyMessage(300);
		super.onPause();
	}

	@Override
	protected void onResume() {
		handler.removeMessages(100);
		handler.sendEmptyMessage(200);
		super.onResume();
	}
}
