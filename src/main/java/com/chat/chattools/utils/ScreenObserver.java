/*
 * Reports screen on and off to one listener. requestScreenStateUpdate stores the listener,
 * registers the inner receiver for both actions, then reads the current state from PowerManager,
 * so the listener hears a state at once rather than waiting for the next broadcast. The receiver
 * and that first report share mScreenStateListener, which must be set before registration because
 * onReceive calls it without a null check.
 */
package com.chat.chattools.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕点亮/熄灭
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * 屏幕状态的广播接收者
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			}
		}
	}

	/**
	 * 开始监听，并立即回报当前的屏幕状态
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
		firstGetScreenState();
	}

	@SuppressWarnings("deprecation")
	private void firstGetScreenState() {
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (manager.isScreenOn()) {
			mScreenStateListener.onScreenOn();
		} else {
			mScreenStateListener.onScreenOff();
		}
	}

	/**
	 * 停止监听
	 */
	public void stopScreenStateUpdate() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow a requestScreenStateUpdate call.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	public interface ScreenStateListener {
		public void onScreenOn();
		public void onScreenOff();
	}
}
