/*
 * Drives a 60-second countdown on a button: a Timer ticks each second on a background thread,
 * lowers time and posts it to a Handler that updates the button, and at zero stops and resets to
 * 60.
 */
package com.chat.chattools.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTask {

	private Timer timer;
	private TimerTask task;
	private int time = 60;
	private Button reGetVer;

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so a TimeTask
	 * must be created on the main thread for its button updates to be allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Button reGetVer = (Button) msg.obj;
			if (reGetVer != null) {
				changeView(msg.arg1);
			}
		};
	};
	
	public void setReGetVer(Button reGetVer) {
		this.reGetVer = reGetVer;
		changeView(time);
	}

	private void taskStart() {
		task = new TimerTask() {
			@Override
			public void run() {
				// Ticking starts immediately, so 60 shows as 59 at once; the 1-to-0 tick posts 0,
				// which enables the button.
				if (time == 0) {
					stopTime();
				} else {
					time = time - 1;
					Message msg = new Message();
					msg.arg1 = time;
					msg.obj = reGetVer;
					handlerTime.sendMessage(msg);
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	private void changeView(int t) {
		// Before startTime, timer is null, so setReGetVer shows the enabled state.
		if(t > 0 && timer != null) {
			reGetVer.setText(String.valueOf(t) + "''后重新获取验证码");
			reGetVer.setEnabled(false);
		} else {
			reGetVer.setEnabled(true);
			reGetVer.setText("重新获取验证码");
		}
	}

	public void reset() {
		time = 60;
	}

	public void startTime() {
		// A countdown still running is stopped first, so only one timer ticks.
		stopTime();
		taskStart();
	}

	public void stopTime() {
		reset();
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		timer = null;
		task = null;
	}
}
